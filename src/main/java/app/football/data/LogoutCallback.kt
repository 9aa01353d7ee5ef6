/*
 * A successful logout clears the signed-in state held by UserManager, saves it and routes the
 * activity onward, while any failure only shows a short toast.
 */
package app.football.data

import android.widget.Toast
import com.qualelia.footballsession.model.Profile
import com.qualelia.footballsession.view.MainActivity

class LogoutCallback(private val activity: MainActivity) : ApiClient.Logger<Any?>() {

    override fun logWithCode(isSuccessful: Boolean, message: String, responseCode: Int) {

        if (isSuccessful) {

            UserManager.token = null
            UserManager.profile = Profile()
            UserManager.dataName = null
            UserManager.dataDate = null
            UserManager.saveToPreferences()

            UserManager.routeActivity(activity)
        } else {

            // responseCode is ignored, so every failure shows the same message.
            Toast.makeText(activity, "No connection.", Toast.LENGTH_SHORT).show()

        }

    }

}
