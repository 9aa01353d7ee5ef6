// Stand-in for AndroidPdfViewer 3.x FitPolicy.
package com.github.barteksc.pdfviewer.util

enum class FitPolicy {
    WIDTH, HEIGHT, BOTH
}
