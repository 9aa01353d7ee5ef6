package app.report.ui

import app.football.data.ApiClient
import app.football.data.ReportManager
import com.qualelia.footballsession.model.ReportResult

/**
 * Runs once the report results have been
 * returned and records the result
 * of the request bound to fragment instance
 */
class ReportSubmitCallback constructor(
    private val fragment: ReportSummaryFragment
) : ApiClient.Logger<ReportResult>() {
    // Run On Request Completion
    override fun logWithExtraCode(
        success: Boolean,
        message: String,
        extra: ReportResult?,
        code: Int
    ) {
        // On success, a null result stores a null uuid and is still passed to showReport.
        val result = extra
        // Store Result (Success / Error)
        fragment.reportReady = true
        fragment.reportSucceeded = success
        if (success) {
            // Assign Report Result UUID
            fragment.reportSource.result_uuid = result?.uuid
            // Persist Result
            ReportManager.save()
            // Record Report Result
            fragment.reportResult = result
            // Render Fragment if resumable
            if (fragment.resumed) {
                fragment.showReport(result)
            }
        } else {
            // The message is kept for later display. After the branch, clearing the submitted date
            // lets the report be sent again.
            fragment.errorMessage = message
            when (code) {
                // A 401 is treated as the report limit being reached, so a subscribe dialog is
                // offered instead of a connection error.
                401 -> {
                    fragment.limitReached = true
                    if (fragment.resumed) {
                        fragment.activity?.supportFragmentManager?.popBackStack()
                        fragment.showSubscribeDialog(
                            fragment.errorMessage
                        )
                    }
                }
                else -> {
                    if (fragment.resumed) {
                        fragment.activity?.supportFragmentManager?.popBackStack()
                        fragment.showConnectionError(
                            fragment.errorMessage
                        )
                    }
                }
            }
            // Reset Submission
            fragment.reportSource.submittedDate = null
        }
    }
}
