package app.media

import java.io.File

interface DownloadListener {
    /**
     * Receives the cache file once the task ends, unless its transfer broke off.
     */
    fun onDownloadComplete(file: File)
    /**
     * status -1 connecting, 1 connected, -2 downloading with percent.
     */
    fun onProgress(status: Int, total: Long)
}
