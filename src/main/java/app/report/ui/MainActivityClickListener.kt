/*
 * Responds to a click by having FragmentNavigator show a new SubmitConfirmFragment in the preview
 * fragment's activity.
 */
package app.report.ui

import android.view.View
import app.media.FragmentNavigator
import com.qualelia.footballsession.view.MainActivity

class MainActivityClickListener(private val fragment: PdfPreviewFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The fragment must be attached to a MainActivity here, or the cast fails.
        FragmentNavigator.showFragment(fragment.activity as MainActivity, SubmitConfirmFragment())
    }
}
