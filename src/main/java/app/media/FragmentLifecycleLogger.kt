package app.media

import android.util.Log
import androidx.fragment.app.Fragment
import c.b.c.i_2
import c.n.b.b0

/**
 * Logs each mapped fragment passed to a() as a screen view, except on test-lab devices.
 */
class FragmentLifecycleLogger(var activity: i_2) : b0.l_2() {

    override fun a(fm: b0, f: Fragment) {
        if (isFirebaseTestDevice(activity)) return

        if (getPageName(f) != -1) {
            Log.d("ANALYTIC-byLifecycle", activity.getString(getPageName(f)))
            logScreen(activity, f)
        }
    }

}
