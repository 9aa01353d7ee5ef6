/*
 * Wraps an AlertDialog that shows ProgressDialogViews in a transparent window with no title bar.
 * setProgress sets the bar directly and posts a ProgressUpdateRunnable to the main looper. That
 * runnable writes the percent text and replaces the secondary bar with the main one.
 */
package app.progress

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.view.Window
import androidx.appcompat.app.AlertDialog

class ProgressDialogHelper {

    var context: Context
    var dialog: AlertDialog
    var views: ProgressDialogViews

    constructor(context: Context) {
        this.context = context
        this.views = ProgressDialogViews(context)
        val builder = AlertDialog.Builder(this.context)
        builder.setCancelable(false)
        builder.setView(views.root)
        dialog = builder.create()
        // This overrides the builder's setting: the created dialog is cancelable, so back press
        // cancels it and fires a cancel listener such as DownloadCancelListener.
        dialog.setCancelable(true)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun setProgress(progress: Int) {
        views.progressBar.setProgress(progress)
        // The bar is set on the calling thread, while the text and visibility changes run on the
        // main thread.
        Handler(Looper.getMainLooper()).post(ProgressUpdateRunnable(views, progress))
    }
}
