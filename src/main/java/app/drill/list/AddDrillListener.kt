/*
 * Adds the given drill to the current session's drill list, then closes the screen.
 */
package app.drill.list

import android.view.View
import androidx.fragment.app.FragmentActivity
import app.football.data.SessionManager
import com.qualelia.footballsession.model.Drill

/**
 * Add drill to session action listener
 */
class AddDrillListener(val drill: Drill, val activity: FragmentActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        SessionManager.currentSession.drills.add(drill)
        // The screen is closed only after the drill is already in the session.
        activity.onBackPressed()
    }
}
