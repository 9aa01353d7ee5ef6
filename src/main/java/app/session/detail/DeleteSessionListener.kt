/*
 * Confirming the delete dialog removes the fragment's session through SessionManager, pops all of
 * the activity's back stack through FragmentNavigator, then dismisses the dialog.
 */
package app.session.detail

import android.content.DialogInterface
import app.football.data.SessionManager
import app.media.FragmentNavigator

class DeleteSessionListener(private val fragment: SessionDetailFragment) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        SessionManager.deleteSession(fragment.session)
        FragmentNavigator.popAllBackStack(fragment.activity?.supportFragmentManager)
        dialog.dismiss()
    }
}
