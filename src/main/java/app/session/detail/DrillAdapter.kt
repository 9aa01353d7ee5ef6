/*
 * Subclasses the drill list adapter so each row reflects one session. Drills already in the
 * session show the added marker on a light gray background, and other drills get the light primary
 * color. Every row is also handed to PurchaseManager for lock handling. Removing a row takes the
 * drill out of both the session and this adapter's list.
 */
package app.session.detail

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import ads.consent.PurchaseManager
import app.drill.list.DrillAdapter.DrillHolder
import com.qualelia.footballsession.R
import com.qualelia.footballsession.model.Drill
import com.qualelia.footballsession.model.Programme
import com.qualelia.footballsession.model.Session

class DrillAdapter(context: Context?, var session: Session, list: List<Drill>) :
    app.drill.list.DrillAdapter(context, list) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        super.onBindViewHolder(holder, i)
        if (holder is DrillHolder) {
            val drill = items[i]

            // Membership is tested with contains, so it depends on how Drill defines equality.
            holder.addedView.visibility = if (session.drills.contains(drill)) View.VISIBLE else View.GONE
            context?.run {
                val color = getColor(if (session.drills.contains(drill)) R.color.colorLightGray else R.color.colorPrimaryLight)
                holder.itemLayout.setBackgroundColor(color)
            }


            // The lock flag is the negation of canAccessDrill. The next flag is true only when the
            // session's programme code equals ADVANCED_PROFESSIONAL_PATHWAY, and a null programme
            // gives false. onItemClickListener!! throws if no listener was assigned before
            // binding.
            PurchaseManager.bindLockedRow(context, holder.itemView, holder.lockImage,
                !PurchaseManager.canAccessDrill(drill), session.programme?.code == Programme.ADVANCED_PROFESSIONAL_PATHWAY, i, onItemClickListener!!)
        }
    }

    override fun removeItem(position: Int) {
        // The session is updated first, while items[position] still names the tapped drill. After
        // removeAt the indexes shift, so the reverse order would drop a different drill from the
        // session.
        session.drills.remove(items[position])
        items.removeAt(position)
        notifyDataSetChanged()
    }
}
