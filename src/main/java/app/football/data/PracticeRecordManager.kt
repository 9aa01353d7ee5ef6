/*
 * Holds practice records in a TreeSet ordered by PracticeId's natural ordering and writes them to
 * diskPath through a FileStore. setPracticeFromDrill replaces the current practice with a new one
 * keyed by the drill's pk.
 */
package app.football.data

import com.qualelia.footballsession.model.Drill
import com.qualelia.footballsession.model.Filter
import com.qualelia.footballsession.model.PracticeId
import java.util.Calendar
import java.util.TreeSet

object PracticeRecordManager {

    var practices: MutableSet<PracticeId> = TreeSet()
    var currentPractice: PracticeId = PracticeId()

    var practiceList: MutableList<PracticeId> = mutableListOf()
        private set
    var filter: Filter = Filter()
    var diskPath: String = ""


    val store = FileStore<PracticeId>("PracticeRecordManager")


    fun setPracticeFromDrill(drill: Drill) {
        currentPractice = PracticeId(drill.pk)
    }

    /**
     * Stamps the current practice with the present time, then writes the whole practices set.
     */
    fun save() {
        currentPractice.date = Calendar.getInstance().time
        store.save(practices.toMutableList(), diskPath)
    }



}
