package app.devices

import androidx.fragment.app.FragmentActivity
import app.form.BaseListFragment
import app.form.ItemAdapter

/**
 * BaseListFragment's and ItemAdapter's members under the names the drawer screens use.
 */
val BaseListFragment<*>.tvHanging get() = hangingText

fun <T> BaseListFragment<T>.setupList(activity: FragmentActivity?, adapter: ItemAdapter<T>, isHeads: Boolean, hasFilter: Boolean) =
    setupRecycler(activity, adapter, isHeads, hasFilter)

fun <T> ItemAdapter<T>.setItems(list: List<T>) {
    items = list.toMutableList()
}
