/*
 * Passes the clicked position to the item's destination and shows it as a dialog; a null or
 * non-Fragment destination makes the cast throw.
 */
package app.form

import android.view.View
import androidx.fragment.app.Fragment

class ItemFragmentClickListener(
    private val item: FormItem,
    private val position: Int,
    private val owner: FormAdapter
): View.OnClickListener {

    override fun onClick(view: View) {
        item.destination?.onIndexSelected(position)
        owner.formListener.showDialog(item.destination as Fragment)
    }

}
