/*
 * Closes the progress dialog when the PDF viewer reports that the document has loaded; the page
 * count passed to loadComplete is not used.
 */
package app.devices

import app.progress.ProgressDialogHelper
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener

class DownloadDismissListener : OnLoadCompleteListener {

    private val progressDialog: ProgressDialogHelper

    constructor(progressDialog: ProgressDialogHelper) {
        this.progressDialog = progressDialog
    }

    override fun loadComplete(value: Int) {
        progressDialog.dialog.dismiss()
    }
}
