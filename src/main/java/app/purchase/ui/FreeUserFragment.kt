/*
 * Shows the free-user message: once the base fragment has created its view, the message view's
 * text is set from a string resource.
 */
package app.purchase.ui

import android.os.Bundle
import android.view.View
import app.form.MessageFragment
import com.qualelia.footballsession.R

class FreeUserFragment : MessageFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.messageView.setText(getString(R.string.free_user_main))
    }
}
