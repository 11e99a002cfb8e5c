/*
 * Holds journal helpers shared by the journal tests, and tests the History tab. seedJournal and
 * storedJournal write and read one day's entry, and both go through journalDay so their date
 * strings match. openJournalTab and pickHistoryDay drive the screen. The first test views today's
 * entry, ticks the win, moves to yesterday and deletes all, ending on the Write tab with both days
 * empty and the local today marker cleared. The second test leaves for the Write tab straight
 * after ticking and checks that the win still reaches the server while the journal stays open.
 */
package com.daltetia.greece.jobs

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.daltetia.greece.AppTest
import com.daltetia.greece.R
import com.daltetia.greece.activity.JounralActivity
import com.daltetia.greece.fragments.WriteFragment
import java.time.Duration
import com.daltetia.greece.interfaces.ApiUtils
import com.daltetia.greece.model.JournalTodayData
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The date [daysAgo] days back, as the journal endpoints take it. */
internal fun journalDay(daysAgo: Int): String {
    // Calendar.add carries across month ends. For example, daysAgo 1 on the first of a month gives
    // the last day of the previous month.
    val c = Calendar.getInstance()
    c.add(Calendar.DAY_OF_MONTH, -daysAgo)
    return SimpleDateFormat("yyyy-MM-dd").format(c.time)
}

/** Stores an entry on the stand-in in the form the Write tab saves (test data for the journal tests and rules). */
internal fun AppTest.seedJournal(daysAgo: Int, how: String, feeling: String = "Calm") {
    // Every field is a string except winStatus, which is stored false so the win starts unticked.
    val o = JsonObject()
    listOf("userId" to prefs.customerId, "journalDate" to journalDay(daysAgo), "how" to how, "time" to "Present",
        "situaton" to "Work", "feeling" to feeling, "sense" to "Warmth", "senseWhere" to "Chest",
        "gratitudeOne" to "Sun", "winTheday" to "Ran 5 km").forEach { o.addProperty(it.first, it.second) }
    o.addProperty("winStatus", false)
    ApiUtils.getAPIService().saveUserJournal(o).execute()
}

/** What the stand-in holds for that day. */
internal fun AppTest.storedJournal(daysAgo: Int): JournalTodayData =
    ApiUtils.getAPIService().getTodayData(prefs.authToken!!, prefs.customerId!!, journalDay(daysAgo)).execute().body()!!

/** Opens the journal and its History tab; returns the activity and the tab's view. */
internal fun openJournalTab(tab: Int): Pair<JounralActivity, View> {
    val journal = Robolectric.buildActivity(JounralActivity::class.java).setup().get()
    journal.findViewById<View>(tab).performClick()
    // Idling lets the tab click's fragment change run before the container is read. Without it,
    // the previous fragment could still be found.
    shadowOf(Looper.getMainLooper()).idle()
    return journal to journal.supportFragmentManager.findFragmentById(R.id.fragment_container)!!.requireView()
}

/** Picks another day in the History tab's date picker. */
internal fun pickHistoryDay(page: View, daysAgo: Int) {
    page.findViewById<View>(R.id.tvCuruntdate).performClick()
    // The picker is the latest dialog shown. Its date is worked out the same way as in journalDay,
    // so it lands on a seeded day.
    val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
    val c = Calendar.getInstance()
    c.add(Calendar.DAY_OF_MONTH, -daysAgo)
    picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))
    // Pressing the positive button applies the chosen date, as a user's confirm would.
    picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
}

internal fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

/** Journal history — view a day's entry, toggle win, pick another day, delete all. */
class JournalHistoryTest : AppTest() {

    @Test
    fun viewDayToggleWinAndDeleteAll() {
        signIn()
        seedJournal(1, "Negative")
        seedJournal(0, "Positive")
        val (journal, page) = openJournalTab(R.id.lay_history)
        // The thoughts line joins the seeded how, time and situation with " - ".
        waitFor("today's entry") { page.text(R.id.tv_select_thouths) == "Positive - Present - Work" }
        assertEquals("Calm", page.text(R.id.tv_select_feelings))
        assertEquals("Warmth - Chest", page.text(R.id.tv_select_sense))
        assertEquals("Ran 5 km", page.findViewById<EditText>(R.id.et_winday).text.toString())

        page.findViewById<View>(R.id.iv_unchecked).performClick()
        waitFor("win stored") { storedJournal(0).userjournal!!.winStatus == true }
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.iv_checked).visibility)

        pickHistoryDay(page, 1)
        waitFor("yesterday's entry") { page.text(R.id.tv_select_thouths) == "Negative - Present - Work" }

        page.findViewById<View>(R.id.tv_delete_jouneralall).performClick()
        page.findViewById<View>(R.id.tv_delete_ok).performClick()
        waitFor("back on the Write tab") { journal.supportFragmentManager.findFragmentById(R.id.fragment_container) is WriteFragment }
        // After the delete, both today and yesterday report "no journal", so the delete cleared
        // more than the day on screen.
        assertEquals(listOf("no journal", "no journal"), listOf(storedJournal(0).status, storedJournal(1).status))
        assertEquals("", prefs.jouneraltoday)
    }

    @Test
    fun leavingRightAfterTickingTheWinKeepsTheJournalOpen() {
        signIn()
        seedJournal(0, "Positive")
        val (journal, page) = openJournalTab(R.id.lay_history)
        waitFor("today's entry") { page.text(R.id.tv_select_thouths) == "Positive - Present - Work" }
        page.findViewById<View>(R.id.iv_unchecked).performClick()
        journal.findViewById<View>(R.id.lay_write).performClick()
        // The win tick is sent and the Write tab is chosen at once. After the server holds the
        // win, three more seconds pass on the main looper so any delayed reaction has run before
        // the fragment is checked.
        waitForAllReplies("the win stored") { storedJournal(0).userjournal!!.winStatus == true }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(journal.supportFragmentManager.findFragmentById(R.id.fragment_container) is WriteFragment)
    }
}
