/*
 * Handles the server reply to a player-assignment request by turning it into a ReportRecord for an
 * ApiClient.Logger. A success passes the parsed record with the detail text. An HTTP error passes
 * the parsed error body instead. A transport failure reports a fixed "No connection" message. Both
 * failure paths send a null payload.
 */
package app.api

import android.util.Log
import app.football.data.ApiClient
import com.google.gson.JsonObject
import com.qualelia.footballsession.model.ReportRecords
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PlayerAssignedCallback(
        val repository: ReportRepository,
        val listener: ApiClient.Logger<ReportRecords.ReportRecord>) : Callback<JsonObject> {

    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
        if (response.isSuccessful) {
            Log.d(repository.tag, "Player assigned: Success")
            val json = response.body()!!
            // Only the "record" member is mapped onto ReportRecord; the rest of the body is used
            // just for the detail message.
            val record = repository.gson.fromJson(json["record"], ReportRecords.ReportRecord::class.java)

            val message = json["detail"].toString()
            listener.logWithExtra(true, message, record)
        } else {
            val errorMsg = ApiClient.parseErrorMessage(response.errorBody()!!.string())
            Log.d(repository.tag, "Player assigned: Failed - ${errorMsg}")
            listener.logWithExtra(false, errorMsg, null)
        }
    }

    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        Log.d(repository.tag, "Player assigned: Failed - ${t.localizedMessage ?: ""}")
        listener.logWithExtra(false, "No connection", null)
    }

}
