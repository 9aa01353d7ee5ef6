/*
 * A ViewPager that ignores swipes unless pagingEnabled is set to true; the flag is false by
 * default.
 */
package com.qualelia.footballsession.view.custom_view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class CustomViewPager(context: Context, attrs: AttributeSet) :
    ViewPager(context, attrs) {

    var pagingEnabled = false

    /**
     * When paging is off, both methods return false, so touches are neither taken from the pages
     * nor consumed. They go on to the child views or back up to the parent.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return if (pagingEnabled) {
            super.onInterceptTouchEvent(event)
        } else {
            false
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (pagingEnabled) {
            super.onTouchEvent(event)
        } else {
            false
        }
    }

}
