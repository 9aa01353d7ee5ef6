/*
 * Click handler for the email step. It hides the keyboard and checks the typed address. For a
 * valid address it saves it in UserManager, shows a spinner dialog that cannot be cancelled, and
 * asks the server whether a coach with that email exists. The reply goes through UserCheckCallback
 * to an EmailLoginCallback, which gets the same dialog so it can close it once routing is decided.
 * An empty or malformed address only sets an error on the field and sends nothing.
 */
package app.auth.screen

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Patterns
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import app.api.LoginApi
import app.api.UserCheckCallback
import app.football.data.ApiClient
import app.football.data.UserManager
import com.qualelia.footballsession.R
import com.qualelia.footballsession.view.auth_screen.AuthActivity

class EmailSubmitListener(private val fragment: EmailLoginFragment) : View.OnClickListener {

    // ===========================================================================
    // EMAIL VALIDATION AND NAVIGATION
    // ===========================================================================

    override fun onClick(view: View) {

        // ===========================================================================
        // KEYBOARD HIDING
        // ===========================================================================

        fragment.activity?.apply {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            if (imm?.isActive == true) {
                // When nothing has focus, a new unattached View is used instead, so the call never
                // has a null receiver.
                imm.hideSoftInputFromWindow((currentFocus ?: View(this)).windowToken, 0)
            }
        }

        // ===========================================================================
        // EMAIL VALIDATION
        // ===========================================================================

        val email = fragment.emailField.text.toString().trim()
        val emailPattern = Patterns.EMAIL_ADDRESS
        val isValidEmail = emailPattern.matcher(email).matches()

        if (email.isEmpty()) {
            fragment.emailField.error = fragment.getString(R.string.email_required)
        } else if (isValidEmail) {
            // The address is saved before the server check, so it stays stored whatever the check
            // returns.
            UserManager.profile.email = email
            UserManager.saveToPreferences()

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
            // Because it cannot be cancelled, only the callback's dismiss closes the spinner.
            adb.setView(loadingView).setCancelable(false)
            val dialog = adb.create()
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            // The transparent background leaves only the progress bar visible; the window is
            // non-null once create() has run.
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.show()

            // ===========================================================================
            // USER EXISTENCE CHECK
            // ===========================================================================

            val loginApi = ApiClient.loginApi
            val service = loginApi.retrofit.create(LoginApi.LoginService::class.java)
            // The email is never empty here, so takeIf always passes the string; the role is fixed
            // to COACH.
            service.fetchUser(email.takeIf { it.isNotEmpty() }, "COACH")
                .enqueue(UserCheckCallback(loginApi, EmailLoginCallback(fragment, dialog)))
        } else {
            fragment.emailField.error = fragment.getString(R.string.email_required)
        }
    }
}
