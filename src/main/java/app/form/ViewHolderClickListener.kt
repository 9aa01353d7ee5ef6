/*
 * Forwards a row click with the holder's current adapter position; throws if the adapter has no
 * onItemClickListener.
 */
package app.form

import android.view.View

class ViewHolderClickListener(
    private val owner: ItemAdapter<*>,
    private val holder: ItemAdapter<*>.ItemViewHolder
): View.OnClickListener {

    override fun onClick(view: View) {
        owner.onItemClickListener!!.onItemClick(view, holder.adapterPosition)
    }
}
