/*
 * Relogin link handler: passes the activity's fragment manager, null if detached, to
 * FragmentNavigator.popAllBackStack.
 */
package app.auth.screen

import android.view.View
import app.media.FragmentNavigator

class ReloginClickListener(private val fragment: PinLoginFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        FragmentNavigator.popAllBackStack(fragment.activity?.supportFragmentManager)
    }
}
