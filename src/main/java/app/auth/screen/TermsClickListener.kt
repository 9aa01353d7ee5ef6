/*
 * Moves from the sign-in status screen to PIN login through FragmentNavigator.replaceFragment,
 * swapping the shown fragment for a new PinLoginFragment.
 */
package app.auth.screen

import android.view.View
import app.media.FragmentNavigator
import com.qualelia.footballsession.view.auth_screen.AuthActivity

class TermsClickListener(private val fragment: AuthStatusFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        val nextScreen = PinLoginFragment()
        FragmentNavigator.replaceFragment(fragment.activity as AuthActivity, nextScreen)
    }

}
