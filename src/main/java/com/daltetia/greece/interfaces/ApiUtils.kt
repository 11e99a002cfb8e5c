package com.daltetia.greece.interfaces

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.daltetia.greece.R
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Holds the one MindFulNessAPI client. Its base URL is the string resource server_url, read
 * through context, which MyApplication.onCreate sets once before any screen calls the API.
 */
object ApiUtils {

    lateinit var context: Context

    private val apiService: MindFulNessAPI by lazy {
        Retrofit.Builder()
            .baseUrl(context.getString(R.string.server_url))
            .addConverterFactory(GsonConverterFactory.create())
            // Replies are handed to the callbacks on the main thread, as the UI code expects.
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .build()
            .create(MindFulNessAPI::class.java)
    }

    @JvmStatic
    fun getAPIService(): MindFulNessAPI = apiService
}
