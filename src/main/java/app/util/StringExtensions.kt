package app.util

import android.text.Editable
import java.util.Locale

/**
 * Capitalises the first letter of each word and keeps the rest: "john mcDonald" gives "John McDonald".
 */
fun String.capitalized(): String =
    split(" ").joinToString(" ") { word -> word.replaceFirstChar { it.titlecase(Locale.getDefault()) } }

/**
 * Wraps the text in a new Editable, for EditText.setText and EditText.text.
 */
fun String.toEditable(): Editable = Editable.Factory.getInstance().newEditable(this)
