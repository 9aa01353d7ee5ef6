package app.form

import android.content.DialogInterface

/**
 * Handles the confirmation dialog of a swipe-to-delete on the list of [fragment]:
 * removes the item on confirm, redraws the list on cancel.
 */
class DeleteListener(private val fragment: BaseListFragment<*>) : SwipeDeleteCallback.ConfirmationListener {
    /**
     * position goes to removeItem, then the empty state refreshes.
     */
    override fun onConfirm(dialog: DialogInterface, position: Int) {
        (fragment.recycler.adapter as? ItemAdapter<*>)?.removeItem(position)
        fragment.updateEmptyState()
    }

    /**
     * Redraws every row.
     */
    override fun onCancel(dialog: DialogInterface, position: Int) {
        (fragment.recycler.adapter as? ItemAdapter<*>)?.notifyDataSetChanged()
    }
}
