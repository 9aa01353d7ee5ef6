/*
 * Binds sessions to the shared item row: title, programme title, and last update time in UK
 * long-date, short-time form. Reloading takes every SessionManager session not flagged for
 * deletion, sorted by Session's own ordering.
 */
package app.session.detail

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import app.form.ItemAdapter
import app.football.data.SessionManager
import com.qualelia.footballsession.model.Session
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

// Adapter for displaying the Sessions within a SessionList
class SessionAdapter(context: Context?, sessions: List<Session> = ArrayList()) : ItemAdapter<Session>(context, sessions) {
    override fun removeItem(position: Int) {
        // The session is deleted through SessionManager before it leaves the adapter list, and the
        // whole list is then redrawn.
        SessionManager.deleteSession(items[position])
        items.removeAt(position)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val session = items[position]
        if (holder is ItemAdapter<*>.ItemViewHolder) {
            holder.run {
                titleView.text = session.title
                descriptionView.text = session.programme?.title
                dateView.text = SimpleDateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, Locale.UK).format(session.updatedDate)
            }
        }
    }

    fun loadFilteredSessions() {
        // sort() uses Session's natural ordering, which sets the display order.
        val filteredSessions = SessionManager.sessions.filter {
            !it.delete
        }.toMutableList().apply { sort() }

        updateItems(filteredSessions)
    }
}
