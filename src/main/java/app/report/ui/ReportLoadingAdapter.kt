/*
 * Shows a report as rows of four-corner scores plus a comment row. Each ReportItem fills
 * fourCorner or comment. onBindViewHolder fills title, color and score from reportSource for the
 * first kind, or the comment text for the second, and toggles which views show. Each score row
 * starts a three-second 0 to 100 animation with a ScoreAnimationListener for its frames and a
 * LoadingAnimatorListener that counts ends in completedAnimations and then notifies listener. That
 * threshold equals the number of animated rows only when exactly one item is a comment.
 */
package app.report.ui

import android.animation.ValueAnimator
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
import com.qualelia.footballsession.model.ReportSource

class ReportLoadingAdapter(
    context: Context?,
    reports: MutableList<ReportItem>,
    val reportSource: ReportSource,
    val listener : ReportLoadingListener
) : ItemAdapter<ReportLoadingAdapter.ReportItem>(context, reports) {
    /**
     * Counts ended score animations and is never reset here. Rebinding a row starts a new animator
     * whose end is counted again, so the count tracks animation ends, not rows.
     */
    var completedAnimations=0
    data class ReportItem(
        var fourCorner: FourCorner? = null,
        var comment: Note? = null,
        // 2 for a four-corner row, 1 for the comment row.
        var viewType: Int = 0
    ) {
        /**
         * Leaves viewType out of the text.
         */
        override fun toString(): String {
            return "Item(fourCorner=$fourCorner, comment=$comment)"
        }
    }

    /**
     * Views are looked up once per holder. Each is nullable, so a missing view just skips its
     * update.
     */
    inner class ReportLoadingViewHolder(v: View) :
        RecyclerView.ViewHolder(v) {
        var titleView: TextView? = null
        var scoreView: TextView? = null
        var commentView: TextView?=null
        var progressBar: ProgressBar? = null
        var animator: ValueAnimator? = null

        init {
            titleView = v.findViewById(R.id.tv_title)
            scoreView = v.findViewById(R.id.tv_score)
            commentView = v.findViewById(R.id.tv_comment)

            progressBar = v.findViewById(R.id.pb_progress)
        }
    }

    /**
     * Every viewType inflates the same i_report_loading layout; rows differ only in which views
     * onBindViewHolder shows.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view = LayoutInflater
            .from(parent.context)
            .inflate(
                R.layout.i_report_loading,
                parent,
                false
            )
        return ReportLoadingViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        val item = items[position]
        if(holder is ReportLoadingViewHolder) {
            item.fourCorner?.let {
                holder.titleView?.text = it.title
                // it.color must be a string Color.parseColor accepts, such as "#RRGGBB"; anything
                // else throws IllegalArgumentException.
                holder.progressBar?.progressTintList = ColorStateList.valueOf(
                    Color.parseColor(it.color)
                )
                // Set Score
                holder.scoreView?.text = reportSource.getFourCornerScore(it).toString()
                // Animate View
                val animator = ValueAnimator.ofInt(0, 100)
                // The holder keeps only the newest animator. An earlier one for this row is not
                // cancelled here and still reaches its end listener.
                holder.animator = animator
                animator.duration = 3000
                animator.addUpdateListener(ScoreAnimationListener(this,it,holder))
                animator.addListener(LoadingAnimatorListener(this))
                animator.start()
                // Render View
                holder.scoreView?.visibility = View.VISIBLE
                holder.progressBar?.visibility = View.VISIBLE
                holder.commentView?.visibility = View.GONE
            }
            // The text comes from reportSource.comment, not this item's Note. If an item had both
            // fields, this block runs second and its visibility wins, though the score animator
            // has already started.
            item.comment?.let {
                // Set View Title
                holder.titleView?.text = context?.resources?.getString(R.string.comment)
                // Set View Comment
                holder.commentView?.text = reportSource.comment.text
                // Render Changes
                holder.scoreView?.visibility = View.GONE
                holder.progressBar?.visibility = View.GONE
                holder.commentView?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Its single method is called from LoadingAnimatorListener once the end count reaches its
     * threshold.
     */
    interface ReportLoadingListener{
        fun onAllAnimationsFinished()
    }
}
