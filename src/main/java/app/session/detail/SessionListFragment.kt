/*
 * Shows the stored sessions and syncs them with the server in two requests. loadSessions first
 * redraws from local data and then asks the server for its (pk, date) pairs. From these it drops
 * local sessions the server no longer has and picks pks to download when they are missing locally
 * or newer on the server. It also collects local sessions to upload: pk -1 sessions, sessions at
 * least as recent as the server copy, and queued sessionList entries. Download ids and upload
 * sessions are posted in one request, and SessionFetchListener merges the reply.
 */
package app.session.detail

import android.os.Bundle
import android.view.View
import app.api.SessionListCallback
import app.api.SessionRepository.SessionService
import app.api.SessionSyncCallback
import app.football.data.ApiClient
import app.football.data.SessionManager
import app.form.ItemAdapter
import app.form.SwipeRefreshFragment
import app.media.FragmentNavigator
import com.google.gson.GsonBuilder
import com.qualelia.footballsession.R
import com.qualelia.footballsession.model.Session
import com.qualelia.footballsession.model.SessionId
import com.qualelia.footballsession.view.MainActivity
import java.util.HashMap
import java.util.HashSet
import java.util.TreeSet

// Fragment for handling the display of the list of Sessions
class SessionListFragment : SwipeRefreshFragment<Session>() {
    /**
     * Set in onViewCreated; loadSessions, run from onViewStateRestored after that, relies on it.
     */
    lateinit var mainAdapter: SessionAdapter
    /**
     * Receives the adapter's item list each time the sessions are reloaded here or in
     * SessionFetchListener.
     */
    val filterListener : SessionSearchFragment = SessionSearchFragment()

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        loadSessions()
        updateEmptyState()
    }

    override fun onRefresh() {
        loadSessions()
        updateEmptyState()
        // The spinner stops at once while the sync requests are still running.
        refreshLayout.isRefreshing = false
    }

    override fun onPause() {
        super.onPause()

        (activity as MainActivity).searchHelper.setSearchVisible(false)
    }

    fun loadSessions() {
        mainAdapter.loadFilteredSessions()
        val userService = ApiClient.sessionRepository

        userService.retrofit.create(SessionService::class.java).sessions
            .enqueue(SessionListCallback(userService, object : ApiClient.Logger<Array<SessionId>?>() {
                override fun logWithExtra(success: Boolean, message: String, data: Array<SessionId>?) {

                    if (success) {
                        data?.let {

                            // serverSessions holds the server's current (pk, date) pairs.
                            val serverSessions = it.toList()
                            val serverSessionIds = serverSessions.map { session -> session.pk }
                            // Example: with server pks {3, 5} and local pks {3, 4, -1}, only 4 is
                            // removed.
                            val oldServerSessions = SessionManager.sessions.filter { s ->
                                s.pk !in serverSessionIds && s.pk != -1
                            }
                            SessionManager.sessions.removeAll(oldServerSessions)

                            val download = HashSet<SessionId>()
                            // The snapshot is taken after removal, so dropped sessions are neither
                            // downloaded nor uploaded.
                            val currentSessions = SessionManager.sessions.map { s -> SessionId(s.pk, s.updatedDate) }

                            // A pk with no local session is requested from the server.
                            for (s in serverSessions) {
                                if (currentSessions.none { c -> c.pk == s.pk }) {
                                    download.add(s)
                                }
                            }
                            for (s in serverSessions) {
                                for (c in currentSessions) {
                                    // If the local copy of pk 3 is older than the server's, pk 3
                                    // is downloaded.
                                    if (c.pk == s.pk && c.date < s.date) {
                                        download.add(s)
                                    }
                                }
                            }

                            val upload = ArrayList<SessionId>()
                            for (s in serverSessions) {
                                for (c in currentSessions) {
                                    // With < above and >= here, each pk held once on both sides
                                    // lands in exactly one of download or upload.
                                    if (c.pk == s.pk && c.date >= s.date) {
                                        upload.add(c)
                                    }
                                }
                            }

                            // TreeSet uses Session's ordering, so sessions that compare equal are
                            // sent once.
                            val jsonUpload = TreeSet<Session>()
                            for (s in SessionManager.sessions) {
                                if (s.pk == -1) {
                                    jsonUpload.add(s)
                                }
                                for (u in upload) {
                                    if (s.pk == u.pk) {
                                        jsonUpload.add(s)
                                    }
                                }
                            }
                            // Queued sessions with a server pk are uploaded; SessionFetchListener
                            // later flags those pks as deleted.
                            SessionManager.sessionList.forEach { session ->
                                if (session.pk != -1) {
                                    jsonUpload.add(session)
                                }
                            }

                            val jsonUp = jsonUpload.toMutableList()
                            val callback = SessionFetchListener(this@SessionListFragment)

                            // Dates in both JSON fields use this pattern, a 12-hour clock with an
                            // AM/PM marker.
                            val gson = GsonBuilder().setDateFormat("MMM d, yyyy hh:mm:ss aaa").create()

                            val info = HashMap<String, String>()
                            val revision = 2
                            info["revision"] = revision.toString()
                            info["download_ids"] = gson.toJson(download)
                            info["uploaded_sessions"] = gson.toJson(jsonUp)

                            userService.retrofit.create(SessionService::class.java).postSession(info).enqueue(
                                SessionSyncCallback(userService, callback))
                        }
                    } else {
                        // If the id list cannot be fetched, only the local sessions are shown.
                        mainAdapter.loadFilteredSessions()
                        filterListener.sessions = mainAdapter.items
                        refreshLayout.isRefreshing = false
                    }
                }
            }))
    }

    override fun onResume() {
        super.onResume()

        (activity as MainActivity).apply {
            toolbar.title = getString(R.string.session)
            // Search is shown with filterListener on every resume and hidden again in onPause.
            searchHelper.showSearchClick(filterListener)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        blankHeaderText.text = getString(R.string.no_session)
        blankDescriptionText.text = getString(R.string.no_sessions_have_been_created)
        activity?.let { a ->
            mainAdapter = SessionAdapter(a)
            filterListener.sessions = mainAdapter.items
            mainAdapter.onItemClickListener = object : ItemAdapter.OnItemClickListener {
                override fun onItemClick(v: View, pos: Int) {
                    // Ignores a position outside the list, for example after a reload shortened
                    // it.
                    if (pos < mainAdapter.items.size && pos >= 0) {
                        // The detail fragment is shown after the chosen session is stored as
                        // current.
                        SessionManager.currentSession = mainAdapter.items[pos]
                        val fragment = SessionDetailFragment()
                        fragment.showEditButton = true

                        FragmentNavigator.showFragment(a, fragment)
                    }
                }
            }

            setupRecycler(
                a,
                mainAdapter,
                true,
                deleteDialogTitle = getString(R.string.delete_session),
                deleteDialogMessage = getString(R.string.deleted_session_cannot_be_restored)
            )

            fab.setOnClickListener(AddSessionClickListener(a))
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
