/*
 * Checks the journal rules through helpers from the jobs package. journalIconOpens sets the
 * first-launch time back by a given amount and reports which screen the Home journal icon starts,
 * which tests the trial window and the subscription bypass. The statistics tests seed JSON strings
 * in prefs or journal entries, then read the pie chart, legend labels and colours. They also count
 * backend calls to confirm that only the seven-day report is cached in prefs and reused. The
 * history tests pick days and delete, then check through storedJournal that the right day's entry
 * lost its status.
 */
package com.daltetia.greece.rules

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.daltetia.greece.AppTest
import com.daltetia.greece.R
import com.daltetia.greece.activity.JounralActivity
import com.daltetia.greece.activity.MainActivity
import com.daltetia.greece.activity.SubScriptionActivity
import com.daltetia.greece.fragments.HomeFragment
import com.daltetia.greece.fragments.WriteFragment
import com.daltetia.greece.jobs.openJournalTab
import com.daltetia.greece.jobs.pickHistoryDay
import com.daltetia.greece.jobs.seedJournal
import com.daltetia.greece.jobs.storedJournal
import com.daltetia.greece.jobs.text
import com.github.mikephil.charting.charts.PieChart
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import standin.BackendServer

/** Rules of the journal: the 10-day trial window, the statistics and the history rules. */
class JournalRulesTest : AppTest() {

    /**
     * Milliseconds in one day: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private val day = 24 * 60 * 60 * 1000L

    /** Taps the Home journal icon with the first launch [ago] ms back; returns the screen it opens. */
    private fun journalIconOpens(ago: Long, subscribed: Boolean = false): String {
        // firsttendays holds the first launch in epoch milliseconds. Setting it to now minus ago
        // acts as if ago milliseconds had passed since then.
        prefs.firsttendays = System.currentTimeMillis() - ago
        val main = openMain()
        // The flag is set after launch but before the tap, so the icon's click handler is what
        // reads it.
        if (subscribed) prefs.compSubPurchase = true
        // Launching main can itself start activities. Clearing them makes the next read return
        // only what the icon started.
        shadowOf(main).clearNextStartedActivities()
        (main.supportFragmentManager.findFragmentById(R.id.fragment_container) as HomeFragment)
            .requireView().findViewById<View>(R.id.ivHeaderLeft).performClick()
        return shadowOf(main).nextStartedActivity.component!!.className
    }

    @Test
    fun freeUserWritesForTenDaysThenReachesSubscription() {
        signIn()
        // Ten days and one hour still opens the journal, eleven days and one hour goes to
        // subscription, and forty days stays there, so the cut lies between the first two.
        assertEquals(JounralActivity::class.java.name, journalIconOpens(10 * day + 3_600_000))
        assertEquals(SubScriptionActivity::class.java.name, journalIconOpens(11 * day + 3_600_000))
        assertEquals(SubScriptionActivity::class.java.name, journalIconOpens(40 * day))
    }

    @Test
    fun subscribedUserWritesAfterTheTrial() {
        signIn()
        assertEquals(JounralActivity::class.java.name, journalIconOpens(40 * day, subscribed = true))
    }

    @Test
    fun statisticsSortKeepTopThreeAndShareThem() {
        signIn()
        // Four moods total 20, but only the top three are charted: Positive 10, Mixed 5 and
        // Negative 3 make 18. Their shares are 10/18 ≈ 556‰, 5/18 ≈ 278‰ and 3/18 ≈ 167‰, and
        // Neutral is dropped.
        prefs.jouneral_how = """[{"name":"Neutral","value":2},{"name":"Positive","value":10},{"name":"Negative","value":3},{"name":"Mixed","value":5}]"""
        prefs.jouneral_time = """[{"name":"Past","value":1},{"name":"Present","value":4}]"""
        prefs.jouneral_situation = "[]"
        prefs.jouneral_feelings = """[{"name":"Calm","value":1}]"""
        prefs.jouneral_sense = "[]"
        prefs.jouneral_sensewhere = "[]"
        // With this flag set, the screen draws from these stored strings; every value asserted
        // below comes only from them.
        prefs.jouneral_7_day = "true"
        val (journal, page) = openJournalTab(R.id.lay_statistic)

        val how = page.findViewById<PieChart>(R.id.pieChartThoughtHow).data.dataSet
        val values = how.entries.map { it.value }
        assertEquals(listOf(556, 278, 167), values.map { (it / values.sum() * 1000).roundToInt() })
        assertEquals(listOf("Positive", "Mixed", "Negative"), listOf(R.id.tv_how_one, R.id.tv_how_two, R.id.tv_how_three).map { page.text(it) })
        val palette = listOf(R.color.color_one, R.color.color_two, R.color.color_three).map { ContextCompat.getColor(journal, it) }
        // The chart slices and the three legend swatches use the same palette, in rank order.
        assertEquals(palette, how.colors)
        assertEquals(palette, listOf(R.id.view_one_how, R.id.view_two_how, R.id.view_three_how).map { (page.findViewById<View>(it).background as ColorDrawable).color })
        // Only two time values exist, so they are sorted (Present 4, Past 1) and the third label
        // is left empty.
        assertEquals(listOf("Present", "Past", ""), listOf(R.id.tv_time_one, R.id.tv_time_two, R.id.tv_time_three).map { page.text(it) })
        // The top line joins the top "how" entry with the top time entry.
        assertEquals("Positive - Present", page.text(R.id.tv_thought_top))
        // An empty situation list hides that chart with INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, page.findViewById<View>(R.id.pieChartThoughtSituation).visibility)
    }

    @Test
    fun onlyTheSevenDayReportIsCachedAndReused() {
        signIn()
        seedJournal(0, "Positive")
        val (_, page) = openJournalTab(R.id.lay_statistic)
        waitFor("seven-day report cached") { prefs.jouneral_7_day == "true" }
        val cached = prefs.jouneral_how
        // One seeded entry is cached as a single item with value 1.
        assertEquals("""[{"name":"Positive","value":1}]""", cached)

        seedJournal(1, "Negative")
        seedJournal(2, "Negative")
        page.findViewById<View>(R.id.tv_seven_days).performClick()
        // Two new Negative entries do not change the seven-day view, and the report endpoint has
        // still been called once. So the cached strings are reused, not refetched.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        assertEquals(listOf("Positive", ""), listOf(page.text(R.id.tv_how_one), page.text(R.id.tv_how_two)))
        assertEquals(1, BackendServer.calls().count { it == "getReportJournal" })

        page.findViewById<View>(R.id.tv_14_days).performClick()
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        // The fourteen-day view is fetched fresh and ranks Negative (2 entries) first. The cached
        // seven-day string in prefs stays unchanged.
        waitFor("fourteen-day report") { page.text(R.id.tv_how_one) == "Negative" }
        assertEquals(cached, prefs.jouneral_how)
    }

    @Test
    fun dayWithoutEntryDoesNotKeepThePreviousDayIdForDelete() {
        signIn()
        seedJournal(0, "Positive")
        val (_, page) = openJournalTab(R.id.lay_history)
        waitFor("today's entry") { page.text(R.id.tv_select_thouths) == "Positive - Present - Work" }
        // Day 3 back has no entry, so the text waited for below is the screen's empty-day text.
        pickHistoryDay(page, 3)
        waitFor("empty day") { page.text(R.id.tv_select_thouths) == "Συμπλήρωσε" }

        // Delete on an empty day opens no popup and shows a no-data dialog instead. Today's entry
        // keeps status "success", so the previously shown day's id was not used.
        page.findViewById<View>(R.id.tv_delete_jouneral).performClick()
        assertEquals(View.GONE, page.findViewById<View>(R.id.lay_delete_popup).visibility)
        assertEquals("Δεν υπάρχουν δεδομένα", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.alertTitle).text.toString())
        assertEquals("success", storedJournal(0).status)
    }

    @Test
    fun cancelOnDeleteAllKeepsTheDayIdForDeletingOneDay() {
        signIn()
        seedJournal(1, "Negative")
        seedJournal(0, "Positive")
        val (journal, page) = openJournalTab(R.id.lay_history)
        waitFor("today's entry") { page.text(R.id.tv_select_thouths) == "Positive - Present - Work" }
        // Delete-all is opened and cancelled before the single delete. Today alone becomes "no
        // journal" while yesterday stays, so cancelling kept the current day's id.
        page.findViewById<View>(R.id.tv_delete_jouneralall).performClick()
        page.findViewById<View>(R.id.tv_delet_cancel).performClick()
        page.findViewById<View>(R.id.tv_delete_jouneral).performClick()
        page.findViewById<View>(R.id.tv_delete_ok).performClick()

        waitFor("back on the Write tab") { journal.supportFragmentManager.findFragmentById(R.id.fragment_container) is WriteFragment }
        assertEquals(listOf("no journal", "success"), listOf(storedJournal(0).status, storedJournal(1).status))
    }

    @Test
    fun deletingAPickedPastDayDeletesThatDay() {
        signIn()
        seedJournal(2, "Negative")
        seedJournal(0, "Positive")
        val (journal, page) = openJournalTab(R.id.lay_history)
        waitFor("today's entry") { page.text(R.id.tv_select_thouths) == "Positive - Present - Work" }
        // Picking day 2 back and deleting removes that day's entry, while today's entry stays.
        pickHistoryDay(page, 2)
        waitFor("the past day's entry") { page.text(R.id.tv_select_thouths).startsWith("Negative") }
        page.findViewById<View>(R.id.tv_delete_jouneral).performClick()
        page.findViewById<View>(R.id.tv_delete_ok).performClick()

        waitFor("back on the Write tab") { journal.supportFragmentManager.findFragmentById(R.id.fragment_container) is WriteFragment }
        assertEquals(listOf("success", "no journal"), listOf(storedJournal(0).status, storedJournal(2).status))
    }
}
