package app.football.data

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

object TokenInterceptor : Interceptor {

    /**
     * header() overwrites any Authorization value the caller already set.
     */
    override fun intercept(chain: Interceptor.Chain): Response {

        var original: Request = chain.request()

        val request = original.newBuilder()
                .header("Authorization", "Token ${UserManager.getToken()}")
                .build()

        return chain.proceed(request)
    }
}
