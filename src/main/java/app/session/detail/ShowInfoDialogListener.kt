package app.session.detail

import android.view.View
import androidx.fragment.app.FragmentActivity
import app.media.FragmentNavigator

internal class ShowInfoDialogListener(private val activity: FragmentActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        // A new ProgrammeDescriptionsFragment is made on each click, so it keeps no earlier state.
        FragmentNavigator.showFragment(activity, ProgrammeDescriptionsFragment())
    }
}
