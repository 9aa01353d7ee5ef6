/*
 * Binds report records to list rows that show the player's name, photo, report details and
 * submission date. Each view holder looks up its child views once and attaches a click listener
 * that passes the row position to the adapter's item click listener. Every row uses the same
 * pending-report layout, and the completion bar and completion text are hidden on each bind.
 */
package app.report.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.football.data.ApiClient
import app.form.ItemAdapter
import com.squareup.picasso.Picasso
import com.qualelia.footballsession.R
import com.qualelia.footballsession.model.ReportRecords
import de.hdodenhof.circleimageview.CircleImageView
import java.text.DateFormat
import java.util.ArrayList
import java.util.Locale

class ReportCardAdapter(context: Context?, list: MutableList<ReportRecords.ReportRecord> = ArrayList()) : ItemAdapter<ReportRecords.ReportRecord>(context, list) {
    inner class PendingViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var playerName: TextView
        var detailText: TextView
        var dateText: TextView
        var completedText: TextView
        var completionProgress: ProgressBar
        var playerPhoto: CircleImageView

        init {
            playerName = itemView.findViewById(R.id.tv_report_player_name)
            detailText = itemView.findViewById(R.id.tv_detail)
            dateText = itemView.findViewById(R.id.tv_report_date)
            completedText = itemView.findViewById(R.id.tv_completed)
            completionProgress = itemView.findViewById(R.id.pb_completion)
            playerPhoto = itemView.findViewById(R.id.civ_player_photo)
            // The listener reads adapterPosition when the click happens, so a row that moved after
            // binding still reports its current position.
            itemView.setOnClickListener(PendingItemClickListener(this@ReportCardAdapter, this))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.i_report_pending, parent, false)
        return PendingViewHolder(v)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        if (holder is PendingViewHolder) {
            holder.playerName.text = item.player_name
            // Joins report type, age group and position, e.g. A, U12 and ST give "A /  U12 / ST";
            // the first separator has two spaces after the slash.
            holder.detailText.text = String.format(item.report_type.toString() + " /  " + item.age_group.toString() + " / " + item.position.toString())
            // Long date with short time in the UK locale, so the text reads day, month name and
            // year followed by hours and minutes.
            val df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, Locale.UK)
            holder.dateText.text = String.format("Submitted Date: " + df.format(item.created_date))
            holder.completionProgress.visibility = View.GONE
            holder.completedText.visibility = View.GONE
            // Picasso shows the placeholder drawable until the photo at the built URL has loaded;
            // no callback is passed.
            val request = Picasso.get().load(ApiClient.buildUrl(item.player_photo))
            request.placeholder(R.drawable.ic_player_photo)
            request.into(holder.playerPhoto, null)
        }
    }
}
