package app.devices

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.devices.DevicesFragment.DeviceAdapter
import app.football.data.ApiClient

/**
 * Sends the logout request for the device at the stored position, then dismisses the dialog
 * without waiting for the response. The result goes to DeviceLogoutCallback, which reloads the
 * list on success.
 */
class LogoutConfirmListener : DialogInterface.OnClickListener {

    private val position: Int
    private val fragment: DevicesFragment
    private val activity: FragmentActivity
    private val adapter: DeviceAdapter

    constructor(
        adapter: DeviceAdapter,
        position: Int,
        fragment: DevicesFragment,
        activity: FragmentActivity
    ) {
        this.adapter = adapter
        this.position = position
        this.fragment = fragment
        this.activity = activity
    }

    override fun onClick(dialog: DialogInterface, i: Int) {
        // The item is read at the stored index, so it must still point to the tapped device when
        // the button is pressed.
        ApiClient.loginApi.logoutDevice(
            adapter.items[position].app_id,
            DeviceLogoutCallback(fragment, activity)
        )
        dialog.dismiss()
    }
}
