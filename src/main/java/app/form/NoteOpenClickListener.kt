/*
 * Opens the item's note in a NoteFragment dialog; an item without a note makes the assertion
 * throw.
 */
package app.form

import android.view.View

class NoteOpenClickListener(
    private val owner: FormAdapter,
    private val item: FormItem
): View.OnClickListener {

    override fun onClick(view: View) {
        owner.formListener.showDialog(NoteFragment.create(item.note!!))
    }

}
