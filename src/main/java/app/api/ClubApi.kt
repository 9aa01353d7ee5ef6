package app.api

import com.google.gson.Gson
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.DELETE
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Holds the Retrofit and Gson instances the club callbacks use. TAG prefixes their log lines.
 */
class ClubApi(val retrofit: Retrofit, val gson: Gson) {

    val TAG = "--ClubAPI"

    interface ClubService {
        /**
         * All three calls share one path and differ by HTTP method; delete sends pk as a query
         * parameter.
         */
        @get:GET("api/rv2/club/")
        val clubs: Call<JsonObject>

        @FormUrlEncoded
        @POST("api/rv2/club/")
        fun saveClub(@FieldMap body: MutableMap<String?, String?>?): Call<JsonObject>

        @DELETE("api/rv2/club/")
        fun deleteClub(@Query("pk") pk: String?): Call<JsonObject>
    }

}
