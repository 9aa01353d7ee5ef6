/*
 * When the progress dialog is cancelled, stops the PDF download, closes the dialog and sends a
 * back press to the fragment's host activity, if it has one.
 */
package app.report.ui

import android.content.DialogInterface
import app.media.PdfDownloadTask
import app.progress.ProgressDialogHelper

internal class PdfCancelListener(val downloader: PdfDownloadTask,
                        val progressDialog: ProgressDialogHelper,
                        val fragment: ReportRecordFragment) : DialogInterface.OnCancelListener {

    override fun onCancel(di: DialogInterface) {
        downloader.cancel(true)
        progressDialog.dialog.dismiss()
        fragment.activity?.onBackPressed()
    }
}
