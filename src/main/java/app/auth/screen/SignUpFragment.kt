/*
 * Sign-up step: it relabels the shared AuthFragment form to ask for a name, puts a profile icon on
 * the field's right side, hides the logo and hands the button to NameSubmitListener.
 */
package app.auth.screen

import android.os.Bundle
import android.view.View
import app.form.AuthFragment
import com.qualelia.footballsession.R

class SignUpFragment : app.form.AuthFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Labels for the sign-up step
        loginButton.text     = getString(R.string.sign_up)
        emailField.setHint(getString(R.string.your_name))
        emailField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_profile, 0)
        logoView.visibility  = View.GONE

        loginButton.setOnClickListener(NameSubmitListener(this))
    }

    companion object {
        const val NO_FLAGS = 0
    }

}
