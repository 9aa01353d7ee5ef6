/*
 * Closes the progress dialog once the PDF view reports that the document has finished loading.
 */
package app.report.ui

import app.progress.ProgressDialogHelper
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener

class PdfPageListener(val progressDialog: ProgressDialogHelper) : OnLoadCompleteListener {

    override fun loadComplete(page: Int) {
        progressDialog.dialog.dismiss()
    }
}
