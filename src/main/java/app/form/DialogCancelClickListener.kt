/*
 * Cancel-button handler for the swipe dialog: reports the position to the callback's listener as
 * cancelled, then cancels the dialog.
 */
package app.form

import android.content.DialogInterface

class DialogCancelClickListener(
    private val owner: SwipeDeleteCallback,
    private val position: Int): DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, which: Int) {
        owner.listener.onCancel(di, position)
        di.cancel()
    }

}
