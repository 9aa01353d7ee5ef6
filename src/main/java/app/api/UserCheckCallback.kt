/*
 * Tells an ApiClient.Logger whether the server knows the user, as "Existing user" or "New user"
 * with the HTTP code. On success the body's "terms_read" flag is copied into UserManager's session
 * and profile state before the logger runs, so the listener sees the updated state. An error
 * status is treated as a new user only when its body is JSON with a "detail" key. Otherwise
 * JSONObject throws and the catch reports "Server error" with -1. A transport failure reports "No
 * connection" with -1.
 */
package app.api

import android.util.Log
import app.football.data.ApiClient
import app.football.data.UserManager
import com.google.gson.JsonObject
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UserCheckCallback(val api: LoginApi, val callback: ApiClient.Logger<Any>) : Callback<JsonObject> {
    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
        Log.d(api.TAG, "isUser: ${response.code()} - ${response.message()}")
        if (response.isSuccessful) {
            val user = response.body() as JsonObject
            Log.d(api.TAG, "isUser: Success - ${user["detail"]}")

            // Both flags mirror the server's "terms_read" value
            UserManager.sessionActive = user["terms_read"].asBoolean
            UserManager.profile.termsPolicyAgree = user["terms_read"].asBoolean
            callback.logWithCode(true, "Existing user", response.code())
        } else {
            try {
                val errorBody = response.errorBody()!!.string()
                val jsonErrorResponse = JSONObject(errorBody)
                Log.d(api.TAG, "isUser: Failed - ${jsonErrorResponse["detail"]}")
                callback.logWithCode(false, "New user", response.code())
            } catch (e: Exception) {
                Log.d(api.TAG, "isUser: Failed - Exception - ${e.localizedMessage}")
                callback.logWithCode(false, "Server error", -1)
            }

        }
    }

    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        callback.logWithCode(false, "No connection", -1)
        t.printStackTrace()
    }
}
