/*
 * Shows the current report as a list of its four corners plus a trailing comment row, and each row
 * opens an editor when tapped. onViewCreated takes the report from ReportManager.currentSource,
 * fills the header, builds the rows and wires ReportStatusAdapter to
 * ReportDetailItemClickListener. The options menu deletes that same report, so it relies on
 * onViewCreated having set reportSource first. The floating button moves on to the summary screen
 * and is active only when the report is completed.
 */
package app.report.ui

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import app.form.BaseListFragment
import app.form.ItemAdapter
import app.report.ui.ReportStatusAdapter.Item
import app.media.FragmentNavigator
import com.qualelia.footballsession.R
import com.qualelia.footballsession.model.Note
import com.qualelia.footballsession.model.ReportSource
import com.qualelia.footballsession.view.MainActivity
import app.football.data.FootballManager
import app.football.data.ReportManager

class ReportDetailFragment : BaseListFragment<Item>() {
    companion object {
        const val defaultIndex = 0
    }

    class ReportDetailItemClickListener(
        private val adapter: ReportStatusAdapter,
        private val fragment: ReportDetailFragment
    ) : ItemAdapter.OnItemClickListener {
        override fun onItemClick(view: View, position: Int) {
            // A row carries a corner or a comment note, and each non-null one opens a
            // ReportEditorFragment, so a row holding both would open two editors.
            adapter.items[position].run {
                val fourCorner = fourCorner
                if (fourCorner != null) {
                    fragment.activity?.let {
                        FragmentNavigator.showFragment(
                            it,
                            ReportEditorFragment.create(corner = fourCorner)
                        )
                    }

                }

                val comment = comment
                if (comment != null) {
                    fragment.activity?.let {
                        FragmentNavigator.showFragment(
                            it,
                            ReportEditorFragment.create(note = comment)
                        )
                    }
                }
            }
        }
    }

    lateinit var reportSource: ReportSource

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.delete_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.delete) {
            // Deletes the report that onViewCreated loaded, then leaves the screen through the
            // activity's back handling.
            ReportManager.delete(reportSource)
            activity?.onBackPressed()
            return true
        }
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        reportSource = ReportManager.currentSource

        header.visibility = View.VISIBLE
        nameText.text = reportSource.player?.name
        detailOneText.text = reportSource.ageGroup?.title
        detailTwoText.text = reportSource.position?.title
        detailThreeText.text = reportSource.reportType?.title

        activity?.let { activity ->
            (activity as MainActivity).title = ""
            // The corner values are copied and sorted by FourCorner's own ordering, so the row
            // order does not depend on the map's iteration order.
            val fourCorners = FootballManager.fourCorners.values.toMutableList()
            fourCorners.sort()

            val items = mutableListOf<Item>()

            fourCorners.forEach { fourCorner ->
                items.add(Item(fourCorner = fourCorner))
            }

            // The comment row is appended last. Its Note only marks the row, because the adapter
            // reads the report's own comment text.
            items.add(Item(comment = Note(getString(R.string.comment))))

            ReportStatusAdapter(this.activity, items, reportSource).also {
                it.onItemClickListener = ReportDetailItemClickListener(it, this)

                setupRecycler(activity, it)
            }
        }

        fab.setImageResource(R.drawable.ic_arrow_forward)
        fab.setOnClickListener(NewReportClickListener(this))

        // Persists the report each time this view is created.
        ReportManager.save()

        setFabActive(reportSource.isCompleted)
    }
}
