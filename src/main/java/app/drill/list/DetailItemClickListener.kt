/*
 * Passes a detail row click and its adapter position to the adapter's item listener; nothing
 * happens when no listener is set.
 */
package app.drill.list

import android.view.View

class DetailItemClickListener(val adapter: DrillDetailAdapter, val viewHolder: DrillDetailAdapter.DetailViewHolder) : View.OnClickListener {
    override fun onClick(view: View) {
        adapter.onItemClickListener?.onItemClick(
            view,
            viewHolder.adapterPosition
        )
    }
}
