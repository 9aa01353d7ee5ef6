/*
 * Hosts the reports screen: a two-page pager of pending and completed report lists, with tabs, a
 * FAB and the toolbar search. onViewCreated builds three child list fragments and points the
 * submitted list's callback at this fragment. It also attaches the pager adapter and a listener
 * that logs each selected page as a screen. Records the submitted list passes to setItems go to
 * the searchable list, which onResume hands to the activity's search helper. Other code can queue
 * a tab through pendingPageIndex before the next resume.
 */
package app.report.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import app.media.logScreen
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.qualelia.footballsession.model.ReportRecords
import com.qualelia.footballsession.view.MainActivity
import com.qualelia.footballsession.view.custom_view.CustomViewPager

/**
 * Holds Reports Viewer (Pending / Completed)
 */
class ReportMainFragment : Fragment(), SubmittedReportListFragment.ReportListCallback {
    // Define Constant Values
    companion object {
        // Default Value
        const val DEFAULT_TAB = 0
    }

    // State - Fragments
    private lateinit var pendingReport: ReportListFragment
    private lateinit var submittedReport: SubmittedReportListFragment
    /**
     * Not a pager page; it only receives records through setItems and is passed to
     * showSearchClick.
     */
    private lateinit var reportSearch: SearchableReportListFragment

    // State - ViewPager
    private lateinit var pager: CustomViewPager

    /**
     * -1 means no queued page change. onResume applies any other value once and then resets it.
     */
    var pendingPageIndex = -1

    // Create View Fragment UI
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            com.qualelia.footballsession.R.layout.f_report_main,
            container,
            false
        )
    }

    /**
     * Called by SubmittedReportListFragment. Before onViewCreated, reportSearch is uninitialized
     * and this throws UninitializedPropertyAccessException.
     */
    override fun setItems(reports: MutableList<ReportRecords.ReportRecord>) {
        reportSearch.reports = reports
    }

    /**
     * Hides the toolbar search whenever this screen pauses.
     */
    override fun onPause() {
        super.onPause()
        (activity as MainActivity)
            .searchHelper
            .setSearchVisible(false)
    }

    /**
     * Runs on every resume, so the title and search target are set again after other screens
     * change them.
     */
    override fun onResume() {
        super.onResume()
        val mainActivity = activity as MainActivity
        mainActivity
            .toolbar
            .title = mainActivity.getString(com.qualelia.footballsession.R.string.football_session_reports)

        mainActivity
            .searchHelper
            .showSearchClick(reportSearch)

        // Example: setting pendingPageIndex to 1 selects the completed tab on the next resume and
        // then resets to -1. Later resumes keep whatever tab the user is on.
        if (pendingPageIndex != -1) {
            pager.currentItem = pendingPageIndex
            pendingPageIndex = -1
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        // Creates new child fragment instances each time the view is created. getItem returns
        // these same instances.
        pendingReport = ReportListFragment()
        submittedReport = SubmittedReportListFragment()
        // Lets the submitted list push its records into setItems.
        submittedReport.callback = this
        reportSearch = SearchableReportListFragment()
        // Get Pager Adapter
        val pagerAdapter = ReportPagerAdapter(
            childFragmentManager
        )
        // Get Pager View
        pager = view.findViewById(com.qualelia.footballsession.R.id.vp_report_main)
        // Render Pager
        pager.adapter = pagerAdapter
        // Assign Page Change Listener
        pager.addOnPageChangeListener(
            object : ViewPager.OnPageChangeListener {
                // Only page selection is acted on; the scroll callbacks do nothing.
                override fun onPageScrollStateChanged(position: Int) {}
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                // Logs the fragment at this position as a screen. Nothing is logged when activity
                // is null.
                override fun onPageSelected(position: Int) {
                    activity?.let {
                        logScreen(
                            it,
                            pagerAdapter.getItem(position)
                        )
                    }
                }
            })
        // Get Tabbed Frame
        val tabs = view.findViewById<TabLayout>(
            com.qualelia.footballsession.R.id.tb_report_main
        )
        // Render Tabs
        tabs.setupWithViewPager(pager)
        // Assign FAB Click Listener
        view.findViewById<FloatingActionButton>(
            com.qualelia.footballsession.R.id.fab
        ).setOnClickListener(
            NavigateClickListener(
                this
            )
        )
    }

    /**
     * Inner, so getItem and getPageTitle can reach this fragment's fields and getString.
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps only the visible page RESUMED; the other stays
     * STARTED.
     */
    inner class ReportPagerAdapter(
        fm: FragmentManager
    ) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getPageTitle(
            position: Int
        ): CharSequence {
            // "-" is only a fallback, since getCount limits positions to 0 and 1.
            return when (position) {
                0 -> getString(com.qualelia.footballsession.R.string.pending_reports)
                1 -> getString(com.qualelia.footballsession.R.string.completed_reports)
                else -> "-"
            }
        }

        override fun getItem(
            position: Int
        ): androidx.fragment.app.Fragment {
            // Any position except 1, including 0, gives the pending list.
            return when (position) {
                1 -> submittedReport
                else -> pendingReport
            }
        }

        /**
         * Two pages. reportSearch is not one of them.
         */
        override fun getCount(): Int {
            return 2
        }
    }
}
