package app.report.ui

import android.view.View
import app.report.ui.ReportAdapter.ReportViewHolder

class ReportLongPressListener(private val owner: ReportAdapter, private val holder: ReportViewHolder): View.OnLongClickListener {
    /**
     * Returning true marks the event handled, so no click fires after the long press.
     */
    override fun onLongClick(view: View?): Boolean {
        // Long presses are consumed without any further action.
        return true
    }
}
