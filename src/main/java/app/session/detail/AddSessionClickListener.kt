package app.session.detail

import android.view.View
import androidx.fragment.app.FragmentActivity
import app.media.FragmentNavigator

/**
 * Starts a new session: the programme picker comes first.
 */
internal class AddSessionClickListener(private val activity: FragmentActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        FragmentNavigator.showFragment(activity, ProgrammePickerFragment())
    }
}
