package app.price

import android.text.Editable
import app.util.toEditable

object PriceFormatter {

    fun toEditable(text: String): Editable = text.toEditable()
}
