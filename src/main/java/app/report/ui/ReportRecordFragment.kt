/*
 * Shows one report record as a PDF. loadPdf downloads the record's PDF and hands the cached file
 * to the inherited pdfView, while one progress dialog is shared by the cancel listener, the error
 * callback and the page listener, so cancelling stops the task, a render error retries through
 * loadPdf, and a finished load closes the dialog. When the fragment becomes visible again it hides
 * the keyboard, sets the title and runs a download that was marked pending. Its menu forwards the
 * report to AssignPlayerFragment or fetches the report source to open a duplicate.
 */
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
import com.github.barteksc.pdfviewer.util.FitPolicy
import com.qualelia.footballsession.R
import com.qualelia.footballsession.model.ReportRecords
import com.qualelia.footballsession.model.ReportSource
import com.qualelia.footballsession.view.MainActivity
import java.io.File

class ReportRecordFragment : PdfViewerFragment() {
    var report: ReportRecords.ReportRecord? = null
    /**
     * When true at the moment the fragment is shown, onHiddenChanged runs loadPdf once and then
     * clears the flag.
     */
    var pendingDownload = false
    /**
     * Does nothing when report is null. The dialog is shown before the task starts, and the file
     * name depends only on the uuid, e.g. uuid abc gives player_report_abc.pdf.
     */
    override fun loadPdf(progressDialog: ProgressDialogHelper) {
        report?.let {
            val fileName = "player_report_${it.uuid}.pdf"
            progressDialog.dialog.show()
            val downloader = PdfDownloadTask(fileName)
            // Set before execute below, so the task has the record's updated date before the
            // download starts.
            downloader.lastModified = it.updated_date
            // Listeners are attached only when activity is non-null. The download below starts
            // either way.
            activity?.let { context ->
                val cancelListener =  PdfCancelListener(downloader, progressDialog, this)
                progressDialog.dialog.setOnCancelListener(cancelListener)
                downloader.listener = object : DownloadListener {
                    override fun onDownloadComplete(cacheFile: File) {
                        val builder = pdfView.fromFile(cacheFile)
                        builder.enableSwipe(true)
                        // Render errors go to PdfDownloadCallback, which may retry through loadPdf
                        // with this same dialog.
                        builder.onError(PdfDownloadCallback(downloader, cacheFile, this@ReportRecordFragment, progressDialog))
                        // The dialog stays open through download and rendering and is closed only
                        // once the page listener reports the load complete.
                        builder.onLoad(PdfPageListener(progressDialog))
                        builder.enableDoubletap(true)
                        builder.pageFitPolicy(FitPolicy.WIDTH)
                        builder.defaultPage(0)
                        builder.spacing(0)
                        builder.load()
                    }

                    override fun onProgress(type: Int, progress: Long) {
                        // Progress is forwarded only for type -2 with a nonzero value; any other
                        // type, or zero, leaves the dialog unchanged. The Long value is narrowed
                        // to Int.
                        if (type == -2 && progress != 0L) {
                            progressDialog.setProgress(progress.toInt())
                        }
                    }
                }
            }
            // Runs even when activity is null; in that case no listener was attached above, so the
            // downloaded file is not handed to the view.
            downloader.execute(ApiClient.buildUrl(it.report_link_pdf))
        }
    }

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
                var currentFocusedView = activity.currentFocus
                if (null == currentFocusedView) {
                    currentFocusedView = View(activity)
                }
                val inputMethodManager = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(currentFocusedView.windowToken, 0)
            }
            activity?.setTitle(R.string.player_report)
            // Cleared after loadPdf so a pending download runs only once per reveal.
            if (pendingDownload) {
                loadPdf(progressDialog)
                pendingDownload = false
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Passes this record and this fragment to AssignPlayerFragment before opening it
            // through FragmentNavigator.replaceHidingFragment.
            R.id.i_email -> {
                val fragment = AssignPlayerFragment()
                fragment.reportRecord = report
                fragment.listFragment = this
                activity?.let { FragmentNavigator.replaceHidingFragment(it, fragment, this) }
                return true
            }
            R.id.i_clone -> {
                // With no record or no source_url nothing is fetched, yet the item is still
                // reported as handled. The fetch result arrives in logWithExtra.
                report?.source_url?.let { s ->
                    ApiClient.reportRepository.fetchReportSource(s, object : ApiClient.Logger<ReportSource>() {
                        override fun logWithExtra(success: Boolean, message: String, extra: ReportSource?) {
                            // A null extra skips navigation even on success.
                            val source = extra
                            if (success) {
                                activity?.let {
                                    source?.let { s ->
                                        ReportManager.currentSource = s
                                        // currentSource is set before the type check, so it
                                        // changes even when a missing reportType or denied access
                                        // stops the navigation.
                                        s.reportType?.let { type ->
                                            if (PurchaseManager.instance.canAccessReport(type)) {
                                                FragmentNavigator.replaceHidingFragment(it, DuplicateReportFragment(), this@ReportRecordFragment)
                                            } else {
                                                // Without access to the report type, shows the
                                                // purchase dialog for the product id passed here
                                                // instead of opening DuplicateReportFragment.
                                                PurchaseManager.instance.showPurchaseDialog(requireActivity(), "subs_optimum_yearly")
                                            }
                                        }
                                    }
                                }
                            } else {
                                // On failure, shows the fetch's message as a short toast.
                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                            }
                        }
                    })
                }
                return true
            }
        }
        // Other items return false so they can be handled elsewhere.
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Enables this fragment's options menu so onCreateOptionsMenu and onOptionsItemSelected
        // are called.
        setHasOptionsMenu(true)
    }

    companion object {
        const val REQUEST_CODE = 0
    }
}
