/*
 * Reports the outcome of a PIN request to an ApiClient.Logger as a flag, a message and an HTTP
 * code. On success the Gson body is serialised again and read through org.json for "detail". On an
 * error status "detail" is read from the raw error body. An error body that is not JSON, or that
 * has no "detail" key, makes JSONObject throw, and the catch reports "Server error". Transport
 * failures report "No connection", and both of these cases use -1 as the code.
 */
package app.api

import android.util.Log
import app.football.data.ApiClient
import com.google.gson.JsonObject
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PinRequestCallback(val api: LoginApi, val callback: ApiClient.Logger<Any>) : Callback<JsonObject> {
    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
        if (response.isSuccessful) {
            Log.d(api.TAG, "Pin request: Success $response")
            val jsonString = api.gson.toJson(response.body())
            val obj = JSONObject(jsonString)
            // optString returns an empty string when "detail" is absent, so this branch does not
            // throw on a body without it.
            callback.logWithCode(true, obj.optString("detail"), response.code())
        } else {
            try {
                val errorBody = response.errorBody()!!.string()
                val jsonErrorResponse = JSONObject(errorBody)
                Log.d(api.TAG, "Pin request: Failed ${jsonErrorResponse["detail"]}")
                callback.logWithCode(false, jsonErrorResponse["detail"].toString(), response.code())
            } catch (e: Exception) {
                Log.d(api.TAG, "Pin request: Failed - Exception - ${e.localizedMessage}")
                callback.logWithCode(false, "Server error", -1)
            }
        }
    }

    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        Log.d(api.TAG, "Pin request: Failed ${t.localizedMessage ?: "Pin request failed"}")
        callback.logWithCode(false, "No connection", -1)
    }
}
