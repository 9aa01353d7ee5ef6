/*
 * PIN entry step: it turns the shared AuthFragment form into a centered numeric field with a
 * sign-in button and hides the logo. It then wires the relogin link and the submit button to their
 * listeners.
 */
package app.auth.screen

import android.os.Bundle
import android.text.InputType
import android.view.View
import app.form.AuthFragment
import com.qualelia.footballsession.R

class PinLoginFragment : app.form.AuthFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        logoView.visibility = View.GONE
        loginButton.text    = getString(R.string.sign_in)
        emailField.setHint(getString(R.string.your_pin))
        // Numeric class without a password variation gives a digit keyboard and leaves the digits
        // visible.
        emailField.inputType = InputType.TYPE_CLASS_NUMBER
        emailField.textAlignment = View.TEXT_ALIGNMENT_CENTER
        // Zero ids remove any icons the base layout put on the field.
        emailField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        // Show the relogin link
        reloginText.visibility = View.VISIBLE
        reloginText.setOnClickListener(ReloginClickListener(this))

        loginButton.setOnClickListener(PinSubmitListener(this))
    }

    companion object {
        const val NO_FLAGS = 0
    }

}
