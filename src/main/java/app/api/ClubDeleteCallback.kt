/*
 * Handles the reply to a club delete request and turns it into a single listener.log call with a
 * success flag and a message.
 */
package app.api

import android.util.Log
import app.football.data.ApiClient
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ClubDeleteCallback(val api: ClubApi, val listener: ApiClient.Logger<Any>) : Callback<JsonObject> {
    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
        if (response.isSuccessful) {
            Log.d(api.TAG, "Club Delete: Success \n" + response)
            val resp = response.body() as JsonObject
            val msg = resp["detail"].toString()
            listener.log(true, msg)
        } else {
            // A failed HTTP status takes its message from the error body text, passed through
            // ApiClient.parseErrorMessage.
            val s = response.errorBody()!!.string()
            val msg = ApiClient.parseErrorMessage(s)
            Log.d(api.TAG, "Club Delete: Failed - $msg")
            listener.log(false, msg)
        }
    }

    /**
     * Runs when no HTTP reply arrives. The listener gets a fixed No connection message, and the
     * throwable's text goes only to the log.
     */
    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        Log.d(api.TAG, "Club Delete: Failed " + (t.localizedMessage ?: "Club delete failed."))
        listener.log(false, "No connection")
    }
}
