/*
 * Reports billing state to the server. updateSubscription sends a purchase and its dates as form
 * fields, and deleteSubscription cancels the subscription for the COACH application. Both build
 * the service from the shared Retrofit client and enqueue the call asynchronously. Neither returns
 * a value or notifies a caller, so their outcomes appear only in the log under tag.
 */
package app.api

import android.util.Log
import app.football.data.ApiClient
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.qualelia.footballsession.model.Subscription
import java.text.SimpleDateFormat
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.DELETE
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.PUT
import retrofit2.http.Query

class SubscriptionRepository(val retrofit: Retrofit, gson: Gson) {

    val tag = "--SubscriptionAPI"

    interface BillingService {
        @FormUrlEncoded
        @PUT("api/rv2/subscription/")
        fun postSubscription(@FieldMap data: HashMap<String, String?>): Call<JsonObject>

        @DELETE("api/rv2/subscription/")
        fun cancelSubscription(@Query("application") applicationId:String) : Call<JsonObject>
    }

    /**
     * Sends a DELETE with application=COACH as a query parameter; success and failure are only
     * logged.
     */
    fun deleteSubscription(){
        val service = retrofit.create(BillingService::class.java)

        val call = service.cancelSubscription("COACH")

        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.isSuccessful) {

                    Log.d(tag, "Subscription Delete: Success \n${response}")
                } else {
                    Log.d(tag, "Subscription Delete: Failed \n${response}")
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                Log.d(tag, "Subscription Delete: Failed ${t.localizedMessage ?: ""}")
            }
        })
    }

    fun updateSubscription(subscription: Subscription){
        val service = retrofit.create(BillingService::class.java)
        val params = HashMap<String, String?>()
        params["sku"] = subscription.sku
        // The pattern's Z prints the numeric offset of the device's default time zone, such as
        // +0100. Locale.UK keeps digits and separators fixed whatever the user's locale, and the
        // same pattern is used for all three dates.
        params["purchase_time"] = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.UK).format(subscription.purchaseTime)
        params["purchase_token"] = subscription.purchaseToken
        // The Boolean is sent as the text true or false.
        params["auto_renew"] = subscription.autoRenew.toString()
        params["start_date"] = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.UK).format(subscription.startDate)
        params["end_date"] = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.UK).format(subscription.endDate)
        params["application"] = "COACH"

        val call = service.postSubscription(params)

        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.isSuccessful) {
                    val json = response.body()!!

                    Log.d(tag, "Subscription update: Success \n${response}")
                    Log.d(tag, "Subscription update: Success \n${json}")
                } else {
                    // Starts at "-" so the log still has a message if the error body is null or
                    // parsing throws; the empty catch keeps either exception inside this callback.
                    var errorMessage = "-"
                    try {
                        errorMessage = ApiClient.parseErrorMessage(response.errorBody()!!.string())
                    }catch (e:Exception){}
                    Log.d(tag, "Subscription update: Failed - ${errorMessage}")
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                Log.d(tag, "Subscription update: Failed ${t.localizedMessage ?: ""}")
            }
        })

    }
}
