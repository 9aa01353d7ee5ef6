/*
 * Receives the result of a device logout request. On success it reloads the device list through
 * the fragment. In every case it shows the returned message as a short toast; statusCode is
 * ignored.
 */
package app.devices

import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import app.football.data.ApiClient

class DeviceLogoutCallback : ApiClient.Logger<Any> {

    private val fragment: DevicesFragment
    private val activity: FragmentActivity

    constructor(fragment: DevicesFragment, activity: FragmentActivity) {
        this.fragment = fragment
        this.activity = activity
    }

    override fun logWithCode(success: Boolean, message: String, statusCode: Int) {
        if (success) {
            fragment.loadDevices()
        }
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
    }
}
