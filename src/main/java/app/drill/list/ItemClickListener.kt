/*
 * Forwards a drill row click with the holder's adapter position to the adapter's listener, which
 * must already be set.
 */
package app.drill.list

import android.view.View

class ItemClickListener(
    val adapter: DrillAdapter,
    val holder: DrillAdapter.DrillHolder
) : View.OnClickListener {
    override fun onClick(view: View) {
        adapter.onItemClickListener!!.onItemClick(
            view,
            holder.adapterPosition
        )
    }
}
