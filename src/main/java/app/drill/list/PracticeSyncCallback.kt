/*
 * Handles the addFavourite response. It merges the returned ids into
 * PracticeRecordManager.practices, drops records whose drill no longer exists, saves the list and
 * hands the sorted drills to the fragment's adapter. The refresh indicator is stopped whether or
 * not a value arrived.
 */
package app.drill.list

import android.util.Log
import app.football.data.ApiClient
import app.football.data.FootballManager
import app.football.data.PracticeRecordManager
import com.qualelia.footballsession.model.Drill
import com.qualelia.footballsession.model.PracticeId

class PracticeSyncCallback(
    private val fragment: BookmarkFragment
) : ApiClient.Logger<Array<PracticeId>?>() {

    override fun logWithExtra(success: Boolean, message: String, value: Array<PracticeId>?) {
        if (value != null) {
            // When the fragment has no adapter, the whole merge and save is skipped, not just the
            // list update.
            fragment.adapter?.run {
                val ids = value.map { it.drill_pk }

                PracticeRecordManager.run {
                    // Update practices list
                    practices.removeAll(practices.filter { ids.contains(it.drill_pk) })
                    practices.addAll(value)

                    // Only favourited drills are added to the adapter
                    val drills = mutableListOf<Drill>()
                    val invalidPractices =
                        mutableListOf<PracticeId>() // Later removed from practices.

                    practices.forEach {
                        val drill = FootballManager.drills[it.drill_pk]
                        if (drill == null) {
                            // The drill no longer exists
                            invalidPractices.add(PracticeId(it.drill_pk))
                        } else {
                            drills.add(drill)
                        }
                    }

                    // Removal happens after the loop rather than while iterating practices.
                    practices.removeAll(invalidPractices)
                    // Persist the cleaned practice list
                    store.save(practices.toMutableList(), diskPath)
                    drills.sort()

                    updateItems(drills)
                }
            }

            // Display message when there is no drill in adapter
            fragment.updateEmptyState()
            Log.d("Practice.size", fragment.adapter?.itemCount.toString())
        }

        // Runs even when value is null, so any response ends the refresh.
        fragment.refreshLayout.isRefreshing = false
    }
}
