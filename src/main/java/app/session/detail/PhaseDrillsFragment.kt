/*
 * Lists the drills for the phase held in currentPhase, filtered by the current session's
 * programme, age level and primary theme. onViewCreated builds the session-aware DrillAdapter. It
 * makes a row tap wait for a rewarded ad before running DrillSelectAction, and it wires the check
 * button to PopOptionsDialogListener. The show, hide and pause callbacks toggle the activity's
 * search bar and restore the phase title. onResume points search at a DrillSelectFragment in
 * session mode. currentPhase is static, so it must be set before the view is created for the
 * filter and title to use it.
 */
package app.session.detail

import android.os.Bundle
import android.view.View
import ads.consent.PurchaseManager
import app.drill.list.DrillSelectFragment
import app.football.data.FootballManager
import app.football.data.SessionManager
import app.form.BaseListFragment
import app.form.ItemAdapter
import com.qualelia.footballsession.R
import com.qualelia.footballsession.model.Drill
import com.qualelia.footballsession.model.Phase
import com.qualelia.footballsession.view.MainActivity

class PhaseDrillsFragment : BaseListFragment<Drill>() {

    override fun onHiddenChanged(hidden: Boolean) {

        if (!hidden) {
            val mainActivity = this.activity as MainActivity?

            mainActivity?.apply {
                searchHelper.setSearchVisible(true)
                currentPhase?.let { setTitle(it.title) }
            }
            // Drills may have been added to the session while this fragment was hidden, so every
            // row is rebound to recompute its marker and color.
            adapter?.notifyDataSetChanged()
        } else {
            val mainActivity = this.activity as MainActivity?

            mainActivity?.apply {
                searchHelper.setSearchVisible(false)
                currentPhase?.let { setTitle(it.title) }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        (activity as MainActivity).searchHelper.setSearchVisible(false)
    }

    override fun onResume() {

        super.onResume()
        (activity as MainActivity).apply {
            // A new DrillSelectFragment is built on every resume, flagged for session mode before
            // search is wired to it.
            val fragment = DrillSelectFragment()
            fragment.isSessionMode = true
            searchHelper.showSearchClick(fragment)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHeaderText(getString(R.string.no_practices))
        // With the pool size for view type 0 set to zero, rows that scroll off are not kept for
        // reuse, and each row is inflated and bound afresh.
        recycler.recycledViewPool.setMaxRecycledViews(0, 0)

        activity?.let { activity ->
            currentPhase?.let {
                activity.setTitle(it.title)
            }
            val currentSession = SessionManager.currentSession
            val drillAdapter = DrillAdapter(
                context,
                currentSession,
                FootballManager.filterDrills(
                    currentSession.programme,
                    currentSession.ageLevel,
                    currentSession.primaryTheme,
                    currentPhase
                )
            )

            // The tapped position is captured now and used only after the ad completes.
            // runWhenResumed gets the completion's argument and the action, so the selection runs
            // against a resumed fragment even if the ad outlived the tap.
            drillAdapter.onItemClickListener = object : ItemAdapter.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    (this@PhaseDrillsFragment.activity as MainActivity?)?.let { _ ->
                        (requireActivity() as MainActivity).let { mainActivity ->
                            PurchaseManager.showRewardedAd(mainActivity,
                                "ca-app-pub-0000000000000000/0000000000",
                                completion = {
                                    this@PhaseDrillsFragment.runWhenResumed(it, DrillSelectAction(this@PhaseDrillsFragment,
                                        drillAdapter,
                                        position
                                    ))
                                })
                        }
                    }
                }
            }
            setupRecycler(activity, drillAdapter, false)
            fab.visibility = View.VISIBLE
            fab.setImageResource(R.drawable.ic_check)
            // The check button opens the options dialog through PopOptionsDialogListener on the
            // current activity.
            fab.setOnClickListener(PopOptionsDialogListener(activity))
        }
        // This runs even when activity is null and no adapter was installed.
        updateEmptyState()
    }

    companion object {
        /**
         * The companion holds one shared value for all instances. When it is null, a null phase
         * goes to filterDrills and no title is set.
         */
        var currentPhase: Phase? = null
    }
}
