/*
 * Binds drill rows for a RecyclerView. Creating a holder inflates the row layout, looks up its
 * views and builds one tag view per four-corner key. Binding fills the title, the two theme names,
 * the lock state, the visible tags and the diagram image. The lock binding's second flag is true
 * when the shared PracticeRecordManager filter's programme is the advanced professional pathway.
 * Subclasses such as BookmarkAdapter call this binding first and then override the lock state.
 */
package app.drill.list

import android.content.Context
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.form.ItemAdapter
import app.football.data.ApiClient
import app.football.data.FootballManager
import app.football.data.PracticeRecordManager
import app.progress.FourCornerTagFactory
import ads.consent.PurchaseManager
import com.google.android.flexbox.FlexboxLayout
import com.qualelia.footballsession.R
import com.qualelia.footballsession.model.Drill
import com.qualelia.footballsession.model.Programme
import com.squareup.picasso.Picasso

/**
 * Adapter to display drill.
 *
 * @param context context
 * @param list drill
 */
open class DrillAdapter(context: Context?, list: List<Drill>)
    : ItemAdapter<Drill>(context, list) {

    override fun onCreateViewHolder(parent: ViewGroup,
                                    viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.i_drill,
                parent, false)
        return DrillHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is DrillHolder) return

        val drill = items[position]

        // Themes are looked up by the drill's ids and printed on two lines, with the primary theme
        // above the secondary.
        val primaryTheme = FootballManager.primaryThemes[drill.primary_theme]
        val secondaryTheme = FootballManager.secondaryThemes[drill.secondary_theme]

        holder.titleView.text = drill.title
        holder.contentView.text = "$primaryTheme\n$secondaryTheme"

        // Needs onItemClickListener to be set before any row is bound, or the non-null assertion
        // throws.
        PurchaseManager.bindLockedRow(
            context, holder.itemView, holder.lockImage,
            !PurchaseManager.canAccessDrill(drill),
            PracticeRecordManager.filter.programme?.code == Programme.ADVANCED_PROFESSIONAL_PATHWAY,
            position, onItemClickListener!!
        )

        // check if the drill should display fourcorners tags
        val corners = drill.fourCorners?.toMutableList()
        // Every tag's visibility is set on each bind, so a recycled holder never keeps the
        // previous drill's tags. For example, fourCorners of 1 and 3 shows the tags keyed 1 and 3
        // and hides the rest; a null list hides them all.
        if (corners != null) {
            holder.cornerViews.run {
                for (i in 0 until size()) {
                    valueAt(i).visibility = if (corners.contains(keyAt(i))) View.VISIBLE else View.GONE
                }
            }
        } else {
            holder.cornerViews.run {
                for (i in 0 until size()) {
                    valueAt(i).visibility = View.GONE
                }
            }
        }

        // The diagram path is turned into a full URL and cropped to fill the view, with the
        // launcher icon shown until it loads. Picasso cancels any earlier request into the same
        // ImageView when the holder is reused.
        Picasso.get()
            .load(ApiClient.buildUrl(drill.diagram))
            .centerCrop()
            .fit()
            .placeholder(R.mipmap.ic_launcher)
            .into(holder.drillImage)
    }

    /**
     * Holder for a drill
     *
     * @param v item view
     */
    inner class DrillHolder(v: View) : RecyclerView.ViewHolder(v) {
        val itemLayout: ConstraintLayout = itemView.findViewById(R.id.item_layout)
        val drillImage: ImageView = itemView.findViewById(R.id.iv_drill)
        val lockImage: ImageView = itemView.findViewById(R.id.iv_lock)
        val titleView: TextView = itemView.findViewById(R.id.tv_title)
        val contentView: TextView = itemView.findViewById(R.id.tv_content)
        val addedView: TextView = itemView.findViewById(R.id.tv_added)
        val cornerLayout: FlexboxLayout = itemView.findViewById(R.id.l_fourcorner_layout)
        /**
         * Each holder creates its own tag views inside its flexbox, keyed so that the bind method
         * can match them against drill.fourCorners.
         */
        val cornerViews: SparseArray<View> = FourCornerTagFactory()
                .createTags(context, cornerLayout)

        /**
         * The click listener is attached once, when the holder is created, rather than on each
         * bind.
         */
        init {
            itemView.setOnClickListener(ItemClickListener(
                this@DrillAdapter, this))
        }
    }
}
