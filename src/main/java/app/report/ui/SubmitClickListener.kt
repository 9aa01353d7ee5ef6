/*
 * Handles the submit-confirm click. It disables the confirm button and marks reportSource
 * submitted. It shows a non-cancelable dialog holding only an indeterminate progress bar on a
 * transparent background. It then submits the report through ApiClient.reportRepository with a
 * SubmitConfirmCallback, which gets the fragment, context and dialog.
 */
package app.report.ui

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import app.football.data.ApiClient
import app.util.StringHelpers
import androidx.appcompat.app.AlertDialog

class SubmitClickListener constructor(
    private val fragment: SubmitConfirmFragment
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Disable Button
        fragment.confirmButton.isEnabled = false
        // Create Loading Dialog
        val context = fragment.activity
        // With no activity, nothing after disabling the button happens: the report is neither
        // marked submitted nor sent, and the button stays disabled.
        context?.let {
            fragment.reportSource.submitted = true
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            val progressBar = ProgressBar(it)
            progressBar.isIndeterminate = true
            progressBar.layoutParams = params

            val dialogLayout = LinearLayout(it)
            dialogLayout.addView(progressBar)

            val progressAlert = AlertDialog
                .Builder(it)
            progressAlert.setCancelable(false)
            progressAlert.setView(dialogLayout)
            val dialog = StringHelpers
                .createDialogWindow(progressAlert, "adb.create()", Window.FEATURE_NO_TITLE)
            // window!! throws if the created dialog has no window. The transparent background
            // leaves only the spinner visible.
            dialog.window!!
                .setBackgroundDrawable(
                    ColorDrawable(Color.TRANSPARENT)
                )
            dialog.show()
            // SUBMIT REPORT
            ApiClient.reportRepository.submitReport(
                fragment.reportSource,
                SubmitConfirmCallback(
                    fragment, it, dialog
                )
            )
        }
    }

}
