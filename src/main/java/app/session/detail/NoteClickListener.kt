/*
 * A click opens the session's note in a new NoteFragment, which replaces and hides the detail
 * fragment; nothing happens when the session has no note.
 */
package app.session.detail

import android.view.View
import app.form.NoteFragment
import app.media.FragmentNavigator

internal class NoteClickListener(private val fragment: SessionDetailFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        val note = fragment.session.noteObject
        if (note != null) {
            val activity = fragment.requireActivity()
            val noteFragment = NoteFragment()
            noteFragment.note = note
            FragmentNavigator.replaceHidingFragment(activity, noteFragment, fragment)
        }
    }
}
