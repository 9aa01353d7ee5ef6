/*
 * Builds, once on first use of the object, the Retrofit instances and API services the app uses to
 * talk to its server, and offers helpers for full URLs and server error text. The init block
 * creates three Retrofit instances on the same base address. The first has a client with a
 * 200-second connect timeout, the second a client with the default timeout, and the third uses
 * Retrofit's default client. The first two add the stored token through an interceptor. Each
 * service receives one or two of these instances together with a shared Gson, and all callbacks
 * are posted to the main looper.
 */
package app.football.data

import android.os.Handler
import android.os.Looper
import android.util.Log
import app.api.ClubApi
import app.api.LoginApi
import app.api.PracticeApi
import app.api.ProfileApi
import app.api.ReportRepository
import app.api.SessionRepository
import app.api.SubscriptionRepository
import app.media.ClassAnnotationFilter
import com.google.gson.GsonBuilder
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {

 // The server in use: the system property "backend.url" (tests, the replacement server) or the live address.
 val API_LIVE_ADDRESS: String = System.getProperty("backend.url")?.trimEnd('/') ?: "https://backend.example"

    /**
     * Joins the base address and the endpoint with no separator between them. Trailing slashes are
     * trimmed from the base, so endpoints are expected to start with "/": for example, "/users/"
     * gives the base followed by "/users/".
     */
    fun buildUrl(endPoint: String?): String {
        return "$API_LIVE_ADDRESS$endPoint"
    }

    /**
     * Returns the "detail" field of a JSON error body as text. If the text is not JSON or has no
     * "detail" field (JSONObject.get throws then), it returns "Server Error". For example,
     * {"detail":"Not found."} gives "Not found.".
     */
    fun parseErrorMessage(errorString: String): String {
        try {
            Log.d("NETWORK", errorString)
            val jErr = JSONObject(errorString)
            Log.d("Api Error: ", jErr.toString())
            return jErr.get("detail").toString()
        } catch (e: Exception) {
            e.printStackTrace()
            return "Server Error"
        }
    }

    // Callbacks do nothing by default; subclasses override the ones they need.
    open class Logger<in T> {
        open fun log(success: Boolean, message: String) {
        }
        open fun logWithExtra(success: Boolean, message: String, extra: T? = null) {
        }
        open fun logWithCode(success: Boolean, message: String, code: Int) {
        }
        /**
         * A call that omits code receives -99.
         */
        open fun logWithExtraCode(success: Boolean, message: String, extra: T? = null, code: Int = -99) {
        }
    }

    /**
     * Assigned once in init. Kotlin runs that block when ApiClient is first accessed, so every
     * service below exists before any can be read.
     */
    val loginApi: LoginApi
    val sessionRepository: SessionRepository
    val practiceApi: PracticeApi
    val reportRepository: ReportRepository
    val subscriptionRepository: SubscriptionRepository
    val profileApi: ProfileApi
    val clubApi: ClubApi

    init {
        // Callbacks run on the main thread, as Retrofit does by default on a device.
        val mainThread = java.util.concurrent.Executor { Handler(Looper.getMainLooper()).post(it) }

        val authClient = OkHttpClient.Builder()
                .addInterceptor(AuthInterceptor)
                .connectTimeout(200, TimeUnit.SECONDS)
                .build()

        val authRetrofit = Retrofit.Builder()
                .baseUrl(API_LIVE_ADDRESS)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainThread)
                .client(authClient)
                .build()

        // Unlike authClient, this client keeps OkHttp's default connect timeout of 10 seconds.
        val tokenClient = OkHttpClient.Builder()
                .addInterceptor(TokenInterceptor)
                .build()

        val tokenRetrofit = Retrofit.Builder()
                .baseUrl(API_LIVE_ADDRESS)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainThread)
                .client(tokenClient)
                .build()

        // Retrofit without a client of its own, so no auth header is added
        val headerlessRetrofit = Retrofit.Builder()
                .baseUrl(API_LIVE_ADDRESS)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainThread)
                .build()

        // Only the services receive this Gson. The Retrofit converters above come from
        // GsonConverterFactory.create(), which uses a default Gson without this 12-hour date
        // format or the exclusion strategy.
        val gson = GsonBuilder()
                .addSerializationExclusionStrategy(ClassAnnotationFilter())
                .setDateFormat("MMM d, yyyy hh:mm:ss aaa")
                .create()

        // Only loginApi gets the headerless Retrofit. Every other service always sends the
        // token header.
        loginApi = LoginApi(authRetrofit, headerlessRetrofit, gson)
        sessionRepository = SessionRepository(tokenRetrofit, gson)
        practiceApi = PracticeApi(tokenRetrofit, gson)
        reportRepository = ReportRepository(tokenRetrofit, gson)
        subscriptionRepository = SubscriptionRepository(tokenRetrofit, gson)
        profileApi = ProfileApi(tokenRetrofit, gson)
        clubApi = ClubApi(tokenRetrofit, gson)
    }


}
