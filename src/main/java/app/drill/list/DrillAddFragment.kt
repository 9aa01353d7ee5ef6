package app.drill.list

import android.os.Bundle
import android.view.View
import app.football.data.SessionManager
import com.qualelia.footballsession.model.Drill

/**
 * This controls the view and add behavior for a single drill
 */
class DrillAddFragment : DrillDetailFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Get Objects
        val context = activity ?: return
        // Returns early, leaving the FAB unset, when either the context or the drill is null.
        val drill: Drill = drill ?: return
        // Initialise FAB View
        fab.visibility = if (filterEnabled && !SessionManager
                .currentSession
                .drills
                .contains(drill)
        ) View.VISIBLE else View.GONE
        // Assign FAB Listener
        fab.setOnClickListener(AddDrillListener(drill,context))
    }

}
