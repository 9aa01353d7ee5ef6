/*
 * Binds report types to card rows that show a title, a background chosen by type code, a lock
 * state and a short hint. Each view holder finds its views once and sets a click listener built
 * from the adapter and the holder. Locking and click handling for each bound row are handed to
 * PurchaseManager.bindLockedRow together with the adapter's item click listener and the row
 * position. The background drawable is cleared when a row is recycled.
 */
package app.report.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ads.consent.PurchaseManager
import app.football.data.FootballManager
import app.form.ItemAdapter
import com.qualelia.footballsession.R
import com.qualelia.footballsession.model.ReportType

class ReportTypeAdapter(context: Context?,
                        list: MutableList<ReportType>) : ItemAdapter<ReportType>(context, list) {
    /**
     * Layout used for every row, assigned in the init block at the end of the class.
     */
    private val layoutResId: Int
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(layoutResId, parent, false)
        return ReportTypeViewHolder(view)
    }

    inner class ReportTypeViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val titleText: TextView
        val contentText: TextView
        val backgroundImage: ImageView
        val lockImage: ImageView

        init {
            titleText = itemView.findViewById(R.id.tv_title)
            contentText = itemView.findViewById(R.id.tv_content)
            backgroundImage = itemView.findViewById(R.id.iv_background)
            lockImage = itemView.findViewById(R.id.iv_lock)
            v.setOnClickListener(ReportTypeItemClickListener(this@ReportTypeAdapter, this))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        if (holder is ReportTypeViewHolder) {
            val codeInitial = item.code == ReportType.CODE_INITIAL
            val codeComprehensive = item.code == ReportType.CODE_COMPREHENSIVE
            // Initial and comprehensive codes get their own drawables; any other code, the optimum
            // one included, gets the optimum background.
            val drawableId = if (codeInitial) R.drawable.d_initial_assessment else if (codeComprehensive) R.drawable.d_comprehensive else R.drawable.d_optimum
            holder.backgroundImage.background = context?.getDrawable(drawableId)
            holder.titleText.text = item.title
            // A row is locked when PurchaseManager denies access to this type; the optimum flag is
            // passed alongside it.
            val locked = !PurchaseManager.instance.canAccessReport(item)
            val codeOptimum = item.code == ReportType.CODE_OPTIMUM
            // onItemClickListener must be set before any row is bound, since it is passed with !!,
            // and a null value throws here.
            PurchaseManager.instance.bindLockedRow(context, holder.itemView, holder.lockImage, locked, codeOptimum,
                    position, onItemClickListener!!)
            // An item without a short_hint shows none. The shown hint comes from FootballManager,
            // with "-" when none is found.
            if (item.short_hint != null) {
                val hint = FootballManager.getReportTypeHint(item)
                val shortHint = hint?.short_hint ?: "-"
                holder.contentText.text = shortHint
            } else holder.contentText.text = null
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder is ReportTypeViewHolder) {
            // Drops the background drawable so a recycled holder does not keep the previous row's
            // image until it is bound again.
            holder.backgroundImage.background = null
        }
    }

    init {
        layoutResId = R.layout.i_reporttype
    }
}
