package app.media

import android.animation.ValueAnimator

class ExpandAnimationListener(
    private val host: DrawerController,
    private val reverse: Boolean
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val slideOffset = animation.animatedValue as Float
        host.drawerToggle.onDrawerSlide(host.drawerLayout, slideOffset)
        // Only the forward animation turns the drawer indicator on, on each frame. Reverse only updates the offset.
        if (!reverse) {
            host.drawerToggle.isDrawerIndicatorEnabled = true
        }
    }
}
