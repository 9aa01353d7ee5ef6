/*
 * Supplies empty beforeTextChanged and afterTextChanged, so subclasses implement only
 * onTextChanged.
 */
package app.progress

import android.text.Editable
import android.text.TextWatcher

abstract class EmptyTextWatcher : TextWatcher {

    override fun beforeTextChanged(s: CharSequence, i: Int, i1: Int, i2: Int) {}

    override fun afterTextChanged(s: Editable) {}
}
