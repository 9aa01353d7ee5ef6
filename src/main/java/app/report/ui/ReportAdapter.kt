/*
 * Binds report sources to rows showing the player name, a type / age group / position line, the
 * creation date in UK long-date short-time format, and a completion bar. Completion is the share
 * of questions returned by getQuestions(Question.SCORE_0) out of all questions. Removing a row
 * deletes its source through ReportManager as well as from the list. Each row's click and
 * long-press go to listeners built with this adapter and the row's holder.
 */
package app.report.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.form.ItemAdapter
import app.football.data.ReportManager
import com.qualelia.footballsession.R
import com.qualelia.footballsession.model.Question
import com.qualelia.footballsession.model.ReportSource
import de.hdodenhof.circleimageview.CircleImageView
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

class ReportAdapter(
    context: Context,
    list: MutableList<ReportSource>
) : ItemAdapter<ReportSource>(context, list) {
    val layoutRes: Int = R.layout.i_report_pending

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)
        return ReportViewHolder(view)
    }
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val reportSource = items[position]

        if(holder is ReportViewHolder){
            holder.playerName.text = reportSource.player?.name // TODO: report may not have player
            holder.detailView.text = String.format("${reportSource.reportType?.title} /  ${reportSource.ageGroup?.title} / ${reportSource.position?.title}")
            holder.dateView.text = String.format("Created Date: ${SimpleDateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, Locale.UK).format(reportSource.createdDate)}")
            holder.completionBar.visibility = View.VISIBLE
            // Every row shows the completion bar and hides the player photo.
            holder.photoView.visibility = View.GONE

            val progress = reportSource.getQuestions(Question.SCORE_0).size.toFloat() /  reportSource.questions.size
            // At exactly 1, the bar reaches 100 and "completed" shows only when the comment text
            // is non-null and non-empty; otherwise the bar stops at 98.
            if( progress == 1f) {
                val complete = reportSource.comment.text != null && reportSource.comment.text != ""
                holder.completionBar.progress = if (complete) 100 else 98
                holder.completedView.visibility = if (complete) View.VISIBLE else View.INVISIBLE
            } else {
                // Adds five points, so 6 of 10 gives 100 * (0.6 + 0.05) = 65. With no questions,
                // 0/0 gives NaN, which converts to 0.
                holder.completionBar.progress = (100 * (progress + 0.05)).toInt()
                holder.completedView.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * The item is read and deleted from ReportManager before it leaves the local list, and then
     * every row is redrawn.
     */
    override fun removeItem(position: Int) {
        ReportManager.delete(this.items[position])
        items.removeAt(position)
        notifyDataSetChanged()
    }

    inner class ReportViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var playerName: TextView = itemView.findViewById(R.id.tv_report_player_name)
        var detailView: TextView = itemView.findViewById(R.id.tv_detail)
        var dateView: TextView = itemView.findViewById(R.id.tv_report_date)
        var completedView: TextView = itemView.findViewById(R.id.tv_completed)
        var completionBar: ProgressBar = itemView.findViewById(R.id.pb_completion)
        var photoView: CircleImageView = itemView.findViewById(R.id.civ_player_photo)

        init {
            val layout: LinearLayout = itemView.findViewById(R.id.ll_container)
            itemView.setOnClickListener(ReportItemClickListener(this@ReportAdapter, this))
            itemView.setOnLongClickListener(ReportLongPressListener(this@ReportAdapter, this))
        }
    }
}
