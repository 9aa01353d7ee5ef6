/*
 * Reports a picked entry to the dialog's listener as an IndexTag holding the clicked entry's value
 * but the dialog's selectedIndex as its position.
 */
package app.form

import android.view.View
import android.widget.AdapterView

class ItemPickClickListener(
    private val owner: OptionsDialogFragment
): AdapterView.OnItemClickListener {

    override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        owner.listener?.select(IndexTag().apply {
            value = parent.getItemAtPosition(position)
            this.position = owner.selectedIndex
        })
    }

}
