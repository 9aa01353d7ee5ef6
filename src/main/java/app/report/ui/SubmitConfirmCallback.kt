/*
 * Handles the server reply to a report submission. On success it removes the submitted source,
 * deletes the cache directory, saves ReportManager, returns to the start of the back stack and
 * logs an analytics event. On failure it shows the message. In both cases the dialog closes and
 * the confirm button is re-enabled.
 */
package app.report.ui

import android.content.Context
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import app.football.data.ApiClient
import app.football.data.ReportManager
import androidx.appcompat.app.AlertDialog
import com.google.firebase.analytics.FirebaseAnalytics
import com.qualelia.footballsession.model.ReportResult

class SubmitConfirmCallback(val fragment: SubmitConfirmFragment, val activity: FragmentActivity, val dialog: AlertDialog): ApiClient.Logger<ReportResult>() {
    override fun logWithExtraCode(success: Boolean, message: String, extra: ReportResult?, code: Int) {
        if (success) {
            ReportManager.delete(fragment.reportSource)
            ReportManager.cacheDir?.delete()
            ReportManager.save()
            activity.supportFragmentManager.let {fragmentManager ->
                fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(0).name, -1) }
            fragment.activity?.let { activity: Context ->
                val bundle: Bundle = fragment.reportSource.onCreateAnalyticsBundle()
                val testLabSetting: String? =
                    Settings.System.getString(activity.getContentResolver(), "firebase.test.lab")
                Log.d("isFirebaseTestDevice", ("true" == testLabSetting).toString())
                // The event is skipped on devices whose system setting firebase.test.lab reads
                // "true".
                if ("true" != testLabSetting) {
                    Log.d("ANALYTIC-byClick", "submit_report")
                    FirebaseAnalytics.getInstance(activity).logEvent(
                        "submit_report",
                        bundle,
                    )
                }
            }
        } else {
            Toast.makeText(fragment.context, message, Toast.LENGTH_SHORT).show()
        }
        // Runs for both outcomes, so a failed submission can be tried again.
        dialog.dismiss()
        fragment.confirmButton.isEnabled = true
    }

}
