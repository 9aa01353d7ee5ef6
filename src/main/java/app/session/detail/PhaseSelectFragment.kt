/*
 * Lists session phases from the shared companion list and lets the user open the drills of one
 * phase. Tapping a row stores that phase in PhaseDrillsFragment.currentPhase and then shows
 * PhaseDrillsFragment while hiding this one, so the shared field is set before the navigation
 * happens. Each row shows the phase title in upper case and its hint. It also shows the number of
 * drills FootballManager.filterDrills returns for the current session's programme, age level and
 * primary theme. The title is set again whenever the fragment resumes or becomes visible.
 */
package app.session.detail

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.form.BaseListFragment
import app.form.ItemAdapter
import app.football.data.FootballManager
import app.football.data.SessionManager
import app.media.FragmentNavigator
import com.qualelia.footballsession.R
import com.qualelia.footballsession.model.Phase
import com.qualelia.footballsession.view.MainActivity
import java.util.ArrayList

class PhaseSelectFragment : BaseListFragment<Phase>() {

    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            activity?.setTitle(getString(R.string.select_session_phase))
        }
    }

    override fun onResume() {
        super.onResume()

        updateEmptyState()
        activity?.setTitle(getString(R.string.select_session_phase))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        // With a pool size of zero for view type 0, discarded row holders are not pooled for
        // reuse.
        recycler.recycledViewPool.setMaxRecycledViews(0, 0)

        // Both texts fall back to "-" when the fragment has no context.
        setHeaderText(context?.getString(R.string.no_options) ?: "-", context?.getString(R.string.no_options_text) ?: "-")

        activity?.let { a ->

            val adapter = PhaseAdapter(context, phases)
            adapter.onItemClickListener = object : ItemAdapter.OnItemClickListener {
                override fun onItemClick(v: View, pos: Int) {
                    val selectedPhaseDrill = PhaseDrillsFragment()

                    // The phase is handed over through this shared field, which is set before the
                    // new fragment is shown.
                    PhaseDrillsFragment.currentPhase = adapter.items[pos]

                    FragmentNavigator.replaceHidingFragment(activity as MainActivity, selectedPhaseDrill, this@PhaseSelectFragment)
                }


            }

            setupRecycler(a, adapter)
            fab.setImageResource(R.drawable.ic_check)
            fab.setOnClickListener(PopOptionsDialogListener(a))
        }
    }


    class PhaseAdapter(context: Context?, phases: List<Phase>): ItemAdapter<Phase>(context, phases) {
        inner class PhaseViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
            val titleView: TextView = itemView.findViewById(R.id.tv_title)
            val hintView: TextView = itemView.findViewById(R.id.tv_hint)
            val availableView: TextView = itemView.findViewById(R.id.tv_available)
            init {
                itemView.setOnClickListener(PhaseItemClickListener(this@PhaseAdapter, this))
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.i_phase, parent, false)
            return PhaseViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items.get(position)

            // Row backgrounds alternate: even positions such as 0 and 2 get the heavy shade, and
            // odd positions get the light shade.
            val backgroundColorRes = if (position %2 == 0) R.color.colorHeavyDarkBrownGray else R.color.colorLightDarkBrownGray
            // With a null context the row background is left as inflated.
            context?.resources?.run {
                holder.itemView.setBackgroundColor(getColor(backgroundColorRes, null))
            }

            if (holder is PhaseViewHolder) {
                holder.titleView.text = item.title?.uppercase()
                holder.hintView.text = item.short_hint
                val currentSession = SessionManager.currentSession
                // The count is recomputed on every bind from SessionManager.currentSession, so it
                // reflects that session at bind time.
                holder.availableView.text = FootballManager.filterDrills(currentSession.programme, currentSession.ageLevel, currentSession.primaryTheme, item).size.toString()
            }
        }

    }
    companion object {
        val NULL_INSTANCE: PhaseSelectFragment? = null
        /**
         * Starts empty, and the adapter is built from whatever list it holds when the view is
         * created.
         */
        var phases: List<Phase> = ArrayList()
    }


}
