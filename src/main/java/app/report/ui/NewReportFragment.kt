package app.report.ui

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import app.colorpicker.ClubSelectFragment
import app.football.data.FootballManager
import app.football.data.ReportManager
import app.form.BaseListFragment
import app.form.FormAdapter
import app.form.FormItem
import app.form.FormListener
import app.form.IndexTag
import app.media.FragmentNavigator
import com.qualelia.footballsession.R
import com.qualelia.footballsession.model.AgeGroup
import com.qualelia.footballsession.model.Club
import com.qualelia.footballsession.model.Physio
import com.qualelia.footballsession.model.Player
import com.qualelia.footballsession.model.Position
import com.qualelia.footballsession.model.ReportSource
import com.qualelia.footballsession.view.MainActivity
import java.util.Calendar

/**
 * Details form of the current report source: player, body height and shape, age group, position
 * and club. Each change is written straight into reportSource. The FAB stores it as a new report.
 */
open class NewReportFragment : BaseListFragment<FormItem>(), FormListener {

    lateinit var reportSource: ReportSource
    var formItems: MutableList<FormItem>? = null

    class CreateReportClickListener(var activity: Activity, var reportSource: ReportSource) :
        View.OnClickListener {
        /**
         * Dates the report and gives it the questions of its type, age group and position, then
         * adds it to the stored sources and opens its status screen.
         */
        override fun onClick(view: View?) {
            reportSource.createdDate = Calendar.getInstance().time
            reportSource.questions = FootballManager.findQuestions(reportSource).toMutableList()
            ReportManager.sources.add(reportSource)
            ReportManager.currentSource = reportSource
            FragmentNavigator.showFragment(activity as MainActivity, ReportDetailFragment())
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            (activity as MainActivity).setTitle(getString(R.string.new_report))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as MainActivity).setTitle(getString(R.string.new_report))
        reportSource = ReportManager.currentSource
        fab.setImageResource(R.drawable.ic_arrow_forward)

        // The player name is item 0: typed text reaches onOptionChanged without a position.
        formItems = arrayOf(
            FormItem(label = getString(R.string.player_name), field = reportSource.player?.name ?: ""),
            FormItem(1, getString(R.string.select_body_height), getString(R.string.body_height),
                field = reportSource.playerPhysio[Physio.BODY_HEIGHT] ?: "",
                options = FootballManager.physiosByCode[Physio.BODY_HEIGHT]?.options?.toList()),
            FormItem(1, getString(R.string.select_body_shape), getString(R.string.body_shape),
                field = reportSource.playerPhysio[Physio.BODY_SHAPE] ?: "",
                options = FootballManager.physiosByCode[Physio.BODY_SHAPE]?.options?.toList()),
            FormItem(1, getString(R.string.select_age_group), getString(R.string.age_group),
                field = reportSource.ageGroup?.title ?: "", options = reportSource.reportType?.ageGroups_),
            FormItem(1, getString(R.string.select_position), getString(R.string.position),
                field = reportSource.position?.title ?: "", options = reportSource.reportType?.positions_),
            FormItem(2, label = getString(R.string.club_brand), field = reportSource.club?.title ?: "",
                destination = ClubSelectFragment().apply { selectionListener = this@NewReportFragment })
        ).toMutableList()

        activity?.let {
            setupRecycler(it, FormAdapter(it, formItems!!, this, true), false, false)
            // View type 0 is never recycled, so each text row keeps its own views and typed input.
            recycler.recycledViewPool.setMaxRecycledViews(0, 0)
            fab.setOnClickListener(CreateReportClickListener(it, reportSource))
        }
        // The FAB stays inactive until every required item is filled.
        setFabActive((adapter as FormAdapter).allRequiredFilled())
    }

    override fun showDialog(fragment: Fragment) {
        FragmentNavigator.replaceHidingFragment(activity as MainActivity, fragment, this)
    }

    override fun labelFor(indexTag: IndexTag): String? = null

    override fun onValidityChanged(isValid: Boolean) {
        setFabActive(isValid)
    }

    override fun onOptionChanged(indexTag: IndexTag) {
        val value = indexTag.value
        if (value is String) {
            val name = adapter?.getItem(0)?.field?.trim()
            reportSource.player = (reportSource.player ?: Player()).apply { this.name = name }
        }
        if (value is Physio.Option) {
            adapter?.getItem(indexTag.position)?.field = value.title
            // The option's code is the code of its physio, BODY_HEIGHT or BODY_SHAPE.
            reportSource.playerPhysio = reportSource.playerPhysio + (value.code to (value.title ?: ""))
        }
        if (value is AgeGroup) {
            adapter?.getItem(indexTag.position)?.field = value.title
            reportSource.ageGroup = value
        }
        if (value is Position) {
            adapter?.getItem(indexTag.position)?.field = value.title
            reportSource.position = value
        }
        // A club comes back from the clubs screen, which neither redraws this form nor checks it.
        if (value is Club) {
            adapter?.getItem(indexTag.position)?.field = value.title
            reportSource.club = value
            adapter?.notifyDataSetChanged()
            setFabActive((adapter as FormAdapter).allRequiredFilled())
        }
    }
}
