/*
 * Writes a report-progress message with the percent into the owner's progressText, chosen by a
 * state code.
 */
package app.report.ui

import android.view.View

class ProgressTextUpdater(private val state: Int, private val owner: ReportSummaryFragment, private val percent:Long) : Runnable{
    override fun run() {
        // -1 and -2 are the in-progress stages. Only 2 swaps the small spinner for the done icon.
        // Any other code leaves the views unchanged.
        when (state){
            -1 -> owner.progressText.text = "Generating report... $percent%"
            -2 -> {
                owner.progressText.text = "Preparing report for preview... $percent%";
            }
            1 -> {
                owner.progressText.text = "Report generated... $percent%"
            }
            2 -> {
                owner.progressBarSmall.visibility = View.GONE
                owner.doneIcon.visibility = View.VISIBLE
                owner.progressText.text = "Report ready for preview. $percent%"
            }
        }
    }

}
