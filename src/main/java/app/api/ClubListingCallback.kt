/*
 * Turns the reply to the club listing request into a ClubListing. It passes the listing to
 * listener.logWithExtra together with a success flag and a message.
 */
package app.api

import android.util.Log
import app.football.data.ApiClient
import com.google.gson.JsonObject
import com.qualelia.footballsession.model.ClubListing
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ClubListingCallback(val api: ClubApi, val listener: ApiClient.Logger<ClubListing>) : Callback<JsonObject> {
    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
        if (response.isSuccessful) {
            Log.d(api.TAG, "Club Listing: Success \n" + response)
            val resp = response.body() as JsonObject
            // ClubApi's gson maps the whole response object onto ClubListing. The message comes
            // from the detail field of that same object.
            val clubs = api.gson.fromJson(resp, ClubListing::class.java)
            val msg = resp["detail"].toString()
            listener.logWithExtra(true, msg, clubs)
        } else {
            val s = response.errorBody()!!.string()
            val msg = ApiClient.parseErrorMessage(s)
            Log.d(api.TAG, "Club Listing: Failed - $msg")
            // A failure passes no extra value, so the listener gets only the flag and the message.
            listener.logWithExtra(false, msg)
        }
    }

    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        Log.d(api.TAG, "Club Listing: Failed " + (t.localizedMessage ?: "Club listing failed"))
        // No HTTP reply arrived, so the thrown error is only logged.
        listener.logWithExtra(false, "No connection")
    }
}
