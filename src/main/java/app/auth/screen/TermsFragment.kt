/*
 * Terms page for the auth flow, extending TermsWebFragment with a tinted web view and its own
 * handler on the floating button.
 */
package app.auth.screen

import android.os.Bundle
import android.view.View
import com.qualelia.footballsession.R
import com.qualelia.footballsession.view.auth_screen.AuthActivity
import app.devices.TermsWebFragment

class TermsFragment : TermsWebFragment() {
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onCreate runs before onViewCreated, so this host is set before onViewCreated reads it
        // for the colour; under any other host the inherited value is used.
        if (this.activity is AuthActivity) {
            selectedActivity = this.activity as AuthActivity
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        webView.setBackgroundColor(selectedActivity.getColor(R.color.colorPrimaryLight))
        fab.setOnClickListener(PolicyLinkClickListener(this))
    }
}
