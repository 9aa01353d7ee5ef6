/*
 * Lists the drills that match the shared PracticeRecordManager.filter and opens one in
 * DrillDetailFragment. The list is fetched once in onViewCreated into drills, which onResume then
 * counts for the title, so onViewCreated must run first. Tapping a row first goes through a
 * rewarded ad, and only in the ad's callback is the tapped drill made the current practice and the
 * detail screen shown. The button carries a filter icon and is wired to PopPracticeListListener.
 */
package app.drill.list

import android.os.Bundle
import android.view.View
import com.qualelia.footballsession.R
import com.qualelia.footballsession.model.Drill
import com.qualelia.footballsession.view.MainActivity
import ads.consent.PurchaseManager
import app.football.data.FootballManager
import app.football.data.PracticeRecordManager
import app.form.BaseListFragment
import app.form.ItemAdapter
import app.media.FragmentNavigator

class PracticeListFragment : BaseListFragment<Drill>() {

    companion object {
        const val DEFAULT_FLAG = 0
    }

    lateinit var drills : List<Drill>

    /**
     * Search is turned off on leaving, and onResume sets up its click again on return.
     */
    override fun onPause() {
        super.onPause()
        (activity as MainActivity).searchHelper.setSearchVisible(false)
    }

    override fun onResume() {
        super.onResume()
        val activity = activity as MainActivity
        activity.setTitle("${ drills.size } Practices Found")
        activity.searchHelper.showSearchClick(DrillSelectFragment())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        drills = FootballManager.getDrills(PracticeRecordManager.filter)

        setHeaderText(getString(R.string.no_practices))
        recycler.recycledViewPool.setMaxRecycledViews(0, 0)

        activity?.apply {
            val adapter = DrillAdapter(this@PracticeListFragment.context, drills)
            adapter.onItemClickListener = object : ItemAdapter.OnItemClickListener {
                override fun onItemClick(view: View, pos: Int) {
                    PurchaseManager.showRewardedAd(this@PracticeListFragment.requireActivity() as MainActivity, "ca-app-pub-0000000000000000/0000000000") { result ->
                        runWhenResumed(result) {
                            // The drill is looked up by position when the ad finishes, not when
                            // the row was tapped.
                            PracticeRecordManager.setPracticeFromDrill(adapter.getItem(pos))
                            FragmentNavigator.showFragment(this@apply, DrillDetailFragment())
                        }
                    }
                }
            }
            setupRecycler(this, adapter, false)
            fab.setImageResource(R.drawable.ic_filter)
            fab.setOnClickListener(PopPracticeListListener(this, this@PracticeListFragment))
        }
        updateEmptyState()
    }

}
