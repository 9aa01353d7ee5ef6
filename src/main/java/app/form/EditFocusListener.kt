/*
 * On losing focus, sets the holder's field text to the item's stored value; the holder must be a
 * FormAdapter.FieldViewHolder or the cast throws.
 */
package app.form

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.util.toEditable

class EditFocusListener(private val holder: RecyclerView.ViewHolder, private val item: FormItem): View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if(!hasFocus) (holder as FormAdapter.FieldViewHolder).field.setText(item.field?.let { it.toEditable() })
    }
}
