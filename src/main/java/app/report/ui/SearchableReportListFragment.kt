/*
 * Lists a supplied set of report records and filters them live from the activity's search field.
 * The caller assigns reports before the view is created. onViewCreated then expands the search
 * with this fragment and builds a ReportCardAdapter. onHiddenChanged swaps the search field and
 * the title as the fragment is hidden or shown. Tapping a record opens a ReportRecordFragment
 * through replaceHidingFragment, with this fragment passed along.
 */
package app.report.ui

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.SearchView
import app.form.BaseListFragment
import app.form.ItemAdapter
import app.media.FragmentNavigator
import com.qualelia.footballsession.R
import com.qualelia.footballsession.model.ReportRecords.ReportRecord
import com.qualelia.footballsession.view.MainActivity

class SearchableReportListFragment : BaseListFragment<ReportRecord>(), SearchView.OnQueryTextListener {
    /**
     * If this is null, no adapter is built and the no-reports header is not hidden.
     */
    var reports: MutableList<ReportRecord>? = null

    class ReportRecordClickListener(private val adapter: ReportCardAdapter, private val fragment: SearchableReportListFragment) :
        ItemAdapter.OnItemClickListener {
        override fun onItemClick(view: View, position: Int) {
            FragmentNavigator.replaceHidingFragment(
                fragment.activity!!,
                ReportRecordFragment().also {
                    it.report = adapter.items[position]
                }, fragment
            )
        }
    }

    // Leaving the search screen collapses the search and shows the title again.
    override fun onPause() {
        super.onPause()

        (activity as MainActivity).run {
            searchHelper.resetSearch()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            (activity as MainActivity).run {
                searchHelper.searchView.visibility = View.VISIBLE
                searchHelper.titleView.visibility = View.GONE
            }
        }
        else {
            (activity as MainActivity).run {
                searchHelper.searchView.visibility = View.GONE
                searchHelper.titleView.visibility = View.VISIBLE
            }
        }
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        // Returning false leaves submission to the SearchView's default handling, because
        // filtering already happens on every text change.
        return false
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        // Each text change is handed to a filter from the adapter. Before an adapter exists,
        // nothing happens.
        adapter?.ItemFilter()?.filter(newText)
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as MainActivity).run {
            searchHelper.expandSearch(this@SearchableReportListFragment)
        }

        // The floating button has no use on this screen, so it is hidden.
        fab.visibility = View.GONE

        blankHeaderText.text = getString(R.string.no_report_submitted)

        reports?.let { reports ->
            blankHeaderText.visibility = View.GONE

            ReportCardAdapter(activity, reports).also {
                it.onItemClickListener = ReportRecordClickListener(it, this)
                setupRecycler(activity!!, it)
            }
        }
    }
}
