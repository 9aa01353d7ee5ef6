/*
 * Runs on the main thread and writes the percent text; for example, 42 shows "42%". On the first
 * run it hides the secondary bar and shows the main one. Later runs skip this because the
 * secondary bar is already GONE.
 */
package app.progress

import android.view.View

class ProgressUpdateRunnable : Runnable {

    private val views: ProgressDialogViews
    private val progress: Int

    constructor(views: ProgressDialogViews, progress: Int) {
        this.views = views
        this.progress = progress
    }

    override fun run() {
        if (views.secondaryProgressBar.visibility == View.VISIBLE) {
            views.secondaryProgressBar.visibility = View.GONE
            views.progressBar.visibility = View.VISIBLE
        }
        views.progressText.text = "$progress%"
    }
}
