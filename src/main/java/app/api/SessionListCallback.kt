/*
 * Turns a session-listing reply into an array of SessionId values for an ApiClient.Logger. On
 * success the session_list member is parsed with a new default Gson, not with a repository
 * instance. On an HTTP error the Response's own string form becomes the message rather than a
 * parsed error body. A transport failure passes the exception's localized message, or nothing when
 * it has none.
 */
package app.api

import android.util.Log
import app.football.data.ApiClient
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.qualelia.footballsession.model.SessionId
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SessionListCallback(
        val sessionRepository: SessionRepository,
        val listener: ApiClient.Logger<Array<SessionId>>) : Callback<JsonObject> {
    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
        if (response.isSuccessful) {
            Log.d(sessionRepository.tag, "Session listing: Success ${response}")

            Log.d(sessionRepository.tag, "Session listing: Success ${response.body()}")

            val json = response.body()!!
            val sessionId = Gson().fromJson(json["session_list"], Array<SessionId>::class.java)

            val message = json["detail"].toString()
            listener.logWithExtra(true, message, sessionId)
        } else {
            Log.d(sessionRepository.tag, "Session listing: Failed ${response}")
            listener.logWithExtra(false, "${response}", null)
        }
    }

    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        Log.d(sessionRepository.tag, "Session listing: Failed ${t.localizedMessage ?: ""}")
        listener.logWithExtra(false, "${t.localizedMessage ?: ""}", null)
    }
}
