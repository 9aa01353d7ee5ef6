/*
 * Forwards a row tap to the adapter's item listener with the holder's adapter position; it throws
 * if no listener has been set.
 */
package app.report.ui

import android.view.View

class ReportTypeItemClickListener(val adapter: ReportTypeAdapter, val holder: ReportTypeAdapter.ReportTypeViewHolder) : View.OnClickListener {
    override fun onClick(v: View) {
        adapter.onItemClickListener!!.onItemClick(v, holder.adapterPosition)
    }
}
