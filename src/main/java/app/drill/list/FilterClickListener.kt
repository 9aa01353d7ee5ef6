/*
 * Logs a filter_practice analytics event, then opens a PracticeListFragment holding the drills
 * that match PracticeRecordManager.filter.
 */
package app.drill.list

import android.provider.Settings
import android.util.Log
import android.view.View
import app.football.data.FootballManager
import app.football.data.PracticeRecordManager
import app.media.FragmentNavigator
import com.google.firebase.analytics.FirebaseAnalytics
import com.qualelia.footballsession.view.MainActivity

/**
 * Logs the filter event and opens the practice list for the current filter
 */
class FilterClickListener(val fragment: PracticeFilterFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        val activity = fragment.activity
        activity?.let { act ->
            val bundle = PracticeRecordManager.filter.onCreateAnalyticsBundle()
            // Firebase Test Lab devices are not logged
            val testLab = Settings.System.getString(act.contentResolver, "firebase.test.lab")
            // Only the exact value "true" skips the event; any other value, including null, lets
            // the event be logged.
            Log.d("isFirebaseTestDevice", ("true" == testLab).toString())
            if ("true" != testLab) {
                Log.d("ANALYTIC-byClick", "filter_practice")
                FirebaseAnalytics.getInstance(act).logEvent("filter_practice", bundle)
            }
        }
        // The list is built and shown whether or not the analytics block ran, and the host
        // activity must be a MainActivity.
        val listFragment = PracticeListFragment()
        listFragment.drills =
            FootballManager.getDrills(PracticeRecordManager.filter)
        FragmentNavigator.showFragment(fragment.activity as MainActivity, listFragment)
    }
}
