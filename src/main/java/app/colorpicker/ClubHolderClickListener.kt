/*
 * Forwards a row click with the holder's current position to the adapter listener, which must be
 * set.
 */
package app.colorpicker

import android.view.View

class ClubHolderClickListener(
    private val clubAdapter: ClubAdapter,
    private val clubHolder: ClubAdapter.ClubViewHolder
) : View.OnClickListener {
    override fun onClick(view: View) {
        clubAdapter.onItemClickListener!!.onItemClick(view, clubHolder.adapterPosition)
    }
}
