/*
 * Shows a player report in the inherited webView in place of a PDF view, loading the URL built
 * from a null path both when the view is created and each time the fragment becomes visible again.
 * Becoming visible also hides the soft keyboard and sets the title. Its menu opens
 * AssignPlayerFragment without a record.
 */
package app.report.ui

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import app.football.data.ApiClient
import app.media.FragmentNavigator
import com.qualelia.footballsession.R
import com.qualelia.footballsession.view.MainActivity

class WebReportFragment : PlayerReportFragment() {
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.report_result_menu, menu)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            // Casts the host to MainActivity, which throws if the fragment is detached or hosted
            // by another activity.
            val activity = activity as MainActivity
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            if (imm?.isActive == true) {
                // Hides the keyboard only while an input method is active; with no focused view, a
                // new View's window token is used.
                val currentFocus = activity.currentFocus ?: View(activity)
                val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(currentFocus.windowToken, 0)
            }
            activity.setTitle(R.string.player_report)
            // Reloads the page on each reveal, not only the first time it is shown.
            webView.loadUrl(ApiClient.buildUrl(null))
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.i_email -> {
                val assignPlayerFragment = AssignPlayerFragment()
                // No record is passed here, unlike in ReportRecordFragment.
                assignPlayerFragment.reportRecord = null
                activity?.let { FragmentNavigator.replaceHidingFragment(it, assignPlayerFragment, this) }
                return true
            }
            R.id.i_clone -> {
            }
            else -> {
                return false
            }
        }
        // Both menu items handled above reach this return and are reported as handled.
        return true
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The options menu is enabled only if the fragment is attached to its activity at this
        // point.
        setHasOptionsMenu(isAdded)
        val activity = activity as MainActivity
        // Shows the review title on the toolbar at creation; onHiddenChanged later sets the player
        // report title through setTitle.
        activity.toolbar.setTitle(R.string.review_player_report)
        // Hides the layout's pdfView when one is found; the ?. skips a layout that has none.
        view.findViewById<View>(R.id.pdfView)?.visibility = View.GONE
        webView.loadUrl(ApiClient.buildUrl(null))
    }
}
