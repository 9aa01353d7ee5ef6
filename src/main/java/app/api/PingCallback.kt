/*
 * Relays a ping's result to an ApiClient.Logger as a success flag, a message and a code. The
 * message, code and summary of each response are logged first. Success reports the body's "detail"
 * JSON text with the status code. An error status reports the HTTP reason phrase with that code. A
 * transport failure prints its stack trace and reports its message, or an empty string, with -1.
 */
package app.api

import android.util.Log
import app.football.data.ApiClient
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PingCallback(val api: LoginApi, val callback: ApiClient.Logger<Any>): Callback<JsonObject> {
    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
        Log.d(api.TAG, response.message())
        Log.d(api.TAG, response.code().toString())
        Log.d(api.TAG, response.toString())
        if(response.isSuccessful) {
            val jsonResponse = response.body() as JsonObject
            Log.d ("Ping: Success", jsonResponse["detail"].toString() )
            callback.logWithCode(true, jsonResponse["detail"].toString(), response.code())
        } else {
            Log.d(api.TAG, "Ping: Failed ${response.code()}")
            Log.d (api.TAG, "Ping: Failed $response" )
            callback.logWithCode(false, response.message(), response.code())
        }
    }

    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        Log.d (api.TAG, "Ping: Failure ${t.localizedMessage ?: ""}")
        t.printStackTrace()
        callback.logWithCode(false, t.localizedMessage ?: "", -1)

    }
}
