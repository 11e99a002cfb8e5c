/*
 * Tests the live-session panel opened from Search and from Favourites against the local
 * BackendServer. A @Before step moves the default time zone, both java.util and Joda, so that
 * local time is around 15:00, and @After restores both saved zones. The search test opens the
 * third session, joins and leaves it, and checks the participant count, the countdown and the
 * FirebaseMessaging topic queue. It then opens the first, already ended session, whose button
 * starts a view intent for its recording. The favourites test joins a favourited session and
 * expects exactly one join call.
 */
package com.daltetia.greece.jobs

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.daltetia.greece.AppTest
import com.daltetia.greece.laidOutRows
import com.daltetia.greece.R
import com.daltetia.greece.activity.FavoriteActivity
import com.daltetia.greece.activity.SearchActivity
import com.daltetia.greece.interfaces.ApiUtils
import com.google.firebase.FirebaseApp
import org.joda.time.DateTimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.BackendServer
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.util.TimeZone

/** Live sessions — the panels in Search and Favourites: details, countdown, join/leave (topic), watch link. */
class LiveSessionsTest : AppTest() {

    /**
     * JUnit makes a new instance for each test, so these fields record the zones in force before
     * afternoon changes them.
     */
    private val zone = TimeZone.getDefault()
    private val jodaZone = DateTimeZone.getDefault()

    /** Local time is made mid-afternoon: today's 08:00 session has ended, the others lie ahead. */
    @Before
    fun afternoon() {
        // For example, at 10:00 UTC the offset is +5, making it 15:00 locally. At 00:00 UTC the
        // offset would be +15, beyond the +14 that real zones reach, so it becomes -9, giving
        // 15:00 the day before.
        var offset = 15 - ZonedDateTime.now(ZoneOffset.UTC).hour
        if (offset > 14) offset -= 24
        val tz = TimeZone.getTimeZone(ZoneOffset.ofHours(offset))
        TimeZone.setDefault(tz)
        DateTimeZone.setDefault(DateTimeZone.forTimeZone(tz))
    }

    @After
    fun restore() {
        TimeZone.setDefault(zone)
        DateTimeZone.setDefault(jodaZone)
    }

    /** Topic operations FirebaseMessaging has queued ("S!topic" subscribe, "U!topic" unsubscribe). */
    private fun topicOps(op: String) = FirebaseApp.getInstance().applicationContext
        .getSharedPreferences("com.google.android.gms.appid", 0).getString("topic_operation_queue", "")!!
        .split(",").count { it == op }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun searchPanelJoinsAndLeavesWithTheTopicCountsDownAndLinksToTheRecording() {
        signIn()
        prefs.is_push_notification = true
        val search = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        val screen = search.window.decorView
        fun sessions() = search.findViewById<RecyclerView>(R.id.rvSessions).laidOutRows()
        search.findViewById<EditText>(R.id.etSearch).setText("Εβδομάδα")
        search.findViewById<View>(R.id.ivSearch).performClick()
        waitFor("this week's sessions") { search.findViewById<RecyclerView>(R.id.rvSessions).adapter?.itemCount == 3 }

        sessions()[2].findViewById<View>(R.id.ivLiveImages).performClick()
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.lay_details).visibility)
        assertEquals("Live Weekend Retreat", screen.text(R.id.tvTitle))
        assertEquals("Έλα στην Ομάδα", screen.text(R.id.tvStatusText))

        // The subscribe count before joining is kept, so the wait below looks for a new entry and
        // not one left from earlier.
        val subscribed = topicOps("S!live_3")
        search.findViewById<View>(R.id.tvStatusText).performClick()
        waitFor("joined") { screen.text(R.id.tvStatusText) == "Σε περιμένουμε" }
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.lay_joined_dilog_details).visibility)
        assertEquals("1 συμμετέχοντες", screen.text(R.id.tvJoinedCount_details))
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.lay_count_down).visibility)
        // The countdown's day field must reach 03 for this session.
        waitFor("countdown") { screen.text(R.id.tv_count_day) == "03" }
        waitFor("topic subscribed") { topicOps("S!live_3") > subscribed }

        val unsubscribed = topicOps("U!live_3")
        search.findViewById<View>(R.id.tvStatusText).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("left") { screen.text(R.id.tvStatusText) == "Έλα στην Ομάδα" }
        waitFor("topic unsubscribed") { topicOps("U!live_3") > unsubscribed }

        // The first session is today's 08:00 one, which has already ended at the mid-afternoon
        // time set in afternoon. Its button therefore offers the recording.
        sessions()[0].findViewById<View>(R.id.ivLiveImages).performClick()
        assertEquals("Τέλος. Δείτε Ξανά", screen.text(R.id.tvStatusText))
        search.findViewById<View>(R.id.tvStatusText).performClick()
        val watch = shadowOf(search).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, watch.action)
        assertEquals("http://127.0.0.1:18089/media/live-1.wav", watch.dataString)
    }

    @Test
    fun favouritesPanelJoinsAFavouriteSession() {
        val customerId = signIn()
        ApiUtils.getAPIService().favourite("sessions", customerId, "3").execute()
        val fav = Robolectric.buildActivity(FavoriteActivity::class.java).setup().get()
        val screen = fav.window.decorView
        waitFor("the favourite session") { fav.findViewById<RecyclerView>(R.id.rvSessions).adapter?.itemCount == 1 }

        fav.findViewById<RecyclerView>(R.id.rvSessions).laidOutRows()[0].findViewById<View>(R.id.ivLiveImages).performClick()
        assertEquals("Live Weekend Retreat", screen.text(R.id.tvTitle))
        fav.findViewById<View>(R.id.tvStatusText).performClick()
        waitFor("joined") { screen.text(R.id.tvStatusText) == "Σε περιμένουμε" }
        // Only one join call reaches the server for the single tap.
        assertEquals(listOf("join"), BackendServer.calls().filter { it == "join" })
        assertEquals(View.VISIBLE, fav.findViewById<View>(R.id.lay_joined_dilog_details).visibility)
    }
}
