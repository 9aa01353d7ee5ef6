/*
 * Click handler for the note screen's back action: hides the soft keyboard when the input method
 * is active, then runs the activity's back handling. Nothing happens once the fragment has no
 * activity.
 */
package app.form

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

class HideKeyboardClickListener(
    private val owner: NoteFragment
) : View.OnClickListener {

    override fun onClick(view: View) {
        val activity = owner.activity
        if(activity != null) {
            // Hide the soft keyboard before going back
            val inputManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            inputManager?.takeIf { it.isActive }?.let {
                // A throwaway View stands in when nothing has focus, so the call below always gets
                // a view.
                val currentFocusedView: View = (activity.currentFocus ?: View(activity))
                val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(currentFocusedView.windowToken, 0)
            }
            activity.onBackPressed()
        }
    }

}
