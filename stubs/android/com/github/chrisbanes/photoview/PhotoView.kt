// Stand-in for chrisbanes PhotoView (com.github.chrisbanes:PhotoView): the real one adds pinch zoom to an
// ImageView; the app uses it only as an ImageView, so this stand-in is a plain AppCompatImageView.
package com.github.chrisbanes.photoview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class PhotoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    AppCompatImageView(context, attrs, defStyle)
