/*
 * Sends the title text and title color to a child TextView with id custom_title instead of the
 * Toolbar's own title view, then redraws. When no such child is found, the safe call skips the
 * change and only invalidate runs.
 */
package com.qualelia.footballsession.view.custom_view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.qualelia.footballsession.R

class CustomToolbar @JvmOverloads constructor(context: Context, attrs: AttributeSet) :
    Toolbar(context, attrs) {

    override fun setTitle(title: CharSequence) {
        this.findViewById<TextView>(R.id.custom_title)?.apply {
            text = title
        }
        invalidate()
    }

    override fun setTitleTextColor(color: Int) {
        this.findViewById<TextView>(R.id.custom_title)?.apply {
            setTextColor(color)
        }
        invalidate()
    }
}
