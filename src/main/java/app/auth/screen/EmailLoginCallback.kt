package app.auth.screen

import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.football.data.ApiClient
import app.football.data.UserManager
import app.media.FragmentNavigator
import com.qualelia.footballsession.view.auth_screen.AuthActivity

/**
 * Handles the coach-existence check and routes to terms, AuthStatusFragment or sign-up.
 */
class EmailLoginCallback(
    private val fragment: EmailLoginFragment,
    private val dialog: AlertDialog
) : ApiClient.Logger<Any>() {
    override fun logWithCode(success: Boolean, message: String, code: Int) {
        // Results arriving after detachment are dropped, as PinLoginCallback does.
        if (!fragment.isAdded) return
        if (success) {
            // A first launch or an inactive session goes through the terms. Otherwise the user
            // goes straight to AuthStatusFragment.
            if (UserManager.freshInstall || !UserManager.sessionActive) {
                val termsFragment = TermsFragment().apply {
                    currentUrl = "file:///android_asset/bootstrap-4.3.1-dist/TOUA.html"
                }
                FragmentNavigator.showFragment(fragment.activity as AuthActivity, termsFragment)
                // Cleared so later successes skip the terms unless the session is inactive.
                UserManager.freshInstall = false
            } else {
                val nextFragment = AuthStatusFragment()
                FragmentNavigator.showFragment(fragment.activity as AuthActivity, nextFragment)
            }
        } else {
            // Code -1 only shows the message; any other code opens the sign-up screen as well.
            if (code != -1) {
                val nextFragment = SignUpFragment()
                FragmentNavigator.showFragment(fragment.activity as AuthActivity, nextFragment)
            }
            Toast.makeText(fragment.context, message, Toast.LENGTH_SHORT).show()
        }

        // Dismissed on every outcome, success or failure.
        dialog.dismiss()

    }
}
