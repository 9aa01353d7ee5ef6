// Stand-in for AndroidPdfViewer 3.x PDFView (com.github.barteksc.pdfviewer): the real one renders pages
// through pdfium, a native library that cannot load on the JVM. This stand-in opens the file, counts its
// pages by reading the PDF (page objects, also inside compressed object streams), reports the count
// through onLoad or a failure through onError (missing file, no "%PDF" header, no pages), and draws
// each page as a plain white sheet. Callbacks arrive on the main looper, as from the real view.
package com.github.barteksc.pdfviewer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import com.github.barteksc.pdfviewer.listener.OnErrorListener
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import com.github.barteksc.pdfviewer.util.FitPolicy
import java.io.File
import java.io.IOException
import java.util.zip.Inflater

class PDFView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    var pageCount = 0
        private set

    var currentPage = 0
        private set

    private var pageFitPolicy = FitPolicy.WIDTH
    private var spacingPx = 0
    private val pagePaint = Paint().apply { color = Color.WHITE }

    init {
        setBackgroundColor(Color.LTGRAY)
    }

    fun fromFile(file: File?): Configurator = Configurator(file)

    inner class Configurator internal constructor(private val file: File?) {
        private var enableSwipe = true
        private var enableDoubletap = true
        private var swipeHorizontal = false
        private var onLoadCompleteListener: OnLoadCompleteListener? = null
        private var onErrorListener: OnErrorListener? = null
        private var defaultPage = 0
        private var spacing = 0
        private var pageFitPolicy = FitPolicy.WIDTH

        fun enableSwipe(enableSwipe: Boolean): Configurator = apply { this.enableSwipe = enableSwipe }

        fun enableDoubletap(enableDoubletap: Boolean): Configurator = apply { this.enableDoubletap = enableDoubletap }

        fun swipeHorizontal(swipeHorizontal: Boolean): Configurator = apply { this.swipeHorizontal = swipeHorizontal }

        fun onLoad(onLoadCompleteListener: OnLoadCompleteListener?): Configurator = apply { this.onLoadCompleteListener = onLoadCompleteListener }

        fun onError(onErrorListener: OnErrorListener?): Configurator = apply { this.onErrorListener = onErrorListener }

        fun defaultPage(defaultPage: Int): Configurator = apply { this.defaultPage = defaultPage }

        fun spacing(spacing: Int): Configurator = apply { this.spacing = spacing }

        fun pageFitPolicy(pageFitPolicy: FitPolicy): Configurator = apply { this.pageFitPolicy = pageFitPolicy }

        fun load() {
            val pages: Int
            try {
                pages = countPages(file ?: throw IOException("No file to open"))
            } catch (t: Throwable) {
                post { onErrorListener?.onError(t) }
                return
            }
            post {
                pageCount = pages
                currentPage = defaultPage.coerceIn(0, pages - 1)
                this@PDFView.pageFitPolicy = pageFitPolicy
                spacingPx = (spacing * resources.displayMetrics.density).toInt()
                onLoadCompleteListener?.loadComplete(pages)
                invalidate()
            }
        }

        private fun post(action: () -> Unit) {
            Handler(Looper.getMainLooper()).post(action)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (pageCount == 0 || width == 0 || height == 0) return
        // A4 sheets fitted to the width or the height, stacked from the current page down.
        val a4 = 297f / 210f
        val pageWidth = if (pageFitPolicy == FitPolicy.HEIGHT) height / a4 else width.toFloat()
        val pageHeight = pageWidth * a4
        val left = (width - pageWidth) / 2
        var top = 0f
        var page = currentPage
        while (page < pageCount && top < height) {
            canvas.drawRect(left, top, left + pageWidth, top + pageHeight, pagePaint)
            top += pageHeight + spacingPx
            page++
        }
    }

    companion object {
        private val PAGE_OBJECT = Regex("/Type\\s*/Page\\b")

        /** Counts the page objects of a PDF, also those inside Flate-compressed object streams. */
        private fun countPages(file: File): Int {
            val bytes = file.readBytes()
            val text = String(bytes, Charsets.ISO_8859_1)
            if (!text.startsWith("%PDF")) throw IOException("File is not a PDF: ${file.name}")
            var pages = PAGE_OBJECT.findAll(text).count()
            var start = if (pages == 0) text.indexOf("stream") else -1
            while (start >= 0) {
                var dataStart = start + "stream".length
                if (text.startsWith("\r\n", dataStart)) dataStart += 2 else if (text.startsWith("\n", dataStart)) dataStart++
                val end = text.indexOf("endstream", dataStart)
                if (end < 0) break
                if (!text.startsWith("end", start - 3)) {
                    pages += PAGE_OBJECT.findAll(inflate(bytes, dataStart, end - dataStart)).count()
                }
                start = text.indexOf("stream", end + "endstream".length)
            }
            if (pages == 0) throw IOException("No pages in PDF: ${file.name}")
            return pages
        }

        private fun inflate(bytes: ByteArray, offset: Int, length: Int): String {
            val inflater = Inflater()
            inflater.setInput(bytes, offset, length)
            val out = java.io.ByteArrayOutputStream()
            val buffer = ByteArray(8192)
            try {
                while (!inflater.finished()) {
                    val n = inflater.inflate(buffer)
                    if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) break
                    out.write(buffer, 0, n)
                }
            } catch (e: java.util.zip.DataFormatException) {
                // not a Flate stream (an image or other data): no page objects in it
            } finally {
                inflater.end()
            }
            return String(out.toByteArray(), Charsets.ISO_8859_1)
        }
    }
}
