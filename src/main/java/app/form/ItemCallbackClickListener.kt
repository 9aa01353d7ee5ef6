/*
 * On click, points the item's image picker at a PhotoLoadCallback for this adapter and holder,
 * then launches it; an item without a picker does nothing.
 */
package app.form

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ItemCallbackClickListener(
    private val item: FormItem,
    private val adapter: FormAdapter,
    private val holder: RecyclerView.ViewHolder
): View.OnClickListener {

    override fun onClick(view: View) {
        item.imagePicker?.let {
            it.callback = PhotoLoadCallback(adapter, holder)
        }
        item.imagePicker?.launchImagePicker()
    }

}
