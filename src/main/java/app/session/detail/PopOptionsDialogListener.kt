/*
 * A click asks FragmentNavigator to pop the activity's back stack by name, using
 * OptionsDialogFragment's fully qualified class name as that name.
 */
package app.session.detail

import android.view.View
import androidx.fragment.app.FragmentActivity
import app.form.OptionsDialogFragment
import app.media.FragmentNavigator

internal class PopOptionsDialogListener(private val activity: FragmentActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        FragmentNavigator.popBackStackByName(activity.supportFragmentManager, OptionsDialogFragment::class.java.name)
    }
}
