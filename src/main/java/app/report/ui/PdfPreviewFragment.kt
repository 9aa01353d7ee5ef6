/*
 * Shows pdfFile in the pdfView from PdfViewerFragment as a vertically scrolling document, and
 * makes the inherited fab visible. pdfFile must be set before the view is created.
 */
package app.report.ui

import android.os.Bundle
import android.view.View
import app.devices.PdfViewerFragment
import com.github.barteksc.pdfviewer.util.FitPolicy
import java.io.File

class PdfPreviewFragment : PdfViewerFragment() {

    var pdfFile: File? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // show preview
        val configurator = pdfView.fromFile(pdfFile)
        configurator.enableSwipe(true) // allows to block changing pages using swipe
        configurator.swipeHorizontal(false)
        configurator.enableDoubletap(true)
        configurator.pageFitPolicy(FitPolicy.WIDTH)
        configurator.defaultPage(DEFAULT_PAGE)
        configurator.spacing(0)
        configurator.load()

        // The fab is made visible and its taps go to MainActivityClickListener.
        fab.visibility = View.VISIBLE
        fab.setOnClickListener(MainActivityClickListener(this))
    }

    companion object {
        const val DEFAULT_PAGE = 0
    }
}
