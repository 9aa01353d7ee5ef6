// Stand-in for AndroidPdfViewer 3.x (com.github.barteksc.pdfviewer) listener interfaces
// OnLoadCompleteListener and OnErrorListener.
package com.github.barteksc.pdfviewer.listener

fun interface OnLoadCompleteListener {
    fun loadComplete(nbPages: Int)
}

fun interface OnErrorListener {
    fun onError(t: Throwable)
}
