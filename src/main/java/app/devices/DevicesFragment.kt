/*
 * Lists devices in a swipe-to-refresh recycler and lets the user log one out. loadDevices fetches
 * the list, sorts it and gives it to DeviceAdapter. It runs on first creation, on pull-to-refresh
 * and after a successful logout via DeviceLogoutCallback. A row tap goes from DeviceViewHolder
 * through RecyclerItemClickListener to DeviceItemClickListener, which asks for confirmation.
 */
package app.devices

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.api.DeviceListCallback
import app.api.LoginApi
import app.football.data.ApiClient
import app.football.data.UserManager
import app.form.ItemAdapter
import app.form.SwipeRefreshFragment
import com.qualelia.footballsession.R
import com.qualelia.footballsession.model.Device
import com.qualelia.footballsession.view.MainActivity
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

class DevicesFragment : SwipeRefreshFragment<Device>() {

    /**
     * In the fragment lifecycle this runs after onViewCreated, so the adapter and refresh layout
     * exist before the request starts. The updateEmptyState call here reflects the list before any
     * response has arrived.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        loadDevices()
        updateEmptyState()
    }

    override fun onRefresh() {
        loadDevices()
    }

    /**
     * Asynchronous: enqueue returns at once, and the anonymous logger runs when the response
     * arrives. On failure or null data the current items stay as they are. Either way the empty
     * state is updated and the refresh spinner is stopped.
     */
    fun loadDevices() {
        val api = ApiClient.loginApi
        val devicesLogger = DeviceListCallback(api, object : ApiClient.Logger<Array<Device>?>() {
            override fun logWithExtra(success: Boolean, message: String, data: Array<Device>?) {
                if (success && data != null) {
                    // sorted() uses Device's natural ordering, and the result is copied into a new
                    // mutable list for the adapter.
                    adapter?.updateItems(data.toMutableList().sorted().toMutableList())
                }
                updateEmptyState()
                // The non-null assertion throws if refreshLayout is unset when the response
                // arrives.
                refreshLayout!!.isRefreshing = false
            }
        })
        // A service is created from the client's Retrofit instance on every load, and the literal
        // "COACH" is passed to fetchDevices.
        api.retrofit.create(LoginApi.LoginService::class.java)
            .fetchDevices("COACH")
            .enqueue(devicesLogger)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        hangingText.visibility = View.VISIBLE
        hangingText.text = getString(R.string.drawer_device_help_text)
        blankHeaderText.text = getString(R.string.no_devices)
        blankDescriptionText.text = getString(R.string.no_devices_found)

        // Copied into a local val so the null check allows the smart cast. All setup below is
        // skipped if the fragment has no activity.
        val activity = activity
        if (activity != null) {
            (activity as MainActivity).setTitle(R.string.devices)
            val deviceAdapter = DeviceAdapter(activity)
            // The click listener is set before setupRecycler, so rows bound later already find it.
            deviceAdapter.onItemClickListener = DeviceItemClickListener(activity, deviceAdapter, this)
            fab.visibility = View.GONE
            setupRecycler(activity, deviceAdapter, false, true)
        }
    }

    /**
     * Binds each Device to a row: the title, the last update time and a "current" marker. The time
     * uses the UK locale with a long date and a short time. The marker shows only when the
     * device's app_id equals UserManager.appId.
     */
    class DeviceAdapter(context: Context) : ItemAdapter<Device>(context) {

        override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
            val view = View.inflate(context, R.layout.i_device, null)
            return DeviceViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val device = items[position]
            if (holder is DeviceViewHolder) {
                holder.titleView.text = device.title
                holder.lastUpdateView.text = SimpleDateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, Locale.UK).format(device.updated_at)
                // INVISIBLE, unlike GONE, keeps the marker's space, so rows keep the same layout.
                holder.currentView.visibility = if (UserManager.appId == device.app_id) View.VISIBLE else View.INVISIBLE
            }
        }

        /**
         * Declared inner so the click listener can receive the enclosing adapter as
         * this@DeviceAdapter. Each holder registers its listener once, when it is created.
         */
        inner class DeviceViewHolder(v: View) : RecyclerView.ViewHolder(v) {

            var titleView: TextView
            var lastUpdateView: TextView
            var currentView: TextView

            init {
                titleView = v.findViewById<View>(R.id.tv_title) as TextView
                lastUpdateView = v.findViewById<View>(R.id.tv_last_update) as TextView
                currentView = v.findViewById<View>(R.id.tv_current) as TextView
                v.setOnClickListener(RecyclerItemClickListener(this@DeviceAdapter, this))
            }
        }
    }

    companion object {
        const val INITIAL_FILTER = 0
    }
}
