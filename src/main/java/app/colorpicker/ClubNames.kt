package app.colorpicker

import app.form.ItemAdapter

/**
 * ItemAdapter's and app.media's members under the names the club screens use.
 */
fun <T> ItemAdapter<T>.setItems(list: List<T>) = updateItems(list.toMutableList())

fun String.contrastTextColorFromHex() = app.media.contrastTextColorFromHex(this)
