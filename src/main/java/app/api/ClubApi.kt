/*
 * Wraps the server's club endpoints: it lists clubs, saves one as form fields and deletes one by
 * pk. Each public method builds a new ClubService from the shared Retrofit and queues the call
 * asynchronously. The reply goes to a matching callback class, which reads TAG and gson back from
 * this instance and reports to the listener.
 */
package app.api

import app.football.data.ApiClient
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.qualelia.footballsession.model.Club
import com.qualelia.footballsession.model.ClubListing
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.DELETE
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

class ClubApi(val retrofit: Retrofit, val gson: Gson) {

    val TAG = "--ClubAPI"

    interface ClubService {
        @get:GET("api/rv2/club/")
        val clubs: Call<JsonObject>

        @FormUrlEncoded
        @POST("api/rv2/club/")
        fun saveClub(@FieldMap body: MutableMap<String?, String?>?): Call<JsonObject>

        @DELETE("api/rv2/club/")
        fun deleteClub(@Query("pk") pk: String?): Call<JsonObject>
    }

    fun getClubs(listener: ApiClient.Logger<ClubListing>) {
        retrofit.create(ClubService::class.java).clubs.enqueue(ClubListingCallback(this, listener))
    }

    /**
     * A null text field is sent as an empty string, so the form always carries all five keys. The
     * pk is sent in its string form.
     */
    fun saveClub(club: Club, listener: ApiClient.Logger<Int>) {
        val body = mutableMapOf<String?, String?>()
        body["pk"] = club.pk.toString()
        body["title"] = club.title ?: ""
        body["email"] = club.email ?: ""
        body["color"] = club.color ?: ""
        body["logo"] = club.logo ?: ""
        retrofit.create(ClubService::class.java).saveClub(body).enqueue(ClubSaveCallback(this, listener))
    }

    fun deleteClub(pk: String, listener: ApiClient.Logger<Any>) {
        retrofit.create(ClubService::class.java).deleteClub(pk).enqueue(ClubDeleteCallback(this, listener))
    }

}
