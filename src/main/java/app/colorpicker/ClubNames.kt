package app.colorpicker

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.form.BaseListFragment
import app.form.ItemAdapter

/**
 * BaseListFragment's, ItemAdapter's and app.media's members under the names the club screens use.
 */
fun <T> BaseListFragment<T>.setupDeleteAction(fragment: Fragment, activity: FragmentActivity?, adapter: ItemAdapter<T>, mustKeepOne: Boolean, dialogTitle: String, dialogMessage: String) =
    setupRecycler(activity, adapter, true, deleteDialogTitle = dialogTitle, deleteDialogMessage = dialogMessage)

fun <T> ItemAdapter<T>.setItems(list: List<T>) = updateItems(list.toMutableList())

fun String.contrastTextColorFromHex() = app.media.contrastTextColorFromHex(this)
