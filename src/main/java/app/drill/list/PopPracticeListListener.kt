/*
 * Returns to the practice list by popping the back stack to the entry named after the list
 * fragment's class name.
 */
package app.drill.list

import android.view.View
import androidx.fragment.app.FragmentActivity
import app.media.FragmentNavigator

class PopPracticeListListener(val activity: FragmentActivity, val fragment: PracticeListFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        FragmentNavigator.popBackStackByName(activity.supportFragmentManager, fragment.javaClass.name)
    }
}
