package app.report.ui

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import app.devices.PdfViewerFragment
import app.football.data.ApiClient
import app.football.data.ReportManager
import app.media.DownloadListener
import app.media.FragmentNavigator
import app.media.PdfDownloadTask
import app.progress.ProgressDialogHelper
import ads.consent.PurchaseManager
import com.qualelia.footballsession.R
import com.qualelia.footballsession.model.ReportRecords
import com.qualelia.footballsession.model.ReportSource
import com.qualelia.footballsession.view.MainActivity
import java.io.File

class ReportDetailFragment2 : PdfViewerFragment() {
    var report: ReportRecords.ReportRecord? = null
    var pendingDownload = false
    /**
     * Does nothing when report is null. Otherwise it shows the dialog, downloads the PDF and
     * renders it.
     */
    override fun loadPdf(progressDialog: ProgressDialogHelper) {
        report?.let {
            // The cache name is per report. For example, uuid "abc" gives "player_report_abc.pdf".
            val fileName = "player_report_${it.uuid}.pdf"
            progressDialog.dialog.show()
            val downloader = PdfDownloadTask(fileName)
            downloader.lastModified = it.updated_date
            // Listeners are attached only when v() is non-null. The download below starts either
            // way.
            v()?.let { context ->
                val cancelListener =  PdfCancelListener(downloader, progressDialog, this)
                // Cancelling the dialog cancels the download and leaves the screen, through
                // PdfCancelListener.
                progressDialog.dialog.setOnCancelListener(cancelListener)
                downloader.listener = object : DownloadListener {
                    override fun onDownloadComplete(cacheFile: File) {
                        // The cached file goes to the PDF view. Render errors go to
                        // PdfDownloadCallback, and PdfPageListener closes the dialog.
                        val builder = pdfView.l(cacheFile)
                        builder.b = true
                        builder.e = PdfDownloadCallback(downloader, cacheFile, this@ReportDetailFragment2, progressDialog)
                        builder.d_4 = PdfPageListener(progressDialog)
                        builder.c = true
                        builder.k = d.b.a.a.m.a.WIDTH
                        builder.g = 0
                        builder.j = 0
                        builder.a()
                    }

                    override fun onProgress(type: Int, progress: Long) {
                        // Only type -2 events with a non-zero value update the dialog. The Long is
                        // narrowed to Int.
                        if (type == -2 && progress != 0L) {
                            progressDialog.progress = progress.toInt()
                        }
                    }
                }
            }
            downloader.execute(ApiClient.buildUrl(it.report_link_pdf))
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.report_result_menu, menu)
    }

    /**
     * When shown again, this hides the keyboard, resets the title and runs any load deferred
     * through pendingDownload.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            val activity = v() as MainActivity
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            if (imm?.isActive == true) {
                var currentFocusedView = activity.currentFocus
                if (null == currentFocusedView) {
                    // With nothing focused, a new View is created so hideSoftInputFromWindow still
                    // has a view to take a token from.
                    currentFocusedView = View(activity)
                }
                val inputMethodManager = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(currentFocusedView.windowToken, 0)
            }
            v()?.setTitle(R.string.player_report)
            // The flag is cleared after loadPdf, so each time it is set yields one load.
            if (pendingDownload) {
                loadPdf(progressDialog)
                pendingDownload = false
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.i_email -> {
                val fragment = AssignPlayerFragment()
                fragment.reportRecord = report
                fragment.listFragment = this
                // Opens AssignPlayerFragment with the current report and this fragment as its
                // listFragment.
                v()?.let { FragmentNavigator.getInstance().replaceHidingFragment(it, fragment, this) }
                return true
            }
            R.id.i_clone -> {
                // Without a source_url nothing happens, but the item still counts as handled.
                report?.source_url?.let { s ->
                    ApiClient.authService.a(s, object : ApiClient.Logger {
                        override fun logWithExtra(success: Boolean, message: String, extra: Any?) {
                            // The extra is cast to ReportSource. A null extra skips navigation
                            // even on success.
                            val source = extra as ReportSource?
                            if (success) {
                                v()?.let {
                                    source?.let { s ->
                                        ReportManager.getInstance().currentSource = s
                                        s.reportType?.let { type ->
                                            if (PurchaseManager.instance.canAccessReport(type)) {
                                                FragmentNavigator.getInstance().replaceFragment(it, DuplicateReportFragment())
                                            } else {
                                                PurchaseManager.instance.showPurchaseDialog(F0(), "subs_optimum_yearly")
                                            }
                                        }
                                    }
                                }
                            } else {
                                Toast.makeText(y(), message, Toast.LENGTH_SHORT).show()
                            }
                        }
                    })
                }
                return true
            }
        }
        // Unhandled items return false so other handlers can process them.
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        O0(true)
    }

    companion object {
        const val REQUEST_CODE = 0
    }
}
