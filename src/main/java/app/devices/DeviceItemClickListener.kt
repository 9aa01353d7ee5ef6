/*
 * Opens a confirmation dialog when a device row is tapped. Confirming passes the row position to
 * LogoutConfirmListener, which logs that device out. Cancelling goes to the shared
 * CancelDialogListener. The adapter, fragment and activity are only stored here and passed on.
 */
package app.devices

import android.view.View
import androidx.fragment.app.FragmentActivity
import app.devices.DevicesFragment.DeviceAdapter
import app.form.ItemAdapter
import app.media.createDialog
import com.qualelia.footballsession.R

class DeviceItemClickListener : ItemAdapter.OnItemClickListener {

    private val fragment: DevicesFragment
    private val adapter: DeviceAdapter
    private val activity: FragmentActivity

    constructor(
        activity: FragmentActivity,
        adapter: DeviceAdapter,
        fragment: DevicesFragment
    ) {
        this.activity = activity
        this.adapter = adapter
        this.fragment = fragment
    }

    override fun onItemClick(view: View, adapterPosition: Int) {
        val builder = createDialog(activity, "Log out selected device?", "Do you want to log out this device?")
        // Not cancelable, so back press and outside taps do nothing; only a button closes it.
        builder.setCancelable(false)
        // The position is fixed now, and the listener reads the item at that index when the button
        // is pressed.
        builder.setPositiveButton(R.string.logout, LogoutConfirmListener(adapter, adapterPosition, fragment, activity))
        builder.setNegativeButton(R.string.cancel, CancelDialogListener.instance)
        builder.show()
    }
}
