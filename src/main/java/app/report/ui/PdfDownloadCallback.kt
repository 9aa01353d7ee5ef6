/*
 * On a PDF render error, unless the download task was cancelled, deletes the cached file and asks
 * the fragment to download and load the PDF again.
 */
package app.report.ui

import app.media.PdfDownloadTask
import com.github.barteksc.pdfviewer.listener.OnErrorListener
import app.progress.ProgressDialogHelper
import java.io.File

internal class PdfDownloadCallback(val downloader: PdfDownloadTask,
                          val cacheFile: File,
                          val fragment: ReportRecordFragment,
                          val progressDialog: ProgressDialogHelper) : OnErrorListener {

    override fun onError(t: Throwable) {
        if (!downloader.isCancelled) {
            //noinspection ResultOfMethodCallIgnored
            cacheFile.delete()
            fragment.loadPdf(progressDialog)
        }
    }
}
