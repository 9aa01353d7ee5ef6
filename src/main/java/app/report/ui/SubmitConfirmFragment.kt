/*
 * Confirmation screen shown before a report is submitted, with its message and button set up on
 * view creation.
 */
package app.report.ui

import android.os.Bundle
import android.view.View
import app.football.data.ReportManager
import app.form.ConfirmFragment
import com.qualelia.footballsession.R
import com.qualelia.footballsession.model.ReportSource

class SubmitConfirmFragment : ConfirmFragment() {
    lateinit var reportSource: ReportSource

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Captured here so SubmitConfirmCallback deletes this exact source after success.
        // ReportManager.currentSource must already be set when the view is created.
        reportSource = ReportManager.currentSource
        this.tvMessage.text = this.getString(R.string.report_submit_confirmation)
        this.confirmButton.text = this.getString(R.string.submit)
        this.confirmButton.setOnClickListener(SubmitClickListener(this))
    }
}
