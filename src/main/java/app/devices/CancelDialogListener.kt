package app.devices

import android.content.DialogInterface

/**
 * Negative button of a prompt: it only closes the prompt.
 */
class CancelDialogListener private constructor() : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    companion object {
        val instance = CancelDialogListener()
    }
}
