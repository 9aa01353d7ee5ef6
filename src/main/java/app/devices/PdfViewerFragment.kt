/*
 * Downloads the PDF named by a resource and shows it in a PDFView, with a progress dialog during
 * the wait. onViewCreated binds the views, builds the dialog and calls loadPdf. loadPdf shows the
 * dialog, ties its cancel action to the download task, and sets a listener whose completion
 * callback configures the PDFView from the cached file. It then starts the task with the
 * resource's full file string. The resource must be set before the view is created; with no
 * resource or no activity, nothing is downloaded.
 */
package app.devices

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.media.DownloadListener
import app.media.PdfDownloadTask
import app.progress.ProgressDialogHelper
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.util.FitPolicy
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.qualelia.footballsession.R
import com.qualelia.footballsession.model.Resource
import java.io.File

open class PdfViewerFragment : Fragment() {
    /**
     * Set by the caller before the fragment is shown, as ResourceListFragment does; while null,
     * loadPdf shows no dialog and starts no task.
     */
    var resource: Resource? = null
    lateinit var pdfView: PDFView
    lateinit var fab: FloatingActionButton
    /**
     * Assigned in onViewCreated; loadPdf works on the dialog passed to it, not on this field.
     */
    lateinit var progressDialog: ProgressDialogHelper

    open fun loadPdf(progressDialog: ProgressDialogHelper) {
        val localContext = activity
        if (localContext != null) {
            resource?.let { res ->
                progressDialog.dialog.show()
                val fileUri = Uri.parse(res.file)
                // The task is keyed by the last path segment, so a file string ending in
                // /docs/guide.pdf gives guide.pdf; with no segment, no task is created.
                fileUri.lastPathSegment?.let { fileName ->
                    val pdfDownloadTask = PdfDownloadTask(fileName)
                    val downloadCancelListener = DownloadCancelListener(pdfDownloadTask, progressDialog, localContext)
                    // Cancelling the dialog goes to DownloadCancelListener, which holds the task,
                    // the dialog and the activity.
                    progressDialog.dialog.setOnCancelListener(downloadCancelListener)
                    pdfDownloadTask.listener = object : DownloadListener {
                        override fun onDownloadComplete(cacheFile: File) {
                            // Runs once the file is cached; the chain configures the view and
                            // load() starts rendering.
                            pdfView.fromFile(cacheFile).apply {
                                enableSwipe(true)
                                onError(DownloadErrorListener(pdfDownloadTask, cacheFile, this@PdfViewerFragment, progressDialog))
                                // The dialog is handed to DownloadDismissListener, which runs once
                                // rendering has loaded.
                                onLoad(DownloadDismissListener(progressDialog))
                                swipeHorizontal(false)
                                enableDoubletap(true)
                                // Pages are scrolled vertically, fitted to the view width, opened
                                // at page 0 with no gap between them.
                                pageFitPolicy(FitPolicy.WIDTH)
                                defaultPage(DEFAULT_VALUE)
                                spacing(DEFAULT_VALUE)
                            }.load()
                        }

                        override fun onProgress(count: Int, totalBytes: Long) {
                            // Progress is forwarded only when count is -2 and the total is
                            // non-zero; toInt() truncates totals beyond the Int range.
                            if (count == -2 && totalBytes != 0L) {
                                progressDialog.setProgress(totalBytes.toInt())
                            }
                        }
                    }
                    // The full file string is downloaded, not just the name; !! throws if file is
                    // null.
                    pdfDownloadTask.execute(res.file!!)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.f_pdf, container, false)
    }

    /**
     * The lateinit fields are set here, before loadPdf reads pdfView; without an activity,
     * progressDialog stays uninitialised and no load starts.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        pdfView = view.findViewById(R.id.pdfView)
        fab = view.findViewById(R.id.fab)
        activity?.let {
            progressDialog = ProgressDialogHelper(it)
            loadPdf(progressDialog)
        }
    }

    companion object {
        /**
         * Used as both the first page index and the page spacing.
         */
        const val DEFAULT_VALUE = 0
    }
}
