/*
 * Forwards a row click to the adapter's item listener with the holder's current position, and does
 * nothing when no listener is set.
 */
package app.report.ui

import android.view.View
import app.report.ui.ReportAdapter.ReportViewHolder

class ReportItemClickListener(private val owner: ReportAdapter, private val holder: ReportViewHolder): View.OnClickListener {
    override fun onClick(view: View) {
        owner.onItemClickListener?.onItemClick(view, holder.adapterPosition)
    }
}
