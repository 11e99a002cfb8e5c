/*
 * Sets up process-wide state when the app starts: a shared Prefs instance, the context for
 * ApiUtils, emoji rendering, the Facebook and Firebase SDKs, the file downloader, and topic
 * subscriptions for push messages. Other classes reach the shared values through the companion
 * object.
 */
package com.daltetia.greece

import androidx.multidex.MultiDexApplication
import com.daltetia.greece.interfaces.ApiUtils
import com.downloader.PRDownloader
import com.downloader.PRDownloaderConfig
import com.facebook.FacebookSdk
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.vanniktech.emoji.EmojiManager
import com.vanniktech.emoji.google.GoogleEmojiProvider

class MyApplication : MultiDexApplication() {

    companion object {

        var prefs: Prefs? = null

        /**
         * These are mutable flags shared across the process, and each starts true on every launch.
         */
        var isHomeAPI: Boolean = true
        var isMeditationAPI: Boolean = true
        var isLessonAPI: Boolean = true
        var isSoundAPI: Boolean = true
        var isStoryAPI: Boolean = true
        var isCourseAPI: Boolean = true
    }

    override fun onCreate() {
        prefs = Prefs(applicationContext)
        ApiUtils.context = applicationContext
        super.onCreate()

        // Initializes the EmojiManager singleton.
        EmojiManager.install(GoogleEmojiProvider())

        FacebookSdk.sdkInitialize(applicationContext)
        FirebaseApp.initializeApp(this)

        // Read and connect timeouts are in milliseconds, so both are 30 seconds.
        val config = PRDownloaderConfig.newBuilder()
            .setReadTimeout(30000)
            .setConnectTimeout(30000)
            .build()
        // initialize on your application once
        PRDownloader.initialize(applicationContext, config)

        // The device subscribes to both topics on every launch, so messages sent to either topic
        // reach it.
        FirebaseMessaging.getInstance().subscribeToTopic("APP")
        FirebaseMessaging.getInstance().subscribeToTopic("ALL");

    }

}
