/*
 * Moves an AnimatedTextView sideways on each animation frame, using the animator's current value
 * as translationX in pixels. The animator must produce Int values, or the cast throws.
 */
package app.progress

import android.animation.ValueAnimator
import com.qualelia.footballsession.view.custom_view.AnimatedTextView

class TranslationUpdateListener : ValueAnimator.AnimatorUpdateListener {

    private val view: AnimatedTextView

    constructor(view: AnimatedTextView) {
        this.view = view
    }

    override fun onAnimationUpdate(animation: ValueAnimator) {
        view.translationX = (animation.animatedValue as Int).toFloat()
    }
}
