/*
 * Passes a status row click to the adapter's item listener with the holder's position. The
 * listener must already be assigned.
 */
package app.report.ui

import android.view.View
import app.report.ui.ReportStatusAdapter.StatusViewHolder

class StatusViewHolderClickListener(private val owner: ReportStatusAdapter, private val holder: StatusViewHolder): View.OnClickListener {
    override fun onClick(view: View) {
        owner.onItemClickListener!!.onItemClick(view, holder.adapterPosition)
    }
}
