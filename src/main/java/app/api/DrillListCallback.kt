/*
 * Turns the favourite-drill listing response into an array of PracticeId for an ApiClient.Logger.
 * A successful body's "fav_drill_list" field is parsed with a new Gson instance and reported as
 * true with the "detail" JSON text. An error status reports false with the whole Response's
 * toString. A transport failure reports false with the throwable's message, or an empty string
 * when it has none.
 */
package app.api

import android.util.Log
import app.football.data.ApiClient
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.qualelia.footballsession.model.PracticeId
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DrillListCallback(val api: PracticeApi,val callback: ApiClient.Logger<Array<PracticeId>>) : Callback<JsonObject> {
    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
        if (response.isSuccessful) {
            Log.d(api.logTag, "Get Drill Listing: Success")
            val jsonResponse = response.body() as JsonObject
            val practiceList = Gson().fromJson(jsonResponse["fav_drill_list"], Array<PracticeId>::class.java)
            callback.logWithExtra(true, jsonResponse["detail"].toString(), practiceList)
        } else {
            Log.d(api.logTag, "Get Drill Listing: Failed ${response.code()}")
            Log.d(api.logTag, "Get Drill Listing: Failed $response")
            callback.logWithExtra(false, response.toString())
        }
    }

    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        Log.d(api.logTag, "Get Drill Listing: Failed ${t.localizedMessage ?: ""}")
        callback.logWithExtra(false, t.localizedMessage ?: "")
    }
}
