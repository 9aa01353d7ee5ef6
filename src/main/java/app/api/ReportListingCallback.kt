/*
 * Converts a report-listing reply into ReportRecords and passes it to an ApiClient.Logger with a
 * success flag and a message. Unlike the player-assignment callback, this one deserializes the
 * whole response body, not one member. HTTP errors pass the parsed error body and transport
 * failures a fixed "No connection" message, both with a null payload.
 */
package app.api

import android.util.Log
import app.football.data.ApiClient
import com.google.gson.JsonObject
import com.qualelia.footballsession.model.ReportRecords
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ReportListingCallback(
        val repository: ReportRepository,
        val listener: ApiClient.Logger<ReportRecords>) : Callback<JsonObject> {

    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
        if (response.isSuccessful) {
            Log.d(repository.tag, "Report Listing: Success ${response}")

            val json = response.body()!!
            val records = repository.gson.fromJson(json, ReportRecords::class.java)

            val message = json["detail"].toString()
            listener.logWithExtra(true, message, records)
        } else {
            // The error body is read into a string once before parsing, since OkHttp's
            // ResponseBody stream can be consumed only once.
            val errorBodyMsg = response.errorBody()!!.string()
            val errorMsg = ApiClient.parseErrorMessage(errorBodyMsg)
            Log.d(repository.tag, "Report Listing: Failed - ${errorMsg}")
            listener.logWithExtra(false, errorMsg, null)
        }
    }

    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        Log.d(repository.tag, "Report Listing: Failed - ${t.localizedMessage ?: ""}")
        listener.logWithExtra(false, "No connection", null)
    }
}
