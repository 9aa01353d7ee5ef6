/*
 * Forwards a row click to the adapter's item click listener, which must be set before any click.
 */
package app.report.ui

import android.view.View

class PendingItemClickListener(val adapter: ReportCardAdapter,
                               val holder: ReportCardAdapter.PendingViewHolder) : View.OnClickListener {

    override fun onClick(view: View) {
        adapter.onItemClickListener!!.onItemClick(view, holder.adapterPosition)
    }
}
