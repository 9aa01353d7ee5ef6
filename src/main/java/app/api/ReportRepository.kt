/*
 * Wraps the report endpoints of a Retrofit client and turns JSON replies into ReportSource and
 * ReportResult objects delivered through ApiClient.Logger. Each public method builds the service
 * from the shared Retrofit instance, enqueues the call asynchronously and notifies the listener
 * once, from either onResponse or onFailure. The gson and tag members are public so the separate
 * callback classes in this package can deserialize and log through them.
 */
package app.api

import android.util.Log
import ads.consent.PurchaseManager
import app.football.data.ApiClient
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.qualelia.footballsession.model.ReportResult
import com.qualelia.footballsession.model.ReportSource
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query
import retrofit2.http.Url

class ReportRepository(val retrofit: Retrofit, val gson: Gson) {

    val tag = "--ReportAPI"

    /**
     * A path starting with a slash resolves against the host root. A path without one resolves
     * under the base URL's path, so the report and report-index paths differ only when the base
     * URL has a path of its own.
     */
    interface ReportService {
        /**
         * The URL is supplied at call time, so an absolute URL replaces the base URL entirely.
         */
        @GET
        fun get(@Url url:String): Call<JsonObject>

        @FormUrlEncoded
        @POST("/api/rv2/report/")
        fun postReport(@FieldMap data: HashMap<String, String?>): Call<JsonObject>

        @FormUrlEncoded
        @PUT("/api/rv2/report_index/")
        fun postReportIndex(@FieldMap data: HashMap<String, String?>): Call<JsonObject>

        @GET("api/rv2/report_index/")
        fun getReportIndex(@Query("application") applicationId:String) : Call<JsonObject>
    }

    /**
     * Maps the whole body onto ReportSource, and on success the listener gets a fixed message
     * rather than any server text.
     */
    fun fetchReportSource(url:String, listener: ApiClient.Logger<ReportSource>) {
        val service = retrofit.create(ReportService::class.java)

        val call = service.get(url)

        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.isSuccessful) {
                    Log.d(tag, "Get ReportSource: Success - ${response}")

                    val json = response.body()!!
                    val reportSource = gson.fromJson(json, ReportSource::class.java)

                    listener.logWithExtra(true, "ReportSource loaded", reportSource)
                } else {
                    val errorBodyMsg = response.errorBody()!!.string()
                    val errorMsg = ApiClient.parseErrorMessage(errorBodyMsg)
                    Log.d(tag, "Get ReportSource: Failed - ${errorMsg}")
                    listener.logWithExtra(false, errorMsg, null)
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                Log.d(tag, "Get ReportSource: Failed - ${t.localizedMessage ?: ""}")
                listener.logWithExtra(false, "No connection", null)
            }
        })
    }

    /**
     * Posts a finished report as form fields, including the full ReportSource as JSON. The HTTP
     * status is passed along with the result so callers can tell server outcomes apart. A
     * transport failure passes -1 because no status exists.
     */
    fun submitReport(reportSource: ReportSource, listener: ApiClient.Logger<ReportResult>) {
        val service = retrofit.create(ReportService::class.java)
        val params = HashMap<String, String?>()
        // A missing or empty email becomes "-"; for example, a player whose email is "" is sent as
        // player_email=-.
        params["player_email"] = if (reportSource.player?.email.isNullOrEmpty()) "-" else reportSource.player?.email
        params["player_name"] = reportSource.player?.name
        params["position"] = reportSource.position?.title
        params["age_group"] = reportSource.ageGroup?.title
        params["report_type"] = reportSource.reportType?.title
        // Both the source and its simplified questions are serialized with this repository's Gson,
        // so field naming follows that instance's configuration.
        params["report_source"] = gson.toJson(reportSource)
        params["questions"] = gson.toJson(reportSource.getSimpleQuestions())
        params["application"] = "COACH"

        /**
         * Add local subscription status
         */
        val subscription = PurchaseManager.currentSubscription
        // Sends the sku of PurchaseManager's current subscription, or an empty value when there is
        // none.
        params["has_subscription"] = subscription?.sku ?: ""

        val call = service.postReport(params)

        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.isSuccessful) {
                    Log.d(tag, "Report submission: Success")


                    val json = response.body()!!
                    val element = json["report_result"]
                    val reportResult = gson.fromJson(element, ReportResult::class.java)

                    val message = json["detail"].toString()
                    listener.logWithExtraCode(true, message, reportResult, response.code())
                } else {
                    val errorBodyMsg = response.errorBody()!!.string()
                    val errorMsg = ApiClient.parseErrorMessage(errorBodyMsg)
                    Log.d(tag, "Report submission: Failed - ${errorMsg}")
                    Log.d(tag, "Report submission: Failed - ${response.code()}")
                    listener.logWithExtraCode(false, errorMsg, null, response.code())
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                Log.d(tag, "Report submission: Failed ${t.localizedMessage ?: ""}")
                listener.logWithExtraCode(false, "No connection", null, -1)
            }
        })
    }


}
