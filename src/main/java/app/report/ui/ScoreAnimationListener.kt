/*
 * Animates a row's score text and progress bar up to the rounded four-corner score of the owner's
 * report source.
 */
package app.report.ui

import android.animation.ValueAnimator
import com.qualelia.footballsession.model.FourCorner

// Score animation listener
class ScoreAnimationListener(private val owner:ReportLoadingAdapter, private val fourCorner: FourCorner, private val viewHolder:ReportLoadingAdapter.ReportLoadingViewHolder) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // The shown value never passes the rounded score, for example 72 when the animator is at
        // 80 and the score is 72.4. The animator must produce Int values.
        val finalValue = Math.rint(owner.reportSource.getFourCornerScore(fourCorner).toDouble()).toInt()
        val currentAnimatedValue = animation.animatedValue as Int

        val value = Math.min(finalValue, currentAnimatedValue)
        viewHolder.scoreView?.text = "$value%"
        viewHolder.progressBar?.progress = value
    }

}
