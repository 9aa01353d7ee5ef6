/*
 * Handles the server's reply to a session sync by merging the returned sessions into
 * SessionManager.sessions and refreshing the list fragment. On success, returned sessions are
 * added, while the old local copies with matching pks and every pk -1 session are removed. Before
 * that, each returned session takes over the notes of a pk -1 session with the same title. Local
 * sessions whose pk is queued in SessionManager.sessionList are then flagged for deletion, that
 * queue is cleared and the store saved. On failure, the adapter reloads local data and the refresh
 * spinner stops.
 */
package app.session.detail

import android.util.Log
import app.football.data.ApiClient
import app.football.data.SessionManager
import com.qualelia.footballsession.model.Session

class SessionFetchListener(val fragment : SessionListFragment) : ApiClient.Logger<Array<Session>?>() {
    override fun logWithExtra(success: Boolean, message: String, data: Array<Session>?) {
        if (success) {
            data?.let {
                val currentServerIds = it.map { session -> session.pk }
                val refreshingSessions = SessionManager.sessions.filter { session -> session.pk in currentServerIds }
                val failedUploads = SessionManager.sessions.filter { session -> session.pk == -1 }

                it.forEach { s ->
                    failedUploads.forEach { f ->
                        if (s.title == f.title) {
                            s.noteObject = f.noteObject
                        }
                    }
                }

                SessionManager.sessions.addAll(it)
                SessionManager.sessions.removeAll(refreshingSessions)
                SessionManager.sessions.removeAll(failedUploads)

                SessionManager.sessions.forEach {s ->
                    val deleteSessionId = SessionManager.sessionList.map{ sessionList -> sessionList.pk }
                    if (s.pk in deleteSessionId) {
                            s.delete = true
                    }
                }

                // The queue is cleared only after the flags are set, so each queued pk is applied
                // once.
                SessionManager.sessionList.clear()
                SessionManager.save()

                fragment.mainAdapter.loadFilteredSessions()
                fragment.filterListener.sessions = fragment.mainAdapter.items
                fragment.updateEmptyState()
                Log.d("Session.size", fragment.adapter?.itemCount.toString())

            }
        } else {
            fragment.mainAdapter.loadFilteredSessions()
            fragment.filterListener.sessions = fragment.mainAdapter.items
            fragment.refreshLayout.isRefreshing = false
        }
    }
}
