/*
 * Bounces text with an endless animation that runs only while the view is attached. In each 800 ms
 * cycle the ValueAnimator moves its Int value from 0 up to 20 and back to 0, easing at both ends,
 * and TranslationUpdateListener receives every frame. Detaching cancels the animator, drops its
 * listeners and clears the field, so a later attach builds a new one.
 */
package com.qualelia.footballsession.view.custom_view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.appcompat.widget.AppCompatTextView
import app.progress.TranslationUpdateListener

class AnimatedTextView(context: Context, attrs: AttributeSet?) :
    AppCompatTextView(context, attrs) {

    companion object {
        const val BASE_OFFSET = 0
    }

    private var animator: ValueAnimator? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        animator = ValueAnimator.ofInt(BASE_OFFSET, 20, BASE_OFFSET).apply {
            repeatMode = ValueAnimator.RESTART
            repeatCount = ValueAnimator.INFINITE
            interpolator = AccelerateDecelerateInterpolator()
            duration = 800

            addUpdateListener(TranslationUpdateListener(this@AnimatedTextView))
            start()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animator?.apply {
            cancel()
            removeAllUpdateListeners()
        }
        animator = null
    }
}
