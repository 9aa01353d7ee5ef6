/*
 * Web screen for the player report. It enables JavaScript, loads the page built by
 * ApiClient.buildUrl(null), and makes the action button open the submit confirmation.
 */
package app.report.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import app.football.data.ApiClient
import app.form.HelpWebFragment
import com.qualelia.footballsession.R
import com.qualelia.footballsession.view.MainActivity

open class PlayerReportFragment : HelpWebFragment() {
    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as MainActivity).toolbar.setTitle(R.string.player_report)
        // JavaScript is enabled before loadUrl so the page's scripts run on the first load.
        webView.settings.javaScriptEnabled = true
        webView.loadUrl(ApiClient.buildUrl(null))
        fab.setOnClickListener(InfoButtonClickListener(this))
    }
}
