/*
 * Declares the Retrofit endpoints for reading and adding favourites, plus the log tag the practice
 * callbacks use. The leading slash on the GET path resolves against the host root, while the POST
 * path resolves against the base URL's path. addFavourite sends its map as form fields.
 */
package app.api

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.util.HashMap
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

class PracticeApi(val retrofit: Retrofit, gson: Gson) {
    interface PracticeService {
        @GET("/api/rv2/favourite/")
        fun getFavourites(): Call<JsonObject>
        @POST("api/rv2/favourite/")
        @FormUrlEncoded
        fun addFavourite(@FieldMap data: HashMap<String, String>): Call<JsonObject>
    }
    val logTag = "--PracticeAPI"


}
