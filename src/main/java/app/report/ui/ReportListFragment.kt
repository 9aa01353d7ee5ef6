package app.report.ui

import android.os.Bundle
import android.view.View
import app.football.data.ReportManager
import app.form.BaseListFragment
import app.form.ItemAdapter
import app.media.FragmentNavigator
import com.qualelia.footballsession.R
import com.qualelia.footballsession.model.ReportSource

class ReportListFragment : BaseListFragment<ReportSource>() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The blank-state texts are set before the list is built, so they are ready if there are
        // no reports.
        blankHeaderText.text = getString(R.string.no_report)
        blankDescriptionText.text = getString(R.string.no_reports_have_been_created)

        activity?.let {
            // The adapter gets its own mutable copy of the sources. Removing a row changes this
            // copy, and ReportManager is told separately.
            val adapter = ReportAdapter(it, ReportManager.sources.toMutableList())
            adapter.onItemClickListener = object: ItemAdapter.OnItemClickListener{
                // TODO: this listener has inline access to adapter class, this has to change
                override fun onItemClick(view: View, position: Int) {
                    // TODO: position should no longer in use
                    ReportManager.currentSource = adapter.items[position]
                    // currentSource is set before navigating, so the detail screen opens on the
                    // tapped report.
                    FragmentNavigator.showFragment(it, ReportDetailFragment())
                }
            }
            setupRecycler(it, adapter, true, deleteDialogTitle = getString(R.string.delete_report), deleteDialogMessage = getString(R.string.deleted_report_cannot_be_restored));
        }

        fab.visibility = View.GONE;
        // Runs after setupRecycler, so the empty state matches the list that was just loaded.
        updateEmptyState()
    }
}
