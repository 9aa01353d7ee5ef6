/*
 * Callbacks the form adapter uses to show dialogs, resolve labels and report edits.
 */
package app.form

import androidx.fragment.app.Fragment

interface FormListener {
    fun showDialog(fragment: Fragment)
    fun labelFor(indexTag: IndexTag): String?
    fun onValidityChanged(isValid: Boolean)
    fun onOptionChanged(indexTag: IndexTag)
}
