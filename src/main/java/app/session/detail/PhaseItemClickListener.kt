/*
 * Forwards a phase-row click to the adapter's item listener with the holder's current position;
 * the listener must already be set.
 */
package app.session.detail

import android.view.View

internal class PhaseItemClickListener(
        private val adapter: PhaseSelectFragment.PhaseAdapter,
        private val holder: PhaseSelectFragment.PhaseAdapter.PhaseViewHolder
) :
        View.OnClickListener {
    override fun onClick(view: View) {
        adapter.onItemClickListener!!.onItemClick(view, holder.adapterPosition)
    }
}
