/*
 * Delivers the fetched player profile to an ApiClient.Logger. A successful body's "profile" object
 * is mapped to Profile with the ProfileApi's Gson and reported with the "detail" JSON text. An
 * error status reports false with the Response's toString. A transport failure reports false with
 * its message, or an empty string when it has none.
 */
package app.api

import android.util.Log
import app.football.data.ApiClient
import com.google.gson.JsonObject
import com.qualelia.footballsession.model.Profile
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProfileGetCallback(val api: ProfileApi, val callback: ApiClient.Logger<Profile>) : Callback<JsonObject> {
    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
        if (response.isSuccessful) {
            Log.d(api.logTag, "Profile Get: Success \n$response")
            Log.d(api.logTag, "Profile Get: Success \n${response.body()}")
            val jsonResponse = response.body() as JsonObject
            val profile = api.gson.fromJson(jsonResponse["profile"], Profile::class.java)
            callback.logWithExtra(true, jsonResponse["detail"].toString(), profile)
        } else {
            Log.d(api.logTag, "Profile Get: Failed $response")
            callback.logWithExtra(false, response.toString())
        }
    }

    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        Log.d(api.logTag, "Profile Get: Failed ${t.localizedMessage ?: ""}")
        callback.logWithExtra(false, t.localizedMessage ?: "")
    }
}
