/*
 * Shows programmes as cards with a title, a short hint and a background chosen by programme code.
 * Each holder attaches its own ProgrammeItemClickListener, which gets this adapter and the holder,
 * when it is created. Backgrounds are set on bind and cleared on recycle, and the lock icon is
 * hidden on every bind.
 */
package app.session.detail

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ads.consent.PurchaseManager
import app.form.ItemAdapter
import com.qualelia.footballsession.R
import com.qualelia.footballsession.model.Programme

class ProgrammeAdapter(context: Context?, list: MutableList<Programme>) : ItemAdapter<Programme>(context, list){

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		val itemView = LayoutInflater.from(parent.context).inflate(R.layout.i_reporttype, parent, false)

		return ProgrammeViewHolder(itemView)
	}

	inner class ProgrammeViewHolder(v: View) : RecyclerView.ViewHolder(v) {

		val titleView: TextView = v.findViewById(R.id.tv_title)
		val hintView: TextView = v.findViewById(R.id.tv_content)
		val backgroundView: ImageView = v.findViewById(R.id.iv_background)
		val lockView: ImageView = v.findViewById(R.id.iv_lock)

		init {
			// Clicks go through ProgrammeItemClickListener, which gets both this adapter and the
			// holder.
			v.setOnClickListener(ProgrammeItemClickListener(this@ProgrammeAdapter, this))
		}
	}

	override fun onViewRecycled(holder: RecyclerView.ViewHolder) {

		if (holder is ProgrammeViewHolder) {
			// Dropping the drawable while the holder waits in the pool releases its reference, and
			// onBindViewHolder sets a background again.
			holder.backgroundView.background = null
		}
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
		val programme = items[i]


		if (holder is ProgrammeViewHolder) {


            // Only COMMUNITY_DEVELOPMENT_PROGRAMME gets the community image. Every other code
            // falls through to the advanced image.
            val backgroundId = if (programme.code == Programme.COMMUNITY_DEVELOPMENT_PROGRAMME) R.drawable.d_comm_programme else R.drawable.d_adv_programme
            val fade = PurchaseManager.currentSubscription?.sku == "subs_optimum_yearly" || PurchaseManager.currentSubscription?.sku == "subs_comprehensive_yearly" && programme.code == Programme.COMMUNITY_DEVELOPMENT_PROGRAMME

            // The lock icon stays hidden whatever the subscription
            holder.lockView.visibility = View.GONE

			// If context is null, getDrawable is skipped and the background is set to null.
			holder.backgroundView.background = context?.getDrawable(backgroundId)

			holder.titleView.text = programme.title

			holder.hintView.text = programme.short_hint
			// This reassignment runs only when short_hint is non-null.
			programme.short_hint?.let { holder.hintView.text = it }
		}
	}

}
