/*
 * Screen that starts a new report from the current report source's fields. On view creation it
 * builds form rows from the source and the loaded physio options, attaches them to the recycler,
 * and wires the action button to SubmitReportClickListener. That listener resets the source's
 * identity and timestamps, copies question scores onto freshly looked-up questions, registers the
 * source with ReportManager and then opens the detail screen.
 */
package app.report.ui

import android.app.Activity
import android.os.Bundle
import android.view.View
import app.football.data.FootballManager
import app.football.data.ReportManager
import app.media.FragmentNavigator
import app.colorpicker.ClubSelectFragment
import app.form.FormAdapter
import app.form.FormItem
import com.qualelia.footballsession.R
import com.qualelia.footballsession.model.Note
import com.qualelia.footballsession.model.Physio
import com.qualelia.footballsession.model.ReportSource
import com.qualelia.footballsession.view.MainActivity
import java.util.ArrayList
import java.util.Calendar
import java.util.UUID

class DuplicateReportFragment : NewReportFragment() {
    /**
     * Turns the given source into a new entry when the action button is tapped; it changes the
     * object it was given instead of building another one.
     */
    class SubmitReportClickListener(var activity: Activity, var reportSource: ReportSource) :
        View.OnClickListener {
        override fun onClick(view: View?) {
            reportSource.comment = Note()
            // Short disk id made from the first six characters of a random UUID string, so a UUID
            // beginning 3f2a9c1b-... gives 3f2a9c.
            reportSource.diskUUID = UUID.randomUUID().toString().subSequence(0, 6).toString()
            // The result id is cleared and the creation time set to now, so the entry keeps no
            // result link or date from the report it came from.
            reportSource.result_uuid = null
            reportSource.createdDate = Calendar.getInstance().time

            // Questions are rebuilt only when there are saved records to copy scores from. If the
            // lookup throws CloneNotSupportedException, the list falls back to empty and the loops
            // below change nothing.
            if (reportSource.question_records.size > 0) {
                try {
                    reportSource.questions = FootballManager.findQuestions(reportSource).toMutableList()
                } catch (e: CloneNotSupportedException) {
                    e.printStackTrace()
                    reportSource.questions = ArrayList()
                }
                // Every question whose pk matches a record gets that record's score through
                // toInt(); a record with no matching pk is ignored.
                for (q in reportSource.question_records) {
                    for (q1 in reportSource.questions) {
                        if (q1.pk == q.pk) {
                            q1.score = q.score.toInt()
                        }
                    }
                }
            }
            // The source is added to the list and made current before the detail screen is shown.
            ReportManager.sources.add(reportSource)
            ReportManager.currentSource = reportSource
            FragmentNavigator.showFragment(activity as MainActivity, ReportDetailFragment())
        }
    }

    /**
     * Resets the toolbar title whenever this fragment is shown again after being hidden, because
     * onViewCreated does not run again in that case.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            (activity as MainActivity).setTitle(getString(R.string.duplicate_report))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as MainActivity).setTitle(getString(R.string.duplicate_report))
        FootballManager.physiosByCode.let { physios ->
            var select_shapes: MutableList<Physio.Option>? = null
            // A missing physio entry leaves that row's option list null.
            if (physios.get(Physio.BODY_SHAPE) !== null) {
                select_shapes = physios.get(Physio.BODY_SHAPE)?.options?.toMutableList()
            }
            var select_heights: MutableList<Physio.Option>? = null
            if (physios.get(Physio.BODY_HEIGHT) !== null) {
                select_heights = physios.get(Physio.BODY_HEIGHT)?.options?.toMutableList()
            }
            // Rows show the source's current values. The club row is appended separately so it can
            // carry a ClubSelectFragment that reports the pick back to this fragment.
            formItems = arrayOf<FormItem>(
                FormItem(0, null, getString(R.string.player_name), false, reportSource.player?.name, null, null, null, null, false),

                FormItem(1, getString(R.string.select_body_height), getString(R.string.body_height), false,
                    reportSource.playerPhysio.get(Physio.BODY_HEIGHT) , null, select_heights, null, null, false),

                FormItem(1, getString(R.string.select_body_shape), getString(R.string.body_shape), false,
                    reportSource.playerPhysio.get(Physio.BODY_SHAPE), null, select_shapes, null, null, false),

                FormItem(0, null, getString(R.string.report_type), false, reportSource.reportType?.title, null, null, null, null, true),

                FormItem(0, null, getString(R.string.age_group), false, reportSource.ageGroup?.title, null, null, null, null, true),

                FormItem(0, null, getString(R.string.position), false, reportSource.position?.title, null, null, null, null, true)
            ).toMutableList()
            formItems?.let { formItems ->
                formItems.add(FormItem(2, null, getString(R.string.club_brand), false, reportSource.club?.title, null, null, null, ClubSelectFragment().apply { selectionListener = this@DuplicateReportFragment }, false))
            }
            if (activity != null) {
                setupRecycler(activity!!, FormAdapter(activity!!, formItems!!, this, true), false, false)
                // A pool size of zero for view type 0 means holders of that type are dropped, not
                // kept for reuse.
                recycler.recycledViewPool.setMaxRecycledViews(0, 0)
                fab.setOnClickListener(SubmitReportClickListener(activity!!, reportSource));
            }
            // The action button is enabled only when the adapter reports that every required row
            // is filled.
            setFabActive((adapter as FormAdapter).allRequiredFilled())
        }
    }
}
