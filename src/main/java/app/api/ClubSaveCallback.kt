/*
 * Reports the outcome of a club save to the listener. On success it passes the server-assigned
 * club pk as the extra value.
 */
package app.api

import android.util.Log
import app.football.data.ApiClient
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ClubSaveCallback(val api: ClubApi, val listener: ApiClient.Logger<Int>) : Callback<JsonObject> {
    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
        if (response.isSuccessful) {
            Log.d(api.TAG, "Club Saved: Success \n" + response)
            val resp = response.body() as JsonObject
            val clubPk = resp["club_pk"]
            val msg = resp["detail"].toString()
            // club_pk is expected as a JSON number. For example, 42 prints as "42" and parses to
            // 42. The detail field becomes the message.
            listener.logWithExtra(true, msg, clubPk.toString().toInt())
        } else {
            val s = response.errorBody()!!.string()
            val msg = ApiClient.parseErrorMessage(s)
            Log.d(api.TAG, "Player assigned: Failed - $msg")
            listener.logWithExtra(false, msg)
        }
    }

    /**
     * No HTTP reply reached the app, so the listener gets No connection and no pk.
     */
    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        Log.d(api.TAG, "Club Saved: Failed " + (t.localizedMessage ?: "Club saved failed"))
        listener.logWithExtra(false, "No connection")
    }
}
