/*
 * Binds one row per report section, showing a title, a colored progress bar and a status line, all
 * computed from the ReportSource the adapter holds. Every row inflates the same layout into a
 * StatusViewHolder, whose click is forwarded to the adapter's onItemClickListener. Corner rows
 * count questions for their corner, while the comment row shows only whether the report's comment
 * text is filled in.
 */
package app.report.ui

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.form.ItemAdapter
import com.qualelia.footballsession.R
import com.qualelia.footballsession.model.FourCorner
import com.qualelia.footballsession.model.Note
import com.qualelia.footballsession.model.Question
import com.qualelia.footballsession.model.ReportSource

class ReportStatusAdapter(
    context: Context?,
    list: MutableList<Item>,
    val reportSource: ReportSource
) : ItemAdapter<ReportStatusAdapter.Item>(context, list) {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]

        if (holder is StatusViewHolder) {
            item.run {
                val fourCorner = fourCorner
                if (fourCorner != null) {
                    // Progress is the percentage of the two counts, using integer division. For
                    // example, 3 of 8 gives 300 / 8 = 37. When the second count is zero, the bar
                    // shows 0 instead of dividing by zero.
                    val numAnswered =
                        reportSource.getQuestions(fourCorner, Question.SCORE_0).size
                    val numTaggedQuestions =
                        reportSource.getQuestions(fourCorner, Question.SCORE_INVALID).size

                    holder.titleView.text = fourCorner.title
                    holder.progressBar.max = 100
                    holder.progressBar.progress =
                        if (numTaggedQuestions != 0) (numAnswered * 100 / numTaggedQuestions) else 0

                    // The corner's color string goes through Color.parseColor, which throws on a
                    // string it cannot parse.
                    val fourCornerColor = Color.parseColor(fourCorner.color)
                    holder.progressBar.progressTintList = ColorStateList.valueOf(fourCornerColor)
                    holder.statusView.text =
                        context?.getString(R.string.of_answered)?.format(numAnswered, numTaggedQuestions)
                }

                // This block runs after the corner block, so for an item holding both, the comment
                // values would overwrite the corner ones.
                if (comment != null) {
                    holder.titleView.text = context?.getString(R.string.comment)
                    // Comment progress is all or nothing: 100 when the report's comment text is
                    // non-empty, otherwise 0.
                    holder.progressBar.progress = if (!reportSource.comment.text.isNullOrEmpty()) {
                        100
                    } else {
                        0
                    }

                    val purpleColor = context?.resources?.getColor(R.color.purple, null)!!

                    holder.progressBar.progressTintList = ColorStateList.valueOf(purpleColor)
                    holder.statusView.text = if (reportSource.comment.text.isNullOrEmpty()) {
                        context!!.getString(R.string.pending)
                    }
                    else {
                        context!!.getString(R.string.completed)
                    }
                }
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.i_report_status, parent, false)

        return StatusViewHolder(view)
    }

    data class Item(
        var fourCorner: FourCorner? = null,
        var comment: Note? = null
    ) {
    }

    /**
     * Looks up its three views once when created and attaches the click forwarder, which needs
     * onItemClickListener to be set before any tap.
     */
    inner class StatusViewHolder(v: View): RecyclerView.ViewHolder(v) {
        var titleView: TextView = itemView.findViewById(R.id.tv_fourcorner)
        var progressBar: ProgressBar = itemView.findViewById(R.id.pb_completion)
        var statusView: TextView = itemView.findViewById(R.id.tv_completed)

        init {
            itemView.setOnClickListener(StatusViewHolderClickListener(this@ReportStatusAdapter, this))
        }
    }

}
