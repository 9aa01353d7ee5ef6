/*
 * Flattens a session's drills into a list of phase header rows (type 0, with the Phase in obj) and
 * drill rows (type 1, with the Drill in obj2), using FootballManager.groupDrillsByPhase. The list
 * is rebuilt from the session on construction and after each removal, so session.drills stays the
 * source of truth. Drill rows show theme names, the drill's corner tags, a Picasso-loaded diagram
 * and a lock state from PurchaseManager.bindLockedRow. Each holder gets its click handler once,
 * through SessionDrillClickListener.
 */
package app.session.detail

import android.content.Context
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import ads.consent.PurchaseManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.football.data.ApiClient
import app.football.data.FootballManager
import app.form.ItemAdapter
import app.progress.FourCornerTagFactory
import com.google.android.flexbox.FlexboxLayout
import com.qualelia.footballsession.R
import com.qualelia.footballsession.model.Drill
import com.qualelia.footballsession.model.ListItem
import com.qualelia.footballsession.model.Phase
import com.qualelia.footballsession.model.Programme
import com.qualelia.footballsession.model.Session
import com.squareup.picasso.Picasso

class SessionDrillAdapter(context : Context?, private val session: Session) : ItemAdapter<ListItem<Phase, Drill>>(context) {

    init {
        updateItems(FootballManager.groupDrillsByPhase(session).toMutableList())
    }
    /**
     * Type 0 is a phase header and 1 is a drill; onCreateViewHolder treats any other value as a
     * drill.
     */
    override fun getItemViewType(position: Int): Int = items[position].type

    override fun removeItem(position: Int) {
        // A phase header has no drill: SwipeDeleteCallback lets every row be swiped, so it is only redrawn.
        if (items[position].type == 0) return notifyDataSetChanged()
        // Removal edits the session itself, then regroups, so headers follow whatever grouping the
        // remaining drills produce.
        session.drills.remove(items[position].obj2 as Drill)
        updateItems(FootballManager.groupDrillsByPhase(session).toMutableList())
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // Both the holder class and the item type are checked, so a mismatched pair leaves the row
        // unbound instead of failing a cast.
        if(holder is HeaderViewHolder && items[position].type == 0){
            val header = item.obj as Phase
            holder.titleView.text = header.title
        }
        if(holder is DrillViewHolder && items[position].type == 1) {
            val drill = item.obj2 as Drill
            // The drill's theme indexes look up names in FootballManager's tables, and the two
            // names share one text view on separate lines, e.g. "A\nB".
            val primary = FootballManager.primaryThemes[drill.primary_theme].toString()
            val secondary = FootballManager.secondaryThemes[drill.secondary_theme].toString()

            holder.titleView.text = drill.title
            holder.contentView.text = "$primary\n$secondary"
            // The "added" marker is always hidden in this list.
            holder.addedView.visibility = View.GONE

            // A drill is locked when PurchaseManager denies access, and the row's click behaviour
            // is then left to bindLockedRow.
            val isL = !PurchaseManager.instance.canAccessDrill(drill)

            PurchaseManager.instance.bindLockedRow(
                this.context, holder.itemView, holder.lockIcon,
                isL, session.programme?.code == Programme.ADVANCED_PROFESSIONAL_PATHWAY,
                position, this.onItemClickListener!!
            )

            // Corner tags are matched against the keys of cornerViews, so each drill corner value
            // must equal a tag key to be shown.
            val fourCorners = drill.fourCorners?.toMutableList()

            if (fourCorners != null) {
                // Show only the corner tags this drill has, hide the rest
                for (index in 0 until holder.cornerViews.size()) {
                    val corner = holder.cornerViews.keyAt(index)
                    holder.cornerViews.valueAt(index).visibility =
                        if (fourCorners.contains(corner)) View.VISIBLE else View.GONE
                }
            } else {
                // With no corner list, every tag is hidden, because recycled holders may still
                // show a previous drill's tags.
                val n: Int = holder.cornerViews.size()
                var i = 0
                while (i < n) {
                    holder.cornerViews.valueAt(i).visibility = View.GONE
                    i++
                }
            }

            var request = Picasso.get().load(ApiClient.buildUrl(drill.diagram))

            // On a load failure the launcher icon is shown in place of the diagram.
            request.error(R.mipmap.ic_launcher)
            request.into(holder.drillImage)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(
            when(viewType){
                0-> R.layout.i_practice_header
                1-> R.layout.i_drill
                else -> R.layout.i_drill
            }, parent, false)
       return when(viewType){
            0-> HeaderViewHolder(itemView)
            1-> DrillViewHolder(itemView)
            else -> DrillViewHolder(itemView)
        }
    }

    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView = itemView.findViewById<TextView>(R.id.tv_title)
        val layout = itemView.findViewById<ConstraintLayout>(R.id.cl)
    }

    inner class DrillViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val drillImage = itemView.findViewById<ImageView>(R.id.iv_drill)
        val lockIcon = itemView.findViewById<ImageView>(R.id.iv_lock)
        val titleView = itemView.findViewById<TextView>(R.id.tv_title)
        val contentView = itemView.findViewById<TextView>(R.id.tv_content)
        val addedView = itemView.findViewById<TextView>(R.id.tv_added)

        var cornerLayout: FlexboxLayout = itemView.findViewById(R.id.l_fourcorner_layout)
        /**
         * Tags are built once per holder, keyed by corner value, and binding only toggles their
         * visibility.
         */
        var cornerViews: SparseArray<View> = FourCornerTagFactory().createTags(context, cornerLayout)

        init {
            // The click listener is attached once when the holder is created, not on each bind.
            itemView.setOnClickListener(SessionDrillClickListener(this@SessionDrillAdapter, this))
        }
    }

}
