/*
 * Declares the Retrofit endpoints for reading and updating the player profile. It holds the Gson
 * instance and log tag that the profile callbacks use. updateProfile sends its map as form-encoded
 * fields in a PUT request.
 */
package app.api

import com.google.gson.Gson
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.PUT

class ProfileApi(val retrofit: Retrofit, val gson: Gson) {
    interface ProfileService {
        @FormUrlEncoded
        @PUT("api/rv2/player_profile/")
        fun updateProfile(@FieldMap body: Map<String, String>): Call<JsonObject>
        @GET("api/rv2/player_profile/")
        fun get(): Call<JsonObject>
    }
    val logTag = "--ProfileAPI"
}
