/*
 * Click handler that opens a new ReportSummaryFragment through FragmentNavigator on the owning
 * detail fragment's activity.
 */
package app.report.ui

import android.view.View
import app.media.FragmentNavigator

class NewReportClickListener(private val owner: ReportDetailFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        FragmentNavigator.showFragment(owner.activity!!, ReportSummaryFragment())
    }
}
