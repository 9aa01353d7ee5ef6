/*
 * Handles pin login and device log-out against the server for the COACH application, and declares
 * the endpoints that UserManager uses for ping and device refresh. Login goes through the
 * headerless Retrofit instance, while log-out goes through the main one. Results reach callers
 * through ApiClient.Logger.logWithCode: a real HTTP code marks a server answer, and -1 marks a
 * call that got none. A successful login writes the token and email into UserManager and persists
 * them before the listener is called.
 */
package app.api

import android.os.Build
import android.util.Log
import app.football.data.ApiClient
import app.football.data.UserManager
import com.google.gson.Gson
import com.google.gson.JsonObject
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

class LoginApi(val retrofit: Retrofit,
               val retrofitHeaderless: Retrofit,
               val gson: Gson) {

    /**
     * Login, register and the device calls identify this install by app_id. Ping takes no
     * parameters.
     */
    interface LoginService {
        @get:GET("api/rv2/ping/")
        val ping: Call<JsonObject>

        @GET("api/rv2/devices/")
        fun fetchDevices(@Query("application") application: String?): Call<JsonObject>

        @GET("api/rv2/login/")
        fun loginWithPin(@Query("pin") pin: String?, @Query("app_id") app_id: String?, @Query("device") device: String?, @Query("application") application: String?): Call<JsonObject>

        @GET("api/rv2/user/")
        fun fetchUser(@Query("email") email: String?, @Query("application") application: String?): Call<JsonObject>

        @FormUrlEncoded
        @POST("api/rv2/login/")
        fun register(@Field("email") email: String?,
                  @Field("name") name: String?,
                  @Field("marketing_opt_in") marketingOptIn: Boolean,
                  @Field("terms_policy_agree") termsPolicyAgree: Boolean,
                  @Field("app_id") app_id: String?,
                  @Field("application") application: String?): Call<JsonObject>

        @FormUrlEncoded
        @PUT("api/rv2/devices/")
        fun updateDevice(@Field("app_id") app_id: String?,
                         @Field("application") application: String?): Call<JsonObject>

        @FormUrlEncoded
        @POST("api/rv2/devices/")
        fun logoutDevice(@Field("app_id") app_id: String?, @Field("application") application: String?): Call<JsonObject>
    }

    val TAG = "--LoginAPI"

    fun loginWithPin(pin: String, listener: ApiClient.Logger<Any>) {
        // The device field is the manufacturer and the model joined by a space. appId must already
        // be set, which UserManager's init ensures.
        val request = retrofitHeaderless.create(LoginService::class.java).loginWithPin(
                pin, UserManager.appId!!, Build.MANUFACTURER + " " + Build.MODEL, "COACH")
        request.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.isSuccessful) {
                    // the request URL carries the pin, so only the status code is logged
                    Log.d(TAG, "Login: Success " + response.code())
                    // The body is serialised again into an org.json JSONObject, so that optString
                    // can supply empty defaults for absent fields.
                    val resp = JSONObject(gson.toJson(response.body()))
                    val token = resp.optString("token")
                    val email = resp.optString("player_email")
                    val msg = resp.optString("detail", "")
                    // UserManager is updated and saved before the listener runs, so the listener
                    // already sees the new token and email there.
                    UserManager.profile.email = email
                    UserManager.token = token
                    UserManager.saveToPreferences()
                    // Success needs a non-empty token. For example, a 200 reply with no token
                    // reports false with code 200.
                    listener.logWithCode(!(token == null || token.isEmpty()), msg, response.code())
                } else {
                    Log.d(TAG, "Login: Failed " + response.code())
                    listener.logWithCode(false, response.message(), response.code())
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                Log.d(TAG, "Login: Failed " + (t.localizedMessage ?: "Login failed"))
                // Code -1 marks a call that got no HTTP reply at all.
                listener.logWithCode(false, t.localizedMessage ?: "Login Failed", -1)
            }
        })
    }

    /**
     * Logs this device out through the device log-out call, with the app's own id.
     */
    fun logout(token: String, listener: ApiClient.Logger<Any>) = logoutDevice(UserManager.appId!!, listener)

    fun logoutDevice(app_id: String, listener: ApiClient.Logger<Any>) {
        // Uses the main Retrofit instance, unlike loginWithPin, and always names the COACH
        // application.
        val request = retrofit.create(LoginService::class.java).logoutDevice(app_id, "COACH")
        // The reply goes to LogoutDeviceCallback, which forwards the HTTP code.
        request.enqueue(LogoutDeviceCallback(listener, this))
    }

    /**
     * On success it forwards the server's detail text and the HTTP code. On a failed status it
     * forwards response.message() and the code. No local state is touched.
     */
    class LogoutDeviceCallback(private val listener: ApiClient.Logger<Any>,
                               private val loginApi: LoginApi) : Callback<JsonObject> {
        override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
            if (response.isSuccessful) {
                val resp = response.body() as JsonObject
                Log.d("Logout Device: Success", resp["detail"].toString())
                listener.logWithCode(true, resp["detail"].toString(), response.code())
            } else {
                Log.d(loginApi.TAG, "Logout Device: Failed " + response)
                listener.logWithCode(false, response.message(), response.code())
            }
        }

        override fun onFailure(call: Call<JsonObject>, t: Throwable) {
            Log.d(loginApi.TAG, "Logout Device request: Failed " + (t.localizedMessage ?: "Device logout failed"))
            // Code -1 again means that no HTTP reply came, the same convention loginWithPin uses.
            listener.logWithCode(false, "No connection", -1)
        }
    }

}
