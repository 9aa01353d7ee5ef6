/*
 * Declares the session endpoints for Retrofit; the repository keeps only the Retrofit client and a
 * log tag, which matches ReportRepository's tag so both write to the same log stream.
 */
package app.api

import com.google.gson.Gson
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

class SessionRepository(val retrofit: Retrofit, gson: Gson) {
    val tag = "--ReportAPI"


    interface SessionService {
        @FormUrlEncoded
        @POST("api/rv2/session/")
        fun postSession(@FieldMap data: HashMap<String, String>): Call<JsonObject>

        @get:GET("api/rv2/session/")
        val sessions: Call<JsonObject>
    }

}
