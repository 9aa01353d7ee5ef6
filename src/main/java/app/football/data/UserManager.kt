/*
 * Holds the user state for the whole process: install id, token, profile, last data name and date,
 * and a fresh-install flag. Its init loads these from the user SharedPreferences, and
 * saveToPreferences writes them all back after each change to the token. Ping and device-refresh
 * replies feed listeners that may drop the token. Both listeners then call routeActivity, which
 * opens MainActivity or AuthActivity depending on whether a token is held.
 */
package app.football.data

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.util.Log
import android.widget.Toast
import app.api.LoginApi
import app.api.PingCallback
import app.api.PingDeviceCallback
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.qualelia.footballsession.model.Profile
import com.qualelia.footballsession.view.App
import com.qualelia.footballsession.view.MainActivity
import com.qualelia.footballsession.view.auth_screen.AuthActivity
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.IOException
import java.util.Date
import java.util.UUID

object UserManager {

    val TAG = "--UserManager"

    var profileFileName = ""

    var sessionActive = false

    private var preferences: SharedPreferences? = null

    // persistent
    var appId: String? = null
    var profile = Profile()

    // session token
    var token: String? = null

    // last data ID
    var dataName: String? = null
    var dataDate: Date? = null

    var freshInstall = false

    init {
        // If App.appContext is null, preferences stays null, every field keeps its default, and
        // saveToPreferences writes nothing.
        preferences = App.appContext?.getSharedPreferences("user", Context.MODE_PRIVATE)
        preferences?.apply {
            appId = getString("app.id", null)
            token = getString("user.token", null)
            profile.email = getString("user.email", null)
            profile.name = getString("user.name", null)
            dataName = getString("data.name", null)
            // Both a stored -1 and a missing key give Date(-1L), not null.
            dataDate = Date(getLong("data.date", -1L))
            // A missing flag reads as true.
            freshInstall = getBoolean("app.fresh_install", true)
        }
        if (appId == null) {
            // The install id is the first six characters of a random UUID. It is saved at once so
            // that later launches reuse it.
            appId = UUID.randomUUID().toString().substring(0, 6)
            saveToPreferences()
        }
    }

    /**
     * Reads profile JSON from profileFileName in the app's files directory and replaces profile
     * with it. A missing file or bad JSON is logged and returns null, leaving profile as it was.
     * Closing the stream can still throw IOException.
     */
    @Throws(IOException::class)
    fun loadProfile(): Profile? {
        var jsonStream: BufferedReader? = null
        try {
            val file = File(App.appContext?.filesDir?.path, profileFileName)
            jsonStream = BufferedReader(FileReader(file))
            val builder = GsonBuilder()
            val gson = builder.create()
            profile = gson.fromJson(jsonStream, Profile::class.java)
            Log.d(TAG, "Profile loading Ok: ")
            return profile
        } catch (e: IOException) {
            e.printStackTrace()
            Log.d(TAG, "Profile loading NOT Ok")
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
            Log.d(TAG, "Profile loading NOT Ok")
        } finally {
            jsonStream?.close()
        }
        return null
    }

    fun pingServer(activity: AppCompatActivity) {
        val listener = PingListener(activity)
        val loginApi = ApiClient.loginApi
        loginApi.retrofit.create(LoginApi.LoginService::class.java).ping.enqueue(PingCallback(
                loginApi, listener))
    }

    fun refreshDevice(activity: AppCompatActivity) {
        val listener = DeviceUpdateListener(activity)
        val loginApi = ApiClient.loginApi
        // Sends appId to the device update endpoint. PingDeviceCallback receives the reply
        // together with a DeviceUpdateListener bound to this activity.
        loginApi.retrofit.create(LoginApi.LoginService::class.java).updateDevice(
                appId!!, "COACH").enqueue(
                PingDeviceCallback(listener, loginApi))
    }

    /**
     * With a token, any activity other than MainActivity is replaced by MainActivity. Without one,
     * AuthActivity opens unless it is the current screen or is already active. The current
     * activity is finished, so it leaves the back stack.
     */
    fun routeActivity(activity: Activity) {
        if (token != null) {
            if (activity !is MainActivity) {
                activity.startActivity(Intent(activity, MainActivity::class.java))
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                activity.finish()
            }
        } else if (activity !is AuthActivity && !AuthActivity.active) {
            activity.startActivity(Intent(activity, AuthActivity::class.java))
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            activity.finish()
        }
    }

    fun saveToPreferences() {
        // A null dataDate is stored as -1, and apply() writes the change asynchronously.
        preferences?.edit()?.apply {
            putString("app.id", appId)
            putString("user.token", token)
            putString("user.email", profile.email)
            putString("user.name", profile.name)
            putString("data.name", dataName)
            putBoolean("app.fresh_install", freshInstall)
            putLong("data.date", dataDate?.time ?: -1L)
            apply()
        }
    }

    class DeviceUpdateListener internal constructor(private val activity: AppCompatActivity) : ApiClient.Logger<Any>() {
        override fun logWithCode(success: Boolean, message: String, code: Int) {
            // Only a failure that carries an HTTP code drops the token. Code -1, meaning no reply,
            // keeps the user signed in.
            if (!success && code != -1) {
                token = null
                saveToPreferences()
            }
            routeActivity(activity)
        }
    }

    class PingListener internal constructor(private val activity: AppCompatActivity) : ApiClient.Logger<Any>() {
        override fun logWithCode(success: Boolean, message: String, code: Int) {
            if (!success) {
                // Only a 401 clears the token. Any other failure, including no reply, just shows a
                // message and keeps the token.
                if (code == 401) {
                    token = null
                    saveToPreferences()
                    Toast.makeText(activity, "Invalid token.", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(activity, "No connection...", Toast.LENGTH_SHORT).show()
                }
            }
            routeActivity(activity)
        }
    }
}
