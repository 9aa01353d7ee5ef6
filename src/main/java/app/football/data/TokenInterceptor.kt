package app.football.data

import okhttp3.Interceptor
import okhttp3.Response

object TokenInterceptor : Interceptor {

    /**
     * header() overwrites any Authorization value the caller already set. Without a stored token
     * no Authorization header is sent.
     */
    override fun intercept(chain: Interceptor.Chain): Response {

        val request = chain.request().newBuilder()
                .apply { UserManager.token?.let { header("Authorization", "Token $it") } }
                .build()

        return chain.proceed(request)
    }
}
