package app.auth.screen

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.form.AuthFragment
import app.media.FragmentNavigator

/**
 * AuthFragment's views and FragmentNavigator's replaceFragment under the names the sign-in screens
 * use.
 */
val AuthFragment.ivLogo get() = logoView
val AuthFragment.tvRelogin get() = reloginText

fun FragmentNavigator.replace(activity: FragmentActivity, fragment: Fragment) = replaceFragment(activity, fragment)
