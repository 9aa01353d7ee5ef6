/*
 * Lists the loaded report types in sorted order so the user can pick one to start a report. A tap
 * goes through ReportTypeSelectListener, and the info menu item opens ReportTypeInfoFragment.
 */
package app.report.ui

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import app.football.data.FootballManager
import app.media.FragmentNavigator
import app.form.BaseListFragment
import com.qualelia.footballsession.R
import com.qualelia.footballsession.model.ReportType
import com.qualelia.footballsession.view.MainActivity

class ReportTypeSelectFragment : BaseListFragment<ReportType>() {
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.info_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the info item is handled here; returning false lets other handlers process any
        // other item.
        return when(item.itemId) {
            R.id.info -> {
                FragmentNavigator.showFragment(activity as MainActivity, ReportTypeInfoFragment())
                true
            }
            else -> {
                false
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without this call, onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true)
        activity?.let { activity ->
            (activity as MainActivity).title = getString(R.string.select_report_type)
            fab.visibility = View.GONE
            val report_types = FootballManager.reportTypes.values.toMutableList()
            report_types.sort()
            val adapter = ReportTypeAdapter(context, report_types)
            // The listener keeps the adapter so it can read the tapped type by position.
            adapter.onItemClickListener = ReportTypeSelectListener(adapter, activity)
            setupRecycler(activity, adapter, false, false)
        }
    }
}
