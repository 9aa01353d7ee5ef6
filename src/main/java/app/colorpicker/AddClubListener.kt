/*
 * Starts adding a club when the add button is clicked. If the list already holds more than four
 * clubs, it shows a dialog built from two string resources. Otherwise it gives ClubSelectFragment
 * a fresh Club and shows a LogoFragment in its place, with the club fragment as the step callback.
 * Nothing happens while the list has no adapter.
 */
package app.colorpicker

import android.view.View
import app.media.FragmentNavigator
import app.media.createDialog
import com.qualelia.footballsession.R
import com.qualelia.footballsession.model.Club
import com.qualelia.footballsession.view.MainActivity

class AddClubListener(private val clubsFragment: ClubSelectFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        val adapter = clubsFragment.adapter
        if (adapter != null) {
            // Show a dialog instead of adding a club if maximum number is reached.
            if (adapter.itemCount > 4) {
                // With four clubs the check fails and a fifth can be added; from five clubs on,
                // only this dialog appears.
                val title = clubsFragment.getString(R.string.maximum_entry_reached)
                val message = clubsFragment.getString(R.string.maximum_entry_reached_message)
                // The non-null assertion throws if the fragment is no longer attached to a
                // context.
                val dialog = createDialog(clubsFragment.context!!, title, message)
                dialog.show()
            } else {
                // Start adding a new club with the logo step.
                clubsFragment.selectedClub = Club()
                val logoFragment = LogoFragment()
                // The logo step reports back to ClubSelectFragment, so that fragment must be a
                // ClubPickerListener.
                logoFragment.callback = clubsFragment
                val mainActivity = clubsFragment.activity as MainActivity
                FragmentNavigator.replaceHidingFragment(mainActivity, logoFragment, clubsFragment)
            }
        }

    }
}
