/*
 * Tests the journal Statistics tab over three periods, using four seeded entries: two
 * Positive/Calm days, one Neutral/Happy day, and one Negative/Tired day twenty days back. The
 * default seven-day report counts only the first three entries. The thirty-day report adds the
 * twentieth day, and a custom range of 19 to 21 days back holds only that Negative entry. The last
 * assertion shows that each period makes one report call, in the order two getReportJournal and
 * then one getReportBetweenDate.
 */
package com.daltetia.greece.jobs

import android.view.View
import android.widget.FrameLayout
import com.applandeo.materialcalendarview.CalendarView
import com.daltetia.greece.AppTest
import com.daltetia.greece.R
import com.github.mikephil.charting.charts.PieChart
import java.util.Calendar
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import standin.BackendServer

/** Journal statistics — 7/30 days and a custom range drawn as pie charts with top-3 legends and summaries. */
class JournalStatisticsTest : AppTest() {

    /**
     * Reads each slice value from the chart's one data set, in entry order.
     */
    private fun slices(page: View, chart: Int) = page.findViewById<PieChart>(chart).data.dataSet.entries.map { it.value }

    @Test
    fun periodsAndCustomRangeDrawThePies() {
        signIn()
        seedJournal(0, "Positive", "Calm")
        seedJournal(1, "Positive", "Calm")
        seedJournal(2, "Neutral", "Happy")
        seedJournal(20, "Negative", "Tired")
        val (_, page) = openJournalTab(R.id.lay_statistic)
        waitFor("seven-day report") { page.text(R.id.tv_how_one) == "Positive" }
        assertEquals(listOf("Positive", "Neutral", ""), listOf(R.id.tv_how_one, R.id.tv_how_two, R.id.tv_how_three).map { page.text(it) })
        // Two Positive days give 20 and one Neutral day gives 10, so each day counts as 10 in a
        // slice.
        assertEquals(listOf(20f, 10f), slices(page, R.id.pieChartThoughtHow))
        assertEquals(listOf("Calm", "Happy"), listOf(page.text(R.id.tv_feeling_one), page.text(R.id.tv_feeling_two)))
        assertEquals("Positive - Present - Work", page.text(R.id.tv_thought_top))
        assertEquals("Calm", page.text(R.id.tv_feelings_top))
        assertEquals("Warmth - Chest", page.text(R.id.tv_top_sense))
        // All three days share Warmth, which gives a single slice of 30.
        assertEquals(listOf(30f), slices(page, R.id.pieChartSense))

        page.findViewById<View>(R.id.tv_select_days).performClick()
        page.findViewById<View>(R.id.tv_30_days).performClick()
        // 200 ms of main-looper time pass after the menu choice before the report is awaited.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        waitFor("30-day report") { page.text(R.id.tv_how_two) == "Negative" }
        assertEquals("Neutral", page.text(R.id.tv_how_three))
        assertEquals("Τελευταίες 30 Ημέρες", page.text(R.id.tv_select_days))
        // With day 20 added, the slices are 20 for Positive and 10 each for Negative and Neutral.
        assertEquals(listOf(20f, 10f, 10f), slices(page, R.id.pieChartThoughtHow))

        page.findViewById<View>(R.id.tv_select_days).performClick()
        page.findViewById<View>(R.id.tv_custom_days).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val calendar = dialog.findViewById<FrameLayout>(R.id.calendarContainer).getChildAt(0) as CalendarView
        // The calendar gets 21, 20 and 19 days back, oldest first. Of the seeded days, only the
        // one 20 days back falls inside.
        calendar.selectedDates = (19..21).reversed().map { Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -it) } }
        dialog.findViewById<View>(R.id.positiveButton).performClick()
        waitFor("custom-range report") { page.text(R.id.tv_how_one) == "Negative" }
        assertEquals(listOf("", ""), listOf(page.text(R.id.tv_how_two), page.text(R.id.tv_how_three)))
        assertEquals("Tired", page.text(R.id.tv_feelings_top))
        assertEquals(listOf("getReportJournal", "getReportJournal", "getReportBetweenDate"),
            BackendServer.calls().filter { it.startsWith("getReport") })
    }
}
