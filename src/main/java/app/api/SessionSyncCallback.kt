/*
 * Parses a session-sync reply into an array of Session objects and hands it to an
 * ApiClient.Logger. Each successful reply builds a Gson with a DateTypeAdapter registered for
 * Date, so session dates are read by that adapter rather than by Gson's default date handling.
 * HTTP errors pass the parsed error body and transport failures the exception's localized message,
 * both with a null payload.
 */
package app.api

import android.util.Log
import app.football.data.ApiClient
import app.media.DateTypeAdapter
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.qualelia.footballsession.model.Session
import java.util.Date
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SessionSyncCallback(
        val sessionRepository: SessionRepository,
        val listener: ApiClient.Logger<Array<com.qualelia.footballsession.model.Session>>) : Callback<JsonObject> {

    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
        if (response.isSuccessful) {
            val json = response.body()!!

            Log.d(sessionRepository.tag, "Sessions sync: Success \n${response}")
            Log.d(sessionRepository.tag, "Sessions sync: Success \n${json}")

            val gson = GsonBuilder()
                    .registerTypeAdapter(Date::class.java, DateTypeAdapter())
                    .create()

            // The detail member serves as the session array here and as the message text below, so
            // the message carries the array's JSON rather than a short note.
            val sessions = gson.fromJson(json["detail"], Array<Session>::class.java)

            val message = json["detail"].toString()
            listener.logWithExtra(true, message, sessions)
        } else {
            val errorBodyMsg = response.errorBody()!!.string()
            val errorMsg = ApiClient.parseErrorMessage(errorBodyMsg)
            Log.d(sessionRepository.tag, "Session sync: Failed - ${errorMsg}")
            listener.logWithExtra(false, errorMsg, null)
        }
    }

    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        Log.d(sessionRepository.tag, "Session sync: Failed ${t.localizedMessage ?: ""}")
        listener.logWithExtra(false, "${t.localizedMessage ?: ""}", null)
    }

}
