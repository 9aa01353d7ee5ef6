/*
 * Lists drills and opens one only after a rewarded ad. onViewCreated loads drills from one of two
 * sources, builds a DrillAdapter, and makes each item click call PurchaseManager.showRewardedAd
 * with a DrillAdCallback. That callback later runs DrillSelectLambda, which records the drill and
 * swaps the detail fragment in for this list. Text typed into the activity's search view filters
 * the adapter through onQueryTextChange. isSessionMode is read in onViewCreated to pick the drill
 * source, and again at click time to pick the detail fragment.
 */
package app.drill.list

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.SearchView
import ads.consent.PurchaseManager
import app.football.data.FootballManager
import app.football.data.PracticeRecordManager
import app.football.data.SessionManager
import app.form.BaseListFragment
import app.form.ItemAdapter
import app.session.detail.PhaseDrillsFragment
import com.qualelia.footballsession.model.Drill
import com.qualelia.footballsession.view.MainActivity

/**
 * Responsible for selecting a drill to open details on from
 * primary activity
 */
class DrillSelectFragment : BaseListFragment<Drill>(),
    SearchView.OnQueryTextListener {
    // State
    var isSessionMode = false
    /**
     * Set in onViewCreated. When the load yields null, no adapter is built and the blank header
     * text is not hidden.
     */
    var drills: List<Drill>? = null

    /**
     * Clears the search state held by MainActivity's searchHelper once this list's view is gone.
     * The unchecked cast throws if the host is not a MainActivity.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        (activity as MainActivity)
            .searchHelper
            .resetSearch()
    }

    /**
     * Swaps the toolbar between the search field and the title. Search shows while this list is
     * visible, and the title comes back while it is hidden.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            val searchHelper = (activity as MainActivity)
                .searchHelper
            searchHelper.searchView.visibility = View.VISIBLE
            searchHelper.titleView.visibility = View.GONE
        } else {
            val searchHelper = (activity as MainActivity)
                .searchHelper
            searchHelper.searchView.visibility = View.GONE
            searchHelper.titleView.visibility = View.VISIBLE
        }
    }

    /**
     * Runs the adapter's filter on every change with the raw text, null included. It does nothing
     * before the adapter exists, and returning true marks the change as handled.
     */
    override fun onQueryTextChange(newText: String?): Boolean {
        adapter?.ItemFilter()?.filter(newText)
        return true
    }

    /**
     * Activates the search view
     */
    override fun onResume() {
        // Passes this fragment to expandSearch on every resume, not only the first.
        super.onResume()
        (activity as MainActivity)
            .searchHelper
            .expandSearch(this)
    }

    /**
     * Ignores the query and always returns false. All filtering happens in onQueryTextChange.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        return false
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Initialise FAB View
        fab.visibility = View.GONE
        // Initialise Empty Text View
        blankHeaderText.text = getString(com.qualelia.footballsession.R.string.no_practices)
        // Load Drills
        drills = if (isSessionMode) {
            // Session mode narrows drills by the current session's programme, age level and
            // primary theme, plus the static PhaseDrillsFragment.currentPhase, so that phase must
            // be set before this view is created.
            val session = SessionManager.currentSession
            FootballManager
                .filterDrills(
                    session.programme,
                    session.ageLevel,
                    session.primaryTheme,
                    PhaseDrillsFragment.currentPhase
                )
        } else {
            // Get Filter
            FootballManager
                .getDrills(
                    PracticeRecordManager
                        .filter
                )
        }
        // Render Drill List
        drills?.let {
            // Reached for any non-null list, even an empty one, so an empty result also hides the
            // no-practices text and shows an empty list.
            blankHeaderText.visibility = View.GONE
            // Get Context
            val context = activity
            // Create Adapter
            val adapter = DrillAdapter(context, it)
            // Assign Click Listener
            adapter.onItemClickListener = object : ItemAdapter.OnItemClickListener {
                // The drill is looked up from the adapter by this position only when the callback
                // finally runs, not at click time.
                override fun onItemClick(view: View, position: Int) {
                    // Creates a new detail fragment on each click. DrillAddFragment's FAB shows
                    // only with filterEnabled set and when the current session lacks the drill.
                    val detailFragment = if(isSessionMode) {
                        DrillAddFragment()
                    }else{
                        DrillDetailFragment()
                    }
                    // Show Ad before opening the Drill
                    if ((activity as MainActivity?) != null) {
                        // The drill only opens through DrillAdCallback once the rewarded ad flow
                        // reports back. Nothing opens when activity is null.
                        PurchaseManager.instance.showRewardedAd(
                            requireActivity() as MainActivity,
                            "ca-app-pub-0000000000000000/0000000000",
                            completion = DrillAdCallback(
                                this@DrillSelectFragment,
                                detailFragment,
                                adapter,
                                position
                            )
                        )
                    }
                }
            }
            // Render List
            setupRecycler(
                activity,
                adapter
            )
        }
    }
}
