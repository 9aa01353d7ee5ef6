/*
 * Shows bookmarked drills with the same row layout and binding as DrillAdapter. It then binds the
 * locked row a second time, and this time the second flag comes from the drill's own programmes
 * rather than the active filter.
 */
package app.drill.list

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import ads.consent.PurchaseManager
import com.qualelia.footballsession.model.Drill
import com.qualelia.footballsession.model.Programme

/**
 * Adapter to display bookmarked drills.
 */
class BookmarkAdapter(context: Context?, list: MutableList<Drill>)
    : DrillAdapter(context, list) {

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        super.onBindViewHolder(holder, position)

        if (holder !is DrillHolder) return

        val drill = items[position]

        // This call runs after the parent's binding, so it takes the place of the parent's
        // filter-based flags. The second flag is true when none of the drill's programmes has the
        // community development code.
        PurchaseManager.bindLockedRow(
            context, holder.itemView, holder.lockImage,
            !PurchaseManager.canAccessDrill(drill),
            !drill.programmes_.any {
                it.code == Programme.COMMUNITY_DEVELOPMENT_PROGRAMME
            },
            position, onItemClickListener!!
        )
    }
}
