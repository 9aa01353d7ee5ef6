/*
 * Shows an information page that lists each development programme's title above its long hint. The
 * inner adapter inflates a header and content layout per programme and fills both text views on
 * bind. onViewCreated sets the title, hides the floating button and installs the adapter. Rows
 * have no click handling.
 */
package app.session.detail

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
import com.qualelia.footballsession.model.Programme
import com.qualelia.footballsession.view.MainActivity

class ProgrammeDescriptionsFragment : BaseListFragment<Programme>() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.let {
            (it as MainActivity).setTitle(getString(R.string.programme_info))
            fab.visibility = View.GONE
            setupRecycler(it, ProgrammeInfoAdapter(context, FootballManager.getDevelopmentProgrammes().toMutableList()), false, true)
            // This is applied after setupRecycler, so view type 0 holders are never pooled and
            // each row inflates its own layout.
            recycler.recycledViewPool.setMaxRecycledViews(0, 0)
        }
    }

    inner class ProgrammeInfoAdapter(context: Context?, list: MutableList<Programme>) : ItemAdapter<Programme>(context, list){

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.ti_header_content, parent, false)
            return HeaderViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {

            // onCreateViewHolder only ever returns HeaderViewHolder, so this check passes for
            // every row.
            if (holder is HeaderViewHolder) {
                holder.titleView.text = items[i].title
                holder.contentView.text = items[i].long_hint
            }
        }

        inner class HeaderViewHolder(v: View) : RecyclerView.ViewHolder(v) {

            val titleView: TextView = v.findViewById(R.id.tv_header)
            val contentView: TextView = v.findViewById(R.id.tv_content)
        }
    }
}
