package app.football.data

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

object AuthInterceptor : Interceptor {

    /**
     * The token is read per request, so a new token applies to the next call.
     */
    override fun intercept(chain: Interceptor.Chain): Response {

        var original: Request = chain.request()

        val request = original.newBuilder()
                .header("Authorization", "Token ${UserManager.getToken()}")
                .build()

        return chain.proceed(request)
    }
}
