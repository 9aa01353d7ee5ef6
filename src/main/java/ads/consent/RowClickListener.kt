/*
 * Forwards a click to the item listener with the stored row view and position, not the clicked
 * view.
 */
package ads.consent

import android.view.View
import app.form.ItemAdapter

internal class RowClickListener(val originalListener: ItemAdapter.OnItemClickListener, val rowView: View, val position: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        originalListener.onItemClick(rowView, position)
    }
}
