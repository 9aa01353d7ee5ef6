/*
 * Click handler for the sign-up step, which reuses the form's emailField to collect the user's
 * name. It hides the keyboard, then either flags an empty name or puts the capitalized name in
 * UserManager's profile and opens the terms screen on the terms-of-use page.
 */
package app.auth.screen

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import app.football.data.UserManager
import app.media.FragmentNavigator
import app.util.capitalized
import com.qualelia.footballsession.R
import com.qualelia.footballsession.view.auth_screen.AuthActivity

class NameSubmitListener(private val fragment: SignUpFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        // ===========================================================================
        // KEYBOARD DISMISSAL
        // ===========================================================================
        fragment.activity?.apply {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            if (imm?.isActive == true) {
                imm.hideSoftInputFromWindow((currentFocus ?: View(this)).windowToken, 0)
            }
        }
        // Whitespace-only input trims to an empty string and is rejected like an empty field.
        val name = fragment.emailField.text.toString().trim()
        if (name.isEmpty()) {
            fragment.emailField.error = fragment.getString(R.string.name_required)
        } else {
            UserManager.profile.name = name.capitalized()
            // ===========================================================================
            // CONTINUE TO THE TERMS SCREEN
            // ===========================================================================
            val nextFragment = TermsFragment().apply {
                // TermsFragment starts on this page, and PolicyLinkClickListener compares
                // currentUrl against this exact string to choose its first step.
                currentUrl = "file:///android_asset/bootstrap-4.3.1-dist/TOUA.html"
            }
            FragmentNavigator.showFragment(fragment.activity as AuthActivity, nextFragment)
        }
    }

}
