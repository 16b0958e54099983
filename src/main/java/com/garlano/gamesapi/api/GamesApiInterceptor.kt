package com.garlano.gamesapi.api

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Tells the games API which app sends each request.
 */
class GamesApiInterceptor(private val applicationId: String) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(
            chain.request().newBuilder()
                .header(GamesApi.HEADER_APPLICATION_ID, applicationId)
                .build()
        )
}
