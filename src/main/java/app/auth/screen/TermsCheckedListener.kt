/*
 * Keeps the agreement dialog's positive button in step with the terms checkbox: enabled in the
 * primary dark color when checked, disabled in light gray when not. This matches the starting
 * state that PolicyLinkClickListener sets.
 */
package app.auth.screen

import android.widget.CompoundButton
import androidx.appcompat.app.AlertDialog
import com.qualelia.footballsession.R

class TermsCheckedListener(
    private val dialog: AlertDialog,
    private val owner: TermsFragment
) : CompoundButton.OnCheckedChangeListener {

    // The positive button is only enabled while the terms box is checked
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = isChecked
        // With no context, only the enabled state changes and the color stays as it was.
        val r = owner.context?.resources
        if (r != null) {
            if (isChecked) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    .setTextColor(r.getColor(R.color.colorPrimaryDark, null))
            } else {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    .setTextColor(r.getColor(R.color.colorLightGray, null))
            }
        }
    }

}
