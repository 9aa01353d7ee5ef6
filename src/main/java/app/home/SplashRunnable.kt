/*
 * Runnable that, when run, passes the splash activity to UserManager.routeActivity.
 */
package app.home

import app.football.data.UserManager
import com.qualelia.footballsession.view.SplashActivity

class SplashRunnable(
        val activity: SplashActivity

) : Runnable {

    override fun run() {
        UserManager.routeActivity(activity)
    }

}
