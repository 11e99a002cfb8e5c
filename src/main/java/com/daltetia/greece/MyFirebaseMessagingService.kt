/*
 * Receives push messages from Firebase Cloud Messaging and turns them into system notifications. A
 * new token is written to Prefs under PREF_FCM_TOKEN. Each incoming message first triggers a
 * broadcast; then its data fields are copied into Prefs and its text is kept in the message field.
 * The notification uses that text as the body and the "status" field as the title, and tapping it
 * opens MainActivity in a fresh task.
 */
package com.daltetia.greece

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.daltetia.greece.activity.MainActivity
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.Random

class MyFirebaseMessagingService : FirebaseMessagingService() {

    companion object {
        private const val TAG = "MyFirebaseMsgService"
    }

    val INTENT_FILTER = "INTENT_FILTER"
    /**
     * This is kept on the service instance, so when a later payload fails before assigning it, the
     * notification uses the previous message's text, or empty text for the first message.
     */
    var message = ""

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        val prefs = Prefs(this)
        prefs.save(Constants.PREF_FCM_TOKEN, token)
        Log.e(TAG, "onNewToken")
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val prefs = Prefs(this)
        val badge = remoteMessage.data["badge"].toString()
        // Sent on every message, before the payload is read, to any receiver registered for the
        // INTENT_FILTER action.
        val intent = Intent(INTENT_FILTER)
        sendBroadcast(intent)
        Log.e(TAG, "From: ${remoteMessage.from}")
        Log.e(TAG, "From: ${remoteMessage}")
        remoteMessage.data.isEmpty()

        // Check if message contains a data payload.
        if (remoteMessage.data != null) {
            Log.e(TAG, "Message data payload: " + remoteMessage.data)
            try {
                val prefs = Prefs(applicationContext)
                // Fields are read in order and !! throws on a missing key, so a payload without
                // click_action also leaves the room and message fields unset; the catch swallows
                // the exception.
                val clickaction = remoteMessage.data["click_action"]!!
                prefs.clickaction = clickaction
                prefs.sessionid = remoteMessage.data["room"].toString()
                message = remoteMessage.data["message"]!!

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        try {
            // The status field becomes the title; if it is absent, !! throws and no notification
            // is shown.
            sendNotification(message, remoteMessage.data["status"]!!)

        } catch (e: Exception) {
            e.printStackTrace()
        }
        val simpleDateFormat: DateFormat = SimpleDateFormat("dd-MM-yyyy", Locale.US)
        val cal: Calendar = Calendar.getInstance()
        cal.add(Calendar.DATE, +0)
        val currentDateForImagePriview: String = simpleDateFormat.format(cal.getTime())

    }

    private fun handleNow() {
        Log.e(TAG, "Short lived task is done.")
    }


    /**
     * Create and show a simple notification containing the received FCM message.
     *
     */
    private fun sendNotification(messageBody: String, title: String) {
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // NEW_TASK together with CLEAR_TASK discards the existing task, so tapping the
        // notification starts MainActivity as the new root.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val pendingIntent = PendingIntent.getActivity(
            this, 0, intent,
            PendingIntent.FLAG_IMMUTABLE
        )
        // The app name serves as both the channel ID and the ticker text.
        val CHANNEL_ID = getString(R.string.app_name)
        val notificationBuilder: NotificationCompat.Builder =
            NotificationCompat.Builder(this, CHANNEL_ID)
        val defaultSoundUri: Uri =
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        notificationBuilder.setTicker(getString(R.string.app_name)).setWhen(0)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .setContentTitle(title)
            .setSmallIcon(R.drawable.ic_noti_created_new)
            .setLargeIcon(BitmapFactory.decodeResource(this.resources, R.mipmap.ic_launcher))
            .setColor(resources.getColor(R.color.color_white))
            .setSound(defaultSoundUri)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setStyle(NotificationCompat.BigTextStyle().bigText(messageBody))
            .setContentText(messageBody)
        val noti = notificationBuilder.build()
        val mNotificationManager: NotificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // A random ID keeps each notification separate instead of replacing the previous one.
        val notificationID = Random().nextInt()
        if (Build.VERSION.SDK_INT >= 26) {
            val audioAttr =
                AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build()
            // On API 26 and above, a notification posted to a channel that does not exist is
            // dropped, so the channel is created before notify.
            val channel = NotificationChannel(
                CHANNEL_ID,
                "Channel human readable title",
                NotificationManager.IMPORTANCE_HIGH
            )
            mNotificationManager.createNotificationChannel(channel)
        }
        mNotificationManager.notify(notificationID, noti)
    }
}
