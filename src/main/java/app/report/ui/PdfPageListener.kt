package app.report.ui

import app.progress.ProgressDialogHelper

class PdfPageListener(val progressDialog: ProgressDialogHelper) : d.b.a.a.i.d_2 {

    /**
     * The dialog closes on the first page event, whatever the page number.
     */
    override fun a(page: Int) {
        progressDialog.dialog.dismiss()
    }
}
