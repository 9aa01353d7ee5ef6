/*
 * Result handler for the PIN sign-in request: if the fragment is still attached, it closes the
 * spinner dialog and then either lets UserManager route the activity or shows a toast.
 */
package app.auth.screen

import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.football.data.ApiClient
import app.football.data.UserManager

class PinLoginCallback(
    private val fragment: PinLoginFragment,
    private val dialog: AlertDialog
) : ApiClient.Logger<Any>() {

    // ===========================================================================
    // PIN LOGIN RESPONSE / ERROR HANDLING
    // ===========================================================================

    override fun logWithCode(success: Boolean, message: String, code: Int) {
        // A detached fragment skips everything, including the dialog dismissal.
        if (fragment.isAdded) {
            dialog.dismiss()
            if (success) {
                UserManager.routeActivity(fragment.requireActivity())
            } else {
                // A 401 shows a fixed message instead of the server's text.
                val errorMsg = if (code == 401) "Authentication failed" else message
                Toast.makeText(fragment.context, errorMsg, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
