/*
 * Delete-button handler for the swipe dialog: reports the position to the callback's listener as
 * confirmed, then dismisses the dialog.
 */
package app.form

import android.content.DialogInterface

class DeleteDialogClickListener(
    private val owner: SwipeDeleteCallback,
    private val position: Int
): DialogInterface.OnClickListener{

    override fun onClick(di: DialogInterface, which: Int) {
        owner.listener.onConfirm(di, position)
        di.dismiss()
    }

}
