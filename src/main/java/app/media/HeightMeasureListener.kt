package app.media

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

class HeightMeasureListener(
    private val view: View,
    private val state: ViewStateHolder,
    private val position: Int
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        view.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Runs only once, because it is removed before the height changes below trigger another
        // layout.
        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
        // Measured at its full width with no height limit, as wrap content would lay it out.
        view.measure(View.MeasureSpec.makeMeasureSpec(view.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        state.measuredHeights.put(position, view.measuredHeight)
        // The view starts collapsed at zero height.
        view.layoutParams.height = 0
        view.requestLayout()
    }
}
