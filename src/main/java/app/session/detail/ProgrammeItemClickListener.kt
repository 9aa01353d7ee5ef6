/*
 * Passes a programme-row click to the adapter's item listener with the holder's position; that
 * listener must be set.
 */
package app.session.detail

import android.view.View

internal class ProgrammeItemClickListener(private val adapter: ProgrammeAdapter, private val holder: ProgrammeAdapter.ProgrammeViewHolder) :
        View.OnClickListener {
    override fun onClick(view: View) {
        adapter.onItemClickListener!!.onItemClick(view, holder.adapterPosition)
    }
}
