package app.media

import android.animation.ValueAnimator
import android.view.View

// Applies each animated height to the view and records it for the position.
class ViewHeightAnimator(
    private val view: View,
    private val state: ViewStateHolder,
    private val position: Int
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animator: ValueAnimator) {
        val height = animator.animatedValue as Int
        val layoutParams = view.layoutParams
        layoutParams.height = height
        // Reassigning the params instead of only mutating them makes the view request a new layout
        // pass.
        view.layoutParams = layoutParams
        state.animatedHeights.put(position, height)
    }
}
