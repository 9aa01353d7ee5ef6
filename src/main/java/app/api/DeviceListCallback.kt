/*
 * Turns a device-list response into an array of Device objects for an ApiClient.Logger. On success
 * the LoginApi's Gson parses the body's "devices" field and each device's title and app_id is
 * logged. The logger then gets true, the "detail" text and the array. An error status or a
 * transport failure gives it false and a message, with no array.
 */
package app.api

import android.util.Log
import app.football.data.ApiClient
import com.google.gson.JsonObject
import com.qualelia.footballsession.model.Device
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DeviceListCallback(
    val api: LoginApi,
    val callback: ApiClient.Logger<Array<Device>>
) : Callback<JsonObject> {
    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
        if (response.isSuccessful) {
            Log.d(api.TAG, "Devices: Success $response")
            val jsonResponse = response.body() as JsonObject
            val dl = api.gson.fromJson(jsonResponse["devices"], Array<Device>::class.java)
            dl.forEach {
                Log.d(api.TAG, "Device title: ${it.title}")
                Log.d(api.TAG, "Devices app_id: ${it.app_id}")
            }
            // Calling toString on the Gson element yields JSON text, so a string detail keeps its
            // quotes, and a missing "detail" becomes the text "null".
            callback.logWithExtra(true, jsonResponse["detail"].toString(), dl)
        } else {
            Log.d(api.TAG, "Devices: Failed $response")
            callback.logWithExtra(false, response.message())
        }
    }

    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        Log.d(api.TAG, "Devices: Failed ${t.localizedMessage ?: "Device request failed."}")
        callback.logWithExtra(false, t.localizedMessage ?: "Device request failed.")
    }
}
