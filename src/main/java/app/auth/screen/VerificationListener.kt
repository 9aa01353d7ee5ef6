/*
 * Turns the result of the verification request into one of two screen states on
 * AuthStatusFragment: sent or error. Both branches hide the progress bar and set every status
 * view, so each outcome leaves the screen complete, whatever was shown before.
 */
package app.auth.screen

import android.view.View
import app.football.data.ApiClient
import com.qualelia.footballsession.R

class VerificationListener(private val fragment: AuthStatusFragment) : ApiClient.Logger<Any?>() {
    public override fun logWithCode(result: Boolean, message: String, code: Int) {
        // The response can arrive after the fragment is detached; skipping then avoids getString,
        // which throws IllegalStateException without a host.
        if (fragment.isAdded) {
            if (result) {
                fragment.tvStatusMain.text = fragment.getString(R.string.verification_sent_message_1)
                fragment.tvStatusSub.text = fragment.getString(R.string.verification_sent_message_2)

                fragment.ivEmailSent.visibility = View.VISIBLE
                fragment.ivEmailError.visibility = View.INVISIBLE

                fragment.pbLoading.visibility = View.INVISIBLE
                fragment.tvPin.visibility = View.VISIBLE
                fragment.tvRelogin.visibility = View.INVISIBLE
            } else {
                // On failure the caller's message becomes the headline, a generic error string
                // goes below, and the relogin link replaces the PIN link.
                fragment.tvStatusMain.text = message
                fragment.tvStatusSub.text = fragment.getString(R.string.auth_error)

                fragment.ivEmailSent.visibility = View.INVISIBLE
                fragment.ivEmailError.visibility = View.VISIBLE

                fragment.pbLoading.visibility = View.INVISIBLE
                fragment.tvPin.visibility = View.INVISIBLE
                fragment.tvRelogin.visibility = View.VISIBLE
            }
        }
    }
}
