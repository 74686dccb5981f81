/*
 * Holds the shared server settings and lazily builds one ApiService from them, keeping it until
 * the base address changes. Retrofit's callback executor posts to the main looper, so enqueue
 * callbacks can update views directly. The property getters are renamed for the JVM so that they
 * do not clash with the explicit getApiKey and getService functions Java callers use.
 */
package com.e.trustmatka.networkcall

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The app's server access: its key, the Retrofit service and the network check. The server's base
 * address is the setting `api.base.url` (a system property), this machine by default.
 */
object AppUtils {

    @JvmStatic
    var baseUrl: String = System.getProperty("api.base.url", "http://localhost:8080/")
        set(value) {
            // Clearing the cache makes the next read of service rebuild Retrofit against the new
            // address; the tests rely on this to switch between a failing path and the working
            // one.
            field = value
            cached = null
        }

    private var cached: ApiService? = null

    val apiKey: String
        @JvmName("apiKeyValue") get() = System.getProperty("api.key", "bulletmatka-app")

    val service: ApiService
        @JvmName("serviceValue") get() = cached ?: Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .build()
            .create(ApiService::class.java)
            .also { cached = it }

    @JvmStatic
    fun getApiKey(): String = apiKey

    @JvmStatic
    fun getService(): ApiService = service

    @JvmStatic
    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }
}
