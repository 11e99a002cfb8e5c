/*
 * Checks the meditation rules. Finishing a meditation must update the streak, minutes and sessions
 * counters and move on the next daily meditation. The Home screen must keep or reset a streak by
 * the last session's date. An offline Meditate tab must list the cached meditations, and the
 * self-timer must ring a middle bell. Counters are seeded either in Room or through
 * setMeditationState on the API before the screens open. MeditationSteps.Players sets the audio
 * length the player reports, and idle advances the clock so sessions finish within the test.
 */
package com.daltetia.greece.rules

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.daltetia.greece.AppTest
import com.daltetia.greece.MyApplication
import com.daltetia.greece.R
import com.daltetia.greece.rowTexts
import com.daltetia.greece.activity.MainActivity
import com.daltetia.greece.activity.PlayActivity
import com.daltetia.greece.interfaces.ApiUtils
import com.daltetia.greece.jobs.MeditationSteps
import com.daltetia.greece.jobs.MeditationSteps.idle
import com.daltetia.greece.model.MeditationStateModel
import com.daltetia.greece.utils.AppDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.BackendServer
import java.text.SimpleDateFormat
import java.util.Calendar

/** Rules of the meditation part: streak, minutes and sessions; the next daily meditation; offline list; the middle bell. */
class MeditationRulesTest : AppTest() {

    /**
     * Getters, so each test reads its own application and database.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val db get() = AppDatabase.getDatabase(app)

    /** A user date-time as the app stores it, daysAgo days back. */
    private fun daysAgo(days: Int): String {
        // The day is moved on the Calendar before formatting, so month and year changes are
        // handled. Its "dd/MM/yyyy" part is the prefix compared after the session.
        val c = Calendar.getInstance()
        c.add(Calendar.DAY_OF_YEAR, -days)
        return SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(c.time)
    }

    @Test
    fun finishingAMeditationAddsMinutesAndASessionAndContinuesYesterdaysStreak() {
        val customerId = signIn()
        // 300,000 ms is five minutes, the amount minuteMeditated grows by below.
        MeditationSteps.Players(300_000)
        val saved = MeditationStateModel()
        saved.stateId = 1; saved.currentStreak = 2; saved.longestStreak = 2; saved.minuteMeditated = 10; saved.totalSessions = 4
        // The last session was yesterday, so the streak should continue rather than reset.
        saved.userDateTime = daysAgo(1)
        db.meditationStateDao().insertAll(saved)
        val bodyScan = ApiUtils.getAPIService().getMeditateList(prefs.authToken!!, customerId).execute().body()!!.meditate[1]

        Robolectric.buildActivity(PlayActivity::class.java, Intent(app, PlayActivity::class.java)
            .putExtra("meditationModel", bodyScan).putExtra("meditationStateModel", saved)).setup()
        // Idling one second past the 300 s length lets the end-of-session handling run.
        idle(301_000)

        val state = db.meditationStateDao().getAll().single()
        // The streak goes from 2 to 3 because yesterday was the last day, and longest follows it
        // to 3. Minutes go from 10 to 15, and sessions from 4 to 5.
        assertEquals(listOf(3, 3, 15, 5), listOf(state.currentStreak, state.longestStreak, state.minuteMeditated, state.totalSessions))
        assertTrue(state.userDateTime!!.startsWith(daysAgo(0).split(" ")[0]))
        // Finishing the item at list index 1 sets the stored meditation id to 2.
        assertEquals(2, prefs.meditaionId)
    }

    @Test
    fun homeKeepsAStreakFromYesterdayAndResetsAnOlderOne() {
        val customerId = signIn()
        val api = ApiUtils.getAPIService()
        // The server state carries a streak of 4 dated yesterday, and Home shows it unchanged.
        api.setMeditationState(4, 6, 20, 5, "0", daysAgo(1), customerId, 0).execute()
        val first = openMain()
        assertEquals("4", first.findViewById<TextView>(R.id.tvCurrentStreakNo).text.toString())

        api.setMeditationState(4, 6, 20, 5, "0", daysAgo(2), customerId, 0).execute()
        // The flag is set again before the second MainActivity is built; the streak reset waited
        // for below follows that launch.
        MyApplication.isHomeAPI = true
        val second = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A last session two days back resets the current streak to 0, while the longest streak of
        // 6 is kept.
        waitFor("the streak reset") { second.findViewById<TextView>(R.id.tvCurrentStreakNo).text.toString() == "0" }
        val state = db.meditationStateDao().getAll().single()
        assertEquals(0, state.currentStreak)
        assertEquals(6, state.longestStreak)
    }

    @Test
    fun todaysMeditationWrapsToTheFirstAfterTheLast() {
        signIn()
        // With four meditations listed, a stored id of 4 leads Home to show the first one.
        prefs.meditaionId = 4
        val main = openMain()
        assertEquals("Morning Breath", main.findViewById<TextView>(R.id.tvMaditationDay).text.toString())
    }

    @Test
    fun offlineMeditateTabListsTheCachedMeditationsAndSaysItIsOffline() {
        signIn()
        val main = openMain()
        // Going offline only after the online launch means the meditations are already cached.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        val list = MeditationSteps.openMeditateTab(main, R.id.layMeditation).requireView().findViewById<RecyclerView>(R.id.rvMeditation)
        assertEquals(4, list.adapter!!.itemCount)
        assertEquals(app.getString(R.string.str_check_internet_connection), ShadowToast.getTextOfLatestToast())
        // The tab is filled from Room without any meditateList request.
        assertFalse("meditateList" in BackendServer.calls())
    }

    @Test
    fun aCachedFirstMeditationWithoutAColourPairStillShowsAtHomeAndInTheMeditateTab() {
        signIn()
        openMain()
        val first = db.meditationDao().getAll().first()
        // The first cached meditation is written back with an empty colour. Both screens must
        // still show it, first in the list.
        first.color = ""
        db.meditationDao().insertAll(first)
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("Morning Breath", main.findViewById<TextView>(R.id.tvMaditationDay).text.toString())
        val list = MeditationSteps.openMeditateTab(main, R.id.layMeditation).requireView().findViewById<RecyclerView>(R.id.rvMeditation)
        assertEquals(listOf("Morning Breath", "Body Scan", "Letting Go", "Evening Calm"), list.rowTexts(R.id.tvMaditationDay))
    }

    @Test
    fun selfTimerRingsTheMiddleBellAtHalfTime() {
        signIn()
        val players = MeditationSteps.Players(3_600_000)
        val main = openMain()
        val view = MeditationSteps.openMeditateTab(main, R.id.layTimer).requireView()
        view.findViewById<View>(R.id.ivPlay).performClick()
        // Nothing rings at 149.5 s, and exactly one middle bell has opened by 150.5 s.
        idle(149_500)
        assertEquals(0, players.opened(app, R.raw.middle_bell))
        idle(1_000)
        assertEquals(1, players.opened(app, R.raw.middle_bell))
    }
}
