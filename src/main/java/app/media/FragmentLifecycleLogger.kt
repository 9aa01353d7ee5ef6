package app.media

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * Logs each mapped fragment passed to onFragmentResumed() as a screen view, except on test-lab devices.
 */
class FragmentLifecycleLogger(var activity: AppCompatActivity) : FragmentManager.FragmentLifecycleCallbacks() {

    override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
        if (isFirebaseTestDevice(activity)) return

        if (getPageName(f) != -1) {
            Log.d("ANALYTIC-byLifecycle", activity.getString(getPageName(f)))
            logScreen(activity, f)
        }
    }

}
