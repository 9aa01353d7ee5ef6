/*
 * Runs when the download progress dialog is cancelled; ProgressDialogHelper makes that dialog
 * cancelable, so back press triggers it. It cancels the PdfDownloadTask with true, dismisses the
 * dialog and then calls the activity's back press to leave the screen.
 */
package app.devices

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.media.PdfDownloadTask
import app.progress.ProgressDialogHelper

class DownloadCancelListener : DialogInterface.OnCancelListener {

    private val downloader: PdfDownloadTask
    private val activity: FragmentActivity
    private val progressDialog: ProgressDialogHelper

    constructor(
        downloader: PdfDownloadTask,
        progressDialog: ProgressDialogHelper,
        activity: FragmentActivity
    ) {
        this.downloader = downloader
        this.progressDialog = progressDialog
        this.activity = activity
    }

    override fun onCancel(dialog: DialogInterface) {
        downloader.cancel(true)
        progressDialog.dialog.dismiss()
        activity.onBackPressed()
    }
}
