package app.report.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.util.Log

class LoadingAnimatorListener constructor(
    private val adapter: ReportLoadingAdapter
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(
        animation: Animator
    ) {
        super.onAnimationEnd(animation)
        // The count is incremented inside this log call, so deleting the line stops the counting.
        Log.d("ReportLoading","Adapter "+ ++adapter.completedAnimations)
        Log.d("ReportLoading","Adapter "+ adapter.itemCount)
        // Fires when the count equals itemCount minus one, for example on the fourth end when
        // itemCount is 5.
        if (adapter.completedAnimations == adapter.itemCount-1 ){
            adapter.listener.onAllAnimationsFinished()
        }
    }
}
