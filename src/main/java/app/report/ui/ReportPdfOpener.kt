package app.report.ui

import android.os.Handler
import android.os.Looper
import app.media.FragmentNavigator
import com.qualelia.footballsession.view.MainActivity

class ReportPdfOpener constructor(
    private val mainActivity: MainActivity,
    private val pdfFragment: PdfPreviewFragment
) : () -> Unit {

    /**
     * Shows the downloaded preview. It can be called on the download's worker thread, so the
     * fragment is shown from the main looper.
     */
    override fun invoke() {
        Handler(Looper.getMainLooper()).post {
            FragmentNavigator.showFragment(mainActivity, pdfFragment)
        }
    }
}
