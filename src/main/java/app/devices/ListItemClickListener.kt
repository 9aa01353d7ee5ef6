/*
 * Forwards a row click, for any ItemAdapter type, to the adapter's item click listener. The
 * listener must be set before the first click, or the non-null assertion throws.
 */
package app.devices

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.form.ItemAdapter

class ListItemClickListener : View.OnClickListener {

    private val holder: RecyclerView.ViewHolder
    private val adapter: ItemAdapter<*>

    constructor(adapter: ItemAdapter<*>, holder: RecyclerView.ViewHolder) {
        this.adapter = adapter
        this.holder = holder
    }

    /**
     * The position is read at click time, so it follows moved rows. During layout changes it can
     * be RecyclerView.NO_POSITION (-1).
     */
    override fun onClick(view: View) {
        adapter.onItemClickListener!!.onItemClick(view, holder.adapterPosition)
    }
}
