/*
 * Relays a device ping's result to an ApiClient.Logger, whose constructor takes the logger before
 * the LoginApi. Success reports the body's "detail" JSON text with the status code. An error
 * status reports the reason phrase with its code. A transport failure always reports "No
 * connection" with -1, whatever the exception said.
 */
package app.api

import android.util.Log
import app.football.data.ApiClient
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PingDeviceCallback(val callback: ApiClient.Logger<Any>, val api: LoginApi) : Callback<JsonObject> {
    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
        if (response.isSuccessful) {
            val jsonResponse = response.body() as JsonObject
            Log.d ("Ping Device: Success", jsonResponse["detail"].toString() )
            callback.logWithCode(true, jsonResponse["detail"].toString(), response.code())
        } else {
            Log.d(api.TAG, "Ping Device: Failed $response")
            callback.logWithCode(false, response.message(), response.code())
        }
    }

    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        Log.d(api.TAG, "Ping Device request: Failed ${t.localizedMessage ?: "Ping device failed"}")
        callback.logWithCode(false, "No connection", -1)
    }
}
