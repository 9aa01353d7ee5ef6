/*
 * Starts a new report when a report type is tapped. It creates an empty ReportSource holding only
 * that type, makes it current in ReportManager and opens NewReportFragment.
 */
package app.report.ui

import android.view.View
import androidx.fragment.app.FragmentActivity
import app.football.data.ReportManager
import app.media.FragmentNavigator
import app.form.ItemAdapter
import com.qualelia.footballsession.model.ReportSource

class ReportTypeSelectListener(val adapter: ReportTypeAdapter, val activity: FragmentActivity) :
    ItemAdapter.OnItemClickListener {
    override fun onItemClick(view: View, position: Int) {
        val reportSource = ReportSource()
        reportSource.reportType = adapter.items.get(position)
        ReportManager.currentSource = reportSource
        FragmentNavigator.showFragment(activity, NewReportFragment())
    }
}
