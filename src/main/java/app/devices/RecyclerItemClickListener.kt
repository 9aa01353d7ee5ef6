/*
 * Sends a device row click to DeviceAdapter's item click listener, with the holder's position read
 * at click time. That listener must be set first; DevicesFragment sets it before the recycler is
 * set up.
 */
package app.devices

import android.view.View
import app.devices.DevicesFragment.DeviceAdapter

internal class RecyclerItemClickListener : View.OnClickListener {

    private val holder: DeviceAdapter.DeviceViewHolder
    private val owner: DeviceAdapter

    constructor(owner: DeviceAdapter, holder: DeviceAdapter.DeviceViewHolder) {
        this.owner = owner
        this.holder = holder
    }

    override fun onClick(view: View) {
        owner.onItemClickListener!!.onItemClick(view, holder.adapterPosition)
    }
}
