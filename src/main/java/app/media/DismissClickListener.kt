package app.media

import android.view.View
import c.b.c.f_2

/**
 * Closes the given dialog when the attached view is clicked.
 */
class DismissClickListener(private val dialog: f_2) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
