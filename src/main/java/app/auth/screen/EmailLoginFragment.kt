/*
 * Email entry step of sign-in: it reuses the AuthFragment form unchanged and only attaches an
 * EmailSubmitListener to the login button.
 */
package app.auth.screen

import android.os.Bundle
import android.view.View
import app.form.AuthFragment

class EmailLoginFragment : app.form.AuthFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loginButton.setOnClickListener(EmailSubmitListener(this))
    }

    companion object {
        const val NO_FLAGS = 0
    }

}
