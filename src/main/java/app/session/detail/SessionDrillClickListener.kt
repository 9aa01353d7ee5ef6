/*
 * Relays a drill-row click to the adapter's onItemClickListener with the holder's position, read
 * when the click happens; an unset listener throws.
 */
package app.session.detail

import android.view.View

internal class SessionDrillClickListener : View.OnClickListener {

    private val adapter: SessionDrillAdapter
    private val holder: SessionDrillAdapter.DrillViewHolder

    constructor(adapter: SessionDrillAdapter, holder: SessionDrillAdapter.DrillViewHolder) {
        this.adapter = adapter
        this.holder = holder
    }

    override fun onClick(view: View) {
        adapter.onItemClickListener!!.onItemClick(view, holder.adapterPosition)
    }
}
