package app.devices

import app.form.BaseListFragment
import app.form.ItemAdapter

/**
 * BaseListFragment's and ItemAdapter's members under the names the drawer screens use.
 */
val BaseListFragment<*>.tvHanging get() = hangingText

fun <T> ItemAdapter<T>.setItems(list: List<T>) {
    items = list.toMutableList()
}
