/*
 * Shows a row of ten white dots that hop in turn while the view is attached. Each attach creates
 * the dots and one animator per dot. Each detach cancels the animators, removes their listeners
 * and removes all child views, so attaching again does not add a second set.
 */
package com.qualelia.footballsession.view.custom_view

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView
import com.qualelia.footballsession.R
import kotlin.math.roundToInt

/**
 * An infinite wave loading animation
 */
class WaveLoadingView(context: Context, attrs: AttributeSet?) :
    LinearLayout(context, attrs) {
    private var animators =
        mutableListOf<ObjectAnimator>()

    init {
        orientation = HORIZONTAL
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        for (i in 1..10) {
            val textView = TextView(context).apply {
                setText(R.string.dot)
                setTextColor(Color.WHITE)
                // Density is read from the system resources, not from this view's context.
                val scale: Float = Resources.getSystem().displayMetrics.density
                var px = 14.0f

                // System density, rounded: 14 at density 2.75 is 38.5, giving 39 pixels.
                setTextSize(TypedValue.COMPLEX_UNIT_PX, (px * scale).roundToInt().toFloat())
            }
            addView(textView)
            // A single value in ofFloat animates from the view's current translation, so X stays
            // at 0 while Y rises 20 pixels. With a 300 ms duration in REVERSE mode, each dot goes
            // up and back every 600 ms. A startDelay of i * 100 staggers the dots: the first
            // starts after 100 ms and the tenth after 1000 ms.
            val animator = ObjectAnimator.ofPropertyValuesHolder(
                textView,
                PropertyValuesHolder.ofFloat(TRANSLATION_X, 0f),
                PropertyValuesHolder.ofFloat(TRANSLATION_Y, -20f)
            ).apply {
                repeatCount = ObjectAnimator.INFINITE
                repeatMode = ObjectAnimator.REVERSE
                duration = 300
                startDelay = (i * 100).toLong()
                start()
            }
            animators.add(animator)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stop animation when detached; the next attach adds its dots anew
        if (animators.isNotEmpty()) {
            for (animator in animators) {
                animator.cancel()
                animator.removeAllListeners()
            }
        }
        animators.clear()
        removeAllViews()

    }

}
