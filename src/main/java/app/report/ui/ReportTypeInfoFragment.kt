/*
 * Read-only list of every loaded report type, each shown with its title and its hint's
 * description. The fragment sorts the types, hides the action button and hands them to the inner
 * adapter, which inflates one header/content row per type.
 */
package app.report.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.football.data.FootballManager
import app.form.BaseListFragment
import app.form.ItemAdapter
import com.qualelia.footballsession.R
import com.qualelia.footballsession.model.ReportType
import com.qualelia.footballsession.view.MainActivity

class ReportTypeInfoFragment : BaseListFragment<ReportType>() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.let { mainActivity ->
            (mainActivity as MainActivity).title = getString(R.string.report_type_info)
            fab.visibility = View.GONE
            val report_types = FootballManager.reportTypes.values.toMutableList()
            // Sorting uses ReportType's own ordering, the same as the selection screen.
            report_types.sort()
            val adapter = ReportTypeInfoAdapter(context, report_types)
            setupRecycler(mainActivity, adapter, false, true)
            // Holders of view type 0 are not kept in the pool, so rows are bound to newly inflated
            // views.
            recycler.recycledViewPool.setMaxRecycledViews(0, 0)
        }
    }

    inner class ReportTypeInfoAdapter(context: Context?, items: MutableList<ReportType>) : ItemAdapter<ReportType>(context, items) {
        inner class ReportTypeInfoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var header: TextView = itemView.findViewById(R.id.tv_header)
            var content: TextView = itemView.findViewById(R.id.tv_content)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.ti_header_content, parent, false)
            return ReportTypeInfoViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Holders of any other class are left untouched.
            if (holder is ReportTypeInfoViewHolder) {
                holder.header.text = items.get(position).title

                val reportTypeHint = FootballManager.getReportTypeHint(items.get(position))
                // A type with no hint, or a hint whose description is null, shows a dash.
                holder.content.text = reportTypeHint?.description ?: "-"
            }
        }
    }
}
