/*
 * Opens ReportTypeSelectFragment when tapped, and does nothing when the owning fragment has no
 * activity.
 */
package app.report.ui

import android.view.View
import app.media.FragmentNavigator

// opens the report type selection
class NavigateClickListener(private val owner: ReportMainFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        owner.activity?.let {
            FragmentNavigator.showFragment(it, ReportTypeSelectFragment())
        }
    }
}
