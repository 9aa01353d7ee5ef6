/*
 * Reports the result of a practice sync to an ApiClient.Logger. On success the response's "detail"
 * field is itself parsed as the PracticeId array, so one element supplies both the message text
 * and the list. An error status passes its raw error body to ApiClient.parseErrorMessage and
 * reports that text. A transport failure reports its message or a fixed fallback.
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

class PracticeUploadCallback(val api: PracticeApi,val callback: ApiClient.Logger<Array<PracticeId>>) : Callback<JsonObject> {
    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
        if (response.isSuccessful) {
            val jsonResponse = response.body() as JsonObject
            Log.d(api.logTag, "Practice sync: Success \n$response")
            Log.d(api.logTag, "Practice sync: Success \n$jsonResponse")
            val practiceList = Gson().fromJson(jsonResponse["detail"], Array<PracticeId>::class.java)
            callback.logWithExtra(true, jsonResponse["detail"].toString(), practiceList)
        } else {
            val errorMessage = ApiClient.parseErrorMessage(response.errorBody()!!.string())
            Log.d(api.logTag, "Practice sync: Failed - $errorMessage")
            callback.logWithExtra(false, errorMessage)
        }
    }

    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        Log.d(api.logTag, "Practice sync: Failed ${t.localizedMessage ?: "Practice sync failed"}")
        callback.logWithExtra(false, t.localizedMessage ?: "Practice sync failed")
    }
}
