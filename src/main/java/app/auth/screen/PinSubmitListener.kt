/*
 * Submit handler for the PIN step: it shows a spinner dialog with no title that cannot be
 * cancelled and sends the typed PIN to loginWithPin. It passes the dialog to a PinLoginCallback,
 * which dismisses it only when the fragment is still attached.
 */
package app.auth.screen

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import app.football.data.ApiClient
import com.qualelia.footballsession.view.auth_screen.AuthActivity

class PinSubmitListener(private val fragment: PinLoginFragment) : View.OnClickListener {

    // ===========================================================================
    // PIN LOGIN API CALL
    // ===========================================================================

    override fun onClick(view: View) {
        // The text is taken exactly as typed, with no trimming or emptiness check before the
        // request.
        val enteredPin = fragment.emailField.text.toString()

        val adb = AlertDialog.Builder(fragment.activity as AuthActivity)
        val loadingView = LinearLayout(fragment.activity as AuthActivity).apply {
            val progressBar = ProgressBar(fragment.activity as AuthActivity).apply {
                isIndeterminate = true
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            }
            addView(progressBar)
        }
        // Because it cannot be cancelled, the spinner stays up until PinLoginCallback dismisses
        // it.
        adb.setView(loadingView).setCancelable(false)
        val dialog = adb.create()
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The transparent background leaves only the progress bar visible.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()

        ApiClient.loginApi.loginWithPin(enteredPin, PinLoginCallback(fragment, dialog))
    }
}
