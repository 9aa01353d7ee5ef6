package app.media

import android.os.AsyncTask
import android.util.Log
import com.qualelia.footballsession.view.App
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Date

/**
 * Downloads the URL into a cache file named filename. It skips the transfer when the cached copy
 * is at least as new as the reference date, unless forceDownload is set.
 */
class PdfDownloadTask(
    val filename: String
) : AsyncTask<String, Any?, Any?>() {
    var listener: DownloadListener? = null
    var forceDownload = false
    private val cacheDir: File?
    var lastModified: Date? = null
    private val outputFile: File
    override fun doInBackground(vararg f_url: String): Any? {
        val urlText = f_url[0] // the first parameter is the URL of the document
        // Status codes sent to the listener: -1 before connecting, 1 once connected, -2 while
        // downloading.
        listener?.onProgress(-1, 0)

        val url = URL(urlText)
        val urlConnection = url.openConnection() as HttpURLConnection
        // Offline or refused: nothing is downloaded and no completion is reported.
        try { urlConnection.connect() } catch (e: IOException) { e.printStackTrace(); return null }
        listener?.onProgress(1, 100)

        // this will be useful to display download percentage
        // might be -1: server did not report the length
        val fileLength = urlConnection.contentLength

        // An explicit lastModified overrides the server header. If the header is absent the
        // current time is used, so an older cached file is downloaded again.
        val refDate: Date = lastModified
            ?: Date(urlConnection.getHeaderFieldDate("Last-Modified", System.currentTimeMillis()))
        if (forceDownload || !isUpToDate(refDate)) {
            listener?.onProgress(-2, 0)

            // download the file
            val input = try { urlConnection.inputStream } catch (e: IOException) { e.printStackTrace(); urlConnection.disconnect(); return null }
            val inputBuffer = BufferedInputStream(input, 8 * 1024)
            val output = FileOutputStream(outputFile)
            var total: Long = 0
            try {
                val buffer = ByteArray(1024)
                var bytesRead = inputBuffer.read(buffer)
                while (bytesRead != -1) {
                    Log.d("PDF-DOWNLOAD", "Writing... " + total / 1024 + " of " + fileLength / 1024 + " kb")
                    total += bytesRead.toLong()
                    output.write(buffer, 0, bytesRead)
                    bytesRead = inputBuffer.read(buffer)
                    // Percent complete, e.g. 524288 of 1048576 bytes gives 50; none without a length.
                    if (fileLength > 0) listener?.onProgress(-2, total * 100 / fileLength)
                }
            } catch (e: Exception) {
                // A broken transfer is not reported as complete, and its partial file is removed.
                e.printStackTrace()
                urlConnection.disconnect()
                outputFile.delete()
                return null
            } finally {
                output.flush()
                output.close()
                inputBuffer.close()
                input.close()
            }
        }
        urlConnection.disconnect()
        // Fires with outputFile whether it was freshly downloaded or already up to date.
        listener?.onDownloadComplete(outputFile)
        return "";
    }

    private fun isUpToDate(refDate: Date): Boolean {
        val files = cacheDir?.listFiles(FileNameFilter(this))
        // Without a matching cached file, the file counts as stale and is downloaded.
        return if (files != null && files.size > 0) {
            val file = files[0]
            file.lastModified() >= refDate.getTime()
        } else {
            false // cached file not found
        }
    }

    init {
        cacheDir = App.appContext?.getCacheDir()
        outputFile = File(App.appContext?.getCacheDir(), filename)
    }
}
