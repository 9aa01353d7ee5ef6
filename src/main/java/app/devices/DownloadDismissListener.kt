package app.devices

import app.progress.ProgressDialogHelper
import d.b.a.a.i.d_2

/**
 * Closes the progress dialog.
 */
class DownloadDismissListener : d_2 {

    private val progressDialog: ProgressDialogHelper

    constructor(progressDialog: ProgressDialogHelper) {
        this.progressDialog = progressDialog
    }

    /**
     * The value is ignored; every call dismisses the dialog.
     */
    override fun a(value: Int) {
        progressDialog.dialog.dismiss()
    }
}
