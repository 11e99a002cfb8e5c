/*
 * Calls MyFirebaseMessagingService's callbacks directly on a Robolectric service. A new token must
 * land in prefs under PREF_FCM_TOKEN. A data-only message must store its click_action and room
 * values and post exactly one notification. That notification takes its title from the status
 * field and its text from the message field, and its content intent opens MainActivity.
 */
package com.daltetia.greece.jobs

import android.app.NotificationManager
import android.content.Context
import com.daltetia.greece.AppTest
import com.daltetia.greece.Constants
import com.daltetia.greece.MyFirebaseMessagingService
import com.daltetia.greece.activity.MainActivity
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** MyFirebaseMessagingService stores the token; a data message stores click action and room and posts a notification opening MainActivity. */
class PushNotificationTest : AppTest() {

    @Test
    fun tokenIsStoredAndDataMessagePostsANotification() {
        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        service.onNewToken("token-123")
        assertEquals("token-123", prefs.getValueString(Constants.PREF_FCM_TOKEN))

        // The message carries only data keys, so the notification asserted below is built by the
        // service from these four values.
        val message = RemoteMessage.Builder("sender@fcm.googleapis.com")
            .addData("click_action", "LIVE")
            .addData("room", "42")
            .addData("message", "Starts in 5 minutes")
            .addData("status", "Live session")
            .build()
        service.onMessageReceived(message)

        assertEquals("LIVE", prefs.clickaction)
        assertEquals("42", prefs.sessionid)
        val app = RuntimeEnvironment.getApplication()
        val posted = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        assertEquals(1, posted.size)
        assertEquals("Live session", shadowOf(posted[0]).contentTitle.toString())
        assertEquals("Starts in 5 minutes", shadowOf(posted[0]).contentText.toString())
        // savedIntent is the Intent wrapped inside the notification's PendingIntent.
        val opens = shadowOf(posted[0].contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, opens.component!!.className)
    }
}
