/*
 * Opens a new ProgrammeFilterFragment from the bookmark screen; requireActivity throws if the
 * fragment is detached.
 */
package app.drill.list

import android.view.View
import app.media.FragmentNavigator

class OpenProgrammeFilterListener(val fragment: BookmarkFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        FragmentNavigator.showFragment(fragment.requireActivity(), ProgrammeFilterFragment())
    }
}
