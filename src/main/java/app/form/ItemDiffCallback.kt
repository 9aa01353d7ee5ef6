/*
 * Compares two lists for DiffUtil by equals alone, so identity and contents checks always agree; a
 * null old element never matches, and with no payload a changed row is rebound fully.
 */
package app.form

import androidx.recyclerview.widget.DiffUtil

class ItemDiffCallback<T>(var newData: List<out T>, var oldData: List<out T>) : DiffUtil.Callback() {

    override fun areItemsTheSame(oldPos: Int, newPos: Int): Boolean {
        return oldData[oldPos]?.equals(newData[newPos]) ?: false
    }

    override fun areContentsTheSame(oldPos: Int, newPos: Int): Boolean {
        return oldData[oldPos]?.equals(newData[newPos]) ?: false
    }

    override fun getNewListSize(): Int {
        return newData.size
    }

    override fun getOldListSize(): Int {
        return oldData.size
    }

    override fun getChangePayload(oldPos: Int, newPos: Int): Any? {
        return null
    }
}
