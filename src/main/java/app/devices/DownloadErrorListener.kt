/*
 * Handles a PDF viewer load error by deleting the cached file and asking PdfViewerFragment to call
 * loadPdf again with the same progress dialog. Errors that arrive after the download task was
 * cancelled are ignored, so a user's cancel does not start another load.
 */
package app.devices

import app.media.PdfDownloadTask
import app.progress.ProgressDialogHelper
import com.github.barteksc.pdfviewer.listener.OnErrorListener
import java.io.File

class DownloadErrorListener : OnErrorListener {

    private val downloader: PdfDownloadTask
    private val cacheFile: File
    private val fragment: PdfViewerFragment
    private val progressDialog: ProgressDialogHelper

    constructor(
        downloader: PdfDownloadTask,
        cacheFile: File,
        fragment: PdfViewerFragment,
        progressDialog: ProgressDialogHelper
    ) {
        this.downloader = downloader
        this.cacheFile = cacheFile
        this.fragment = fragment
        this.progressDialog = progressDialog
    }

    override fun onError(throwable: Throwable) {
        if (!downloader.isCancelled) {
            // The boolean result of delete is ignored.
            cacheFile.delete()
            fragment.loadPdf(progressDialog)
        }
    }
}
