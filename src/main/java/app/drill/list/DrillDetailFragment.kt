/*
 * Builds the detail screen for the drill named by PracticeRecordManager.currentPractice and lets
 * the user bookmark it. onViewCreated looks the drill up, turns it into an ordered list of
 * DetailItem sections and hands them to DrillDetailAdapter. The menu callbacks read and change the
 * practice records, and onConfigurationChanged marks the adapter's rows for remeasuring. If no
 * activity or drill is found, no adapter is built.
 */
package app.drill.list

import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import app.football.data.ApiClient
import app.football.data.FootballManager
import app.football.data.PracticeRecordManager
import app.form.BaseListFragment
import com.qualelia.footballsession.R
import com.qualelia.footballsession.model.DetailItem
import com.qualelia.footballsession.model.Drill
import com.qualelia.footballsession.model.PracticeId
import java.util.Calendar
import java.util.Locale

/**
 * Show drill detail
 */
open class DrillDetailFragment : BaseListFragment<DetailItem>() {
    /**
     * Set in onViewCreated from the current practice's drill_pk; it stays null when no drill has
     * that key.
     */
    var drill: Drill? = null
    var filterEnabled = true
    private var favorite = false
    /**
     * Created only when a drill is found, so other callbacks check isInitialized first.
     */
    private lateinit var detailAdapter: DrillDetailAdapter
    private var bookmarkIcon: Drawable? = null
    private var bookmarkBorderIcon: Drawable? = null

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.practice_detail_menu, menu)
        // The drill counts as a favourite when any stored practice has its pk. The first menu item
        // is taken as the bookmark toggle.
        val favPractices =
            PracticeRecordManager.practices.map { it.drill_pk }
        favorite = favPractices.contains(drill?.pk)
        menu.getItem(0).icon = if (favorite) bookmarkIcon else bookmarkBorderIcon
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.fav_action) {
            // The flag and icon flip on every tap; the records change only when a drill is shown.
            favorite = !favorite
            item.icon = if (favorite) bookmarkIcon else bookmarkBorderIcon
            drill?.let {
                // Bookmarking creates a new current practice stamped with the current time, adds
                // it to practices, removes it from practiceList and saves. Unbookmarking marks the
                // current practice deleted, moves it back the other way and saves.
                if (favorite) PracticeRecordManager.apply {
                    currentPractice = PracticeId(
                        drill_pk = it.pk,
                        date = Calendar.getInstance().time
                    )
                    practices.add(currentPractice)
                    practiceList.remove(currentPractice)
                    save()
                } else PracticeRecordManager.apply {
                    currentPractice.delete = true
                    practices.remove(currentPractice)
                    practiceList.add(currentPractice)
                    save()
                }
            }
            return true
        }
        return false
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // With no drill shown there is no adapter to reset.
        if (!::detailAdapter.isInitialized) return
        val state = detailAdapter.animationState
        // Flags positions 0 through mode as collapsed, then rebinds all rows so heights are
        // measured again at the new size.
        for (i in 0..state.mode) {
            state.collapsedFlags.put(i, true)
        }
        detailAdapter.notifyDataSetChanged()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        // View type 0 keeps no recycled holders, so a row whose height was changed for one
        // position is never handed to another.
        recycler.recycledViewPool.setMaxRecycledViews(0, 0)
        val activity = this.activity
        if (activity != null) {
            // currentPractice must already name the drill to show; a missing key leaves drill null
            // and skips the setup below.
            drill = FootballManager.drills[PracticeRecordManager.currentPractice.drill_pk]
            if (drill != null) {
                activity.title = drill!!.title
                bookmarkIcon = activity.resources.getDrawable(R.drawable.ic_bookmark, null)
                bookmarkBorderIcon = activity.resources.getDrawable(R.drawable.ic_bookmark_border, null)
                val list = mutableListOf<DetailItem>()
                // Position 0 is the summary row: the title, then the primary and secondary theme
                // titles.
                list.add(
                    DetailItem(
                        drill!!.title,
                        FootballManager.primaryThemes[drill!!.primary_theme]?.title,
                        FootballManager.secondaryThemes[drill!!.secondary_theme]?.title
                    )
                )
                // The objective row sets image and a diagram URL built from drill.diagram, so the
                // adapter loads the diagram for it.
                list.add(
                    DetailItem(
                        "OBJECTIVE",
                        FootballManager.purposes[drill!!.purpose]?.title,
                        "",
                        diagramUrl = ApiClient.buildUrl(drill!!.diagram),
                        image = true
                    )
                )
                list.add(
                    DetailItem(
                        "PRACTICE ORGANISATION",
                        drill!!.organization
                    )
                )
                list.add(
                    DetailItem(
                        "LEARNING OUTCOMES",
                        FootballManager.buildBulletList(
                            drill!!.learning_outcomes,
                            FootballManager.learningOutcomes,
                            false
                        )
                    )
                )
                list.add(
                    DetailItem(
                        "KEY FACTORS",
                        FootballManager.buildBulletList(
                            drill!!.key_factors,
                            FootballManager.keyFactors,
                            true
                        )
                    )
                )
                list.add(
                    DetailItem(
                        "FOCUS AREAS",
                        FootballManager.buildBulletList(drill!!.focus_areas, FootballManager.focusAreas, false)
                    )
                )
                // Each variation in drillContent, if there are any, adds one more row, with its
                // title upper-cased in the default locale.
                FootballManager.drillContent?.variations?.forEach {
                    list.add(
                        DetailItem(
                            it.title?.uppercase(Locale.getDefault()),
                            it.content
                        )
                    )
                }
                detailAdapter =
                    DrillDetailAdapter(context, list)
                setupRecycler(activity, detailAdapter)
            }
        }
        // The floating button is hidden in every case, and the empty state is refreshed whether or
        // not any rows were added.
        fab.visibility = View.GONE
        updateEmptyState()
    }
}
