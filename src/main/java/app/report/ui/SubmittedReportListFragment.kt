/*
 * Fetches the coach's submitted reports from the API and shows them as cards in a swipe-to-refresh
 * list, where tapping one opens its detail fragment. loadReports enqueues the request, and its
 * logger sorts a copy of the records into the adapter and hands an unsorted copy to an optional
 * ReportListCallback. Whether or not the request succeeds, the logger updates the empty state and
 * stops the refresh spinner. The fetch is started from onViewCreated, onActivityCreated, onStart
 * and onRefresh, so the first appearance of the screen issues several requests.
 */
package app.report.ui

import android.os.Bundle
import android.view.View
import app.api.ReportListingCallback
import app.api.ReportRepository
import app.form.ItemAdapter
import app.form.SwipeRefreshFragment
import app.football.data.ApiClient
import app.media.FragmentNavigator
import com.qualelia.footballsession.R
import com.qualelia.footballsession.model.ReportRecords
import com.qualelia.footballsession.model.ReportRecords.ReportRecord
import androidx.fragment.app.FragmentActivity

open class SubmittedReportListFragment : SwipeRefreshFragment<ReportRecord>() {
    var callback: ReportListCallback? = null

    class  ReportListItemClickListener(
        private val adapter: ReportCardAdapter,
        private val activity: FragmentActivity
    ) : ItemAdapter.OnItemClickListener {
        override fun onItemClick(view: View, position: Int) {
            FragmentNavigator.showFragment(activity, ReportRecordFragment().also {
                it.report = adapter.items[position]
            })
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        loadReports()
        // This runs before the asynchronous response arrives, so it reflects the list as it stands
        // at that moment.
        updateEmptyState()
    }

    override fun onRefresh() {
        loadReports()
    }

    fun loadReports() {
        val api = ApiClient.reportRepository
        val listener = object : ApiClient.Logger<ReportRecords>() {
            override fun logWithExtra(success: Boolean, message: String, extra: ReportRecords?) {
                val records = extra
                // On failure the list keeps its previous items, and only the empty state and the
                // spinner are updated below.
                if (success) {
                    adapter?.run {
                        updateItems(records?.reportRecords!!.toMutableList().apply {
                            sort()
                        })
                    }

                    callback?.run {
                        setItems(records?.reportRecords!!.toMutableList())
                    }
                }

                updateEmptyState()
                refreshLayout.isRefreshing = false
            }
        }

        // Fetch the report index for the coach role.
        val service = api.retrofit.create(ReportRepository.ReportService::class.java)
        service.getReportIndex("COACH").enqueue(ReportListingCallback(api, listener))
    }

    override fun onStart() {
        super.onStart()
        loadReports()
        updateEmptyState()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        blankHeaderText.text = getString(R.string.no_report_submitted)
        blankDescriptionText.text = getString(R.string.no_reports_have_been_created)

        activity?.let { activity ->
            ReportCardAdapter(this.activity).also {
                it.onItemClickListener = ReportListItemClickListener(it, activity)

                setupRecycler(activity, it)
            }
        }

        fab.visibility = View.GONE

        loadReports()
    }

    /**
     * Lets another component receive each successfully loaded record list, in the order received
     * rather than sorted.
     */
    interface ReportListCallback {
        fun setItems(records: MutableList<ReportRecord>)
    }
}
