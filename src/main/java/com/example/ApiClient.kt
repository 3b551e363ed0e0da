/*
 * Builds one shared Retrofit ApiService with Moshi JSON conversion and an OkHttp client that has
 * fixed timeouts and debug-only body logging.
 */
package com.example

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

object ApiClient {
    const val DEFAULT_BASE_URL = BuildConfig.BASE_URL
    /**
     * Formed by appending paths to the base URL, which therefore has to end with a slash.
     */
    const val NOTIFICATION_ENDPOINT = "${DEFAULT_BASE_URL}api/payments/notification"
    const val LINK_ENDPOINT = "${DEFAULT_BASE_URL}api/devices/link"

    private val moshi: Moshi = Moshi.Builder()
        .addLast(KotlinJsonAdapterFactory())
        .build()

    private val loggingInterceptor = HttpLoggingInterceptor().apply {
        level = if (BuildConfig.DEBUG) {
            HttpLoggingInterceptor.Level.BODY
        } else {
            HttpLoggingInterceptor.Level.NONE
        }
        // Bearer tokens are masked in logged headers.
        redactHeader("Authorization")
    }

    /**
     * Connect, read and write each allow 15 seconds, but the whole call is capped at 20 seconds.
     */
    private val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(loggingInterceptor)
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .writeTimeout(15, TimeUnit.SECONDS)
        .callTimeout(20, TimeUnit.SECONDS)
        .build()

    /**
     * Built on first access and reused afterwards.
     */
    val service: ApiService by lazy {
        Retrofit.Builder()
            .baseUrl(DEFAULT_BASE_URL)
            .client(okHttpClient)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
            .create(ApiService::class.java)
    }
}
