package app.football.data

import okhttp3.Interceptor
import okhttp3.Response

object AuthInterceptor : Interceptor {

    /**
     * The token is read per request, so a new token applies to the next call. Without a stored
     * token no Authorization header is sent.
     */
    override fun intercept(chain: Interceptor.Chain): Response {

        val request = chain.request().newBuilder()
                .apply { UserManager.token?.let { header("Authorization", "Token $it") } }
                .build()

        return chain.proceed(request)
    }
}
