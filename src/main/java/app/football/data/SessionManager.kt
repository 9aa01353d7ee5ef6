/*
 * Holds sessions in a TreeSet ordered by Session's natural ordering and writes that set to
 * diskPath through a FileStore.
 */
package app.football.data

import com.qualelia.footballsession.model.Session
import java.util.Calendar
import java.util.TreeSet

object SessionManager {

    var currentSession: Session = Session()
    var sessions: MutableSet<Session> = TreeSet()

    val store = FileStore<Session>("SessionRecordManager")

    var diskPath: String = ""

    var sessionList: MutableList<Session> = mutableListOf()
        private set


    fun save() {
        store.save(sessions.toMutableList(), diskPath)
    }

    /**
     * Flags the session as deleted with the current time, appends it to sessionList and saves, and
     * the result is always true.
     */
    fun deleteSession(session: Session) : Boolean {
        sessionList.apply {
            session.delete = true
            session.updatedDate = Calendar.getInstance().time
            add(session)

            save()
        }
        return true
    }

}
