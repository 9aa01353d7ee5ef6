/*
 * Click handler that opens the submit confirmation screen, using the given fragment's host
 * activity as the MainActivity to navigate in.
 */
package app.report.ui

import android.view.View
import com.qualelia.footballsession.view.MainActivity
import app.media.FragmentNavigator

class InfoButtonClickListener(val fragment: PlayerReportFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        FragmentNavigator.showFragment(fragment.activity as MainActivity, SubmitConfirmFragment())
    }
}
