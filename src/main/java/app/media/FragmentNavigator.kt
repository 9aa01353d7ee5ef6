/*
 * Collects fragment transaction helpers that act on an activity's supportFragmentManager, using
 * the R.id.container view by default. Fragments are tagged, and back stack entries named, with the
 * fragment's class name. Lookups by that name decide whether a screen is already present or
 * visible. Forward moves add, replace or add-and-hide with slide animations, while the pop helpers
 * remove one entry, entries down to a name, or the whole stack.
 */
package app.media

import android.app.Activity
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.qualelia.footballsession.R

object FragmentNavigator {
    /**
     * Each array goes to setCustomAnimations as enter, exit, pop enter and pop exit, in that
     * order, so any array passed in needs at least four entries.
     */
    val verticalAnimations = intArrayOf(R.anim.slide_in_bottom, R.anim.slide_out_bottom, R.anim.slide_in_top, R.anim.slide_out_top)
    private var horizontalAnimations = intArrayOf(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
    /**
     * Adds the fragment on top of the container instead of replacing it, so fragments beneath keep
     * their views.
     */
    fun replaceFragment(activity: FragmentActivity, fragment: Fragment, containerId: Int = R.id.container, animations: IntArray = horizontalAnimations) {
        val previousFragment = activity.supportFragmentManager.findFragmentByTag(fragment.javaClass.name)
        // Skips only when a fragment with this class-name tag exists and is detached; an attached
        // one does not stop another instance being added.
        if (previousFragment != null && previousFragment.isDetached) {
            return
        }
        // Hides the soft keyboard before switching; when nothing has focus, a new unattached View
        // supplies the window token.
        val imm = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager?
        if (imm?.isActive == true) {
            val focusedView = activity.currentFocus ?: View(activity)
            (activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(focusedView.windowToken, 0)
        }
        activity.supportFragmentManager.beginTransaction().apply {
            setCustomAnimations(animations[0], animations[1], animations[2], animations[3])
            add(containerId, fragment, fragment.javaClass.name)
            addToBackStack(fragment.javaClass.name)
        }.commit()
    }

    /**
     * Adds the new fragment and hides the old one in one transaction, so popping it shows the old
     * fragment again with its view intact. Nothing happens when a fragment tagged with the new
     * class name already exists.
     */
    fun replaceHidingFragment(activity: FragmentActivity, newFragment: Fragment, oldFragment: Fragment, containerId: Int = R.id.container) {
        val imm = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager?
        if (imm?.isActive == true) {
            val focusedView = activity.currentFocus ?: View(activity)
            (activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(focusedView.windowToken, 0)
        }
        val previousFragment = activity.supportFragmentManager.findFragmentByTag(newFragment.javaClass.name)
        if (previousFragment == null) {
            activity.supportFragmentManager.beginTransaction().apply {
                setCustomAnimations(horizontalAnimations[0], horizontalAnimations[1], horizontalAnimations[2], horizontalAnimations[3])
                add(containerId, newFragment, newFragment.javaClass.name)
                hide(oldFragment)
                addToBackStack(newFragment.javaClass.name)
            }.commit()
        }
    }

    /**
     * Replaces whatever is in the container and skips only when a fragment of the same class is
     * already visible, so repeated taps do not stack duplicates.
     */
    fun showFragment(activity: FragmentActivity, fragment: Fragment, containerId: Int = R.id.container, animations: IntArray = horizontalAnimations, immediateExecute: Boolean = false, addToBackStack: Boolean = true) {
        val previousFragment = activity.supportFragmentManager.findFragmentByTag(fragment.javaClass.name)
        if (previousFragment != null && previousFragment.isVisible) {
            return
        }
        activity.supportFragmentManager.beginTransaction().apply {
            setCustomAnimations(animations[0], animations[1], animations[2], animations[3])
            replace(containerId, fragment, fragment.javaClass.name)
            // With addToBackStack false, back does not return to the screen that was replaced.
            if (addToBackStack) addToBackStack(fragment.javaClass.name)
        }.apply {
            // immediateExecute selects commitAllowingStateLoss, which does not throw after the
            // activity's state is saved; plain commit does throw then.
            if (immediateExecute) {
                commitAllowingStateLoss()
            } else {
                commit()
            }
        }
    }

    fun resetToFragment(activity: FragmentActivity, fragment: Fragment, containerId: Int = R.id.container) {
        val fragmentManager = activity.supportFragmentManager
        // The transaction is built first but committed only after the stack is cleared, so the new
        // fragment sits on an empty back stack.
        val transaction = fragmentManager.beginTransaction().apply {
            replace(containerId, fragment)
        }
        val count: Int = fragmentManager.backStackEntryCount
        if (count > 0) {
            for (i in 0 until count) {
                // An inclusive pop may remove several entries at once
                if (fragmentManager.backStackEntryCount == 0) {
                    break
                }
                // Popping the bottom entry inclusively removes it and everything above it: with 3
                // entries, the first call clears all 3 and the next iteration reaches the break.
                fragmentManager.popBackStackImmediate(fragmentManager.getBackStackEntryAt(0).name, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            }
        }
        transaction.commit()
    }


    fun isShowing(activity: FragmentActivity, tag: String) : Boolean {
        // False when no fragment has the tag, or when that fragment is hidden or not added.
        return activity.supportFragmentManager.findFragmentByTag(tag)?.isVisible == true
    }

    /**
     * Pops only the top entry.
     */
    fun goBack(fragmentManager: FragmentManager) {
        fragmentManager.popBackStack()
    }

    /**
     * Pops the entries above the named one, which stays on top.
     */
    fun goBackTo(fragmentManager: FragmentManager, name: String) {
        fragmentManager.popBackStack(name, 0)
    }

    /**
     * An empty back stack is left as it is. A null manager is ignored.
     */
    fun popAllBackStack(fragmentManager: FragmentManager?) {
        // Otherwise the stack is popped at once, starting from the bottom entry's name.
        if (fragmentManager?.backStackEntryCount == 0) return
        fragmentManager?.popBackStackImmediate(fragmentManager.getBackStackEntryAt(0).name, -1)
    }

    fun popBackStackByName(fragmentManager: FragmentManager, name: String?) {
        // The named entry is removed along with everything above it; popBackStack is queued rather
        // than run immediately.
        fragmentManager.popBackStack(name, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }
}
