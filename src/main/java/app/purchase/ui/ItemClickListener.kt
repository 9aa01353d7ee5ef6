/*
 * Forwards row clicks to the adapter's item listener, passing the holder's position at click time.
 */
package app.purchase.ui

import android.view.View

class ItemClickListener(val owner: PurchaseAdapter, val holder: PurchaseAdapter.PurchaseViewHolder) : View.OnClickListener {

    override fun onClick(view: View?) {
        owner.onItemClickListener!!.onItemClick(view!!, holder.adapterPosition)
    }
}
