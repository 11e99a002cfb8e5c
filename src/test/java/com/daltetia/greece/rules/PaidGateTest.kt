/*
 * Robolectric tests that tap paid items on real screens (the courses tab of MainActivity and
 * SearchActivity) and check which activity each tap starts. Each test first runs with no
 * subscription flag set in prefs, then with subPurchase or compSubPurchase switched on. Each test
 * signs in, drives the views by clicks, waits for the server data to be shown and reads the class
 * of the next started intent from the activity's shadow. The chapter and live-session tests flip
 * flags between taps on a screen that is not rebuilt, so they need the check to happen when the
 * row is tapped. The search-results test instead rebuilds SearchActivity through search() for each
 * round, and the live-session test also counts the join calls recorded by BackendServer.
 */
package com.daltetia.greece.rules

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.daltetia.greece.AppTest
import com.daltetia.greece.laidOutRows
import com.daltetia.greece.R
import com.daltetia.greece.activity.ChapterWebTextActivity
import com.daltetia.greece.activity.MainActivity
import com.daltetia.greece.activity.PlayChooseMeditationActivity
import com.daltetia.greece.activity.PlaySleepActivity
import com.daltetia.greece.activity.PlaySleepTimerActivity
import com.daltetia.greece.activity.SearchActivity
import com.daltetia.greece.activity.SubScriptionActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import standin.BackendServer

/** Paid gates: paid content opens only with subPurchase || compSubPurchase, else SubScriptionActivity. */
class PaidGateTest : AppTest() {

    /**
     * Class name that every blocked tap is expected to start; it is compared with the component of
     * the next started intent.
     */
    private val subscription = SubScriptionActivity::class.java.name

    /**
     * Builds a new SearchActivity on each call, types the word into etSearch and taps ivSearch;
     * tapPaid relies on this to get rows bound after its latest flag change.
     */
    private fun search(word: String): SearchActivity {
        val search = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        search.findViewById<EditText>(R.id.etSearch).setText(word)
        search.findViewById<View>(R.id.ivSearch).performClick()
        // Only rvSessions is waited on, yet callers read rvChooseMeditation, rvStory, rvSounds or
        // the status view straight after, so the test needs the same reply to have filled those by
        // then.
        waitFor("results") { search.findViewById<RecyclerView>(R.id.rvSessions).adapter != null }
        return search
    }

    @Test
    fun paidCourseChaptersOpenOnlyForEitherSubscription() {
        signIn()
        val main = openMain()
        fun list(id: Int) = main.findViewById<RecyclerView>(id)
        // Setting selectedItemId opens the courses tab the same way a tap on that item would.
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_cources
        // every request the tab sent as it opened is answered first (see CoursesTest)
        waitForAllReplies("courses and tags") { list(R.id.rvCourse)?.adapter?.itemCount == 3 && list(R.id.rvTagsFilter)?.adapter?.itemCount == 5 }
        // Index 1 is the second laid-out course row, the one the next wait names; tapping its
        // image shows that course's chapter list inside the same activity.
        list(R.id.rvCourse).laidOutRows()[1].findViewById<View>(R.id.ivCourseImages).performClick()
        waitFor("chapters of Better Sleep") { list(R.id.rvChapterList)?.adapter?.itemCount == 2 }
        // Taps the second chapter row and returns the class that tap started; nextStartedActivity
        // removes the intent it returns, so each call sees only its own tap, and a tap that starts
        // nothing fails with an exception at component.
        fun tapTextChapter(): String {
            list(R.id.rvChapterList).laidOutRows()[1].findViewById<View>(R.id.rlCourseRow).performClick()
            return shadowOf(main).nextStartedActivity.component!!.className
        }

        // Before any flag is set, the subscribe label shows the paid string and tapping it opens
        // the plans screen.
        assertEquals(main.getString(R.string.paid), main.findViewById<TextView>(R.id.tvSubscribe).text)
        main.findViewById<View>(R.id.tvSubscribe).performClick()
        assertEquals(subscription, shadowOf(main).nextStartedActivity.component!!.className)
        // With both flags false, the chapter row is blocked as well.
        assertEquals(subscription, tapTextChapter())
        // The same row is tapped again without rebuilding the list, so this passes only if the
        // gate reads the flag at tap time.
        prefs.subPurchase = true
        assertEquals(ChapterWebTextActivity::class.java.name, tapTextChapter())
        // subPurchase is cleared first, so the next tap proves that compSubPurchase alone is
        // enough.
        prefs.subPurchase = false
        prefs.compSubPurchase = true
        assertEquals(ChapterWebTextActivity::class.java.name, tapTextChapter())
    }

    @Test
    fun paidSearchResultsOpenOnlyForSubscribers() {
        signIn()
        // Second rows: Gentle Sleep, Mountain Train and Night Crickets, all paid. The rows read the flags when shown.
        fun tapPaid() = search("Όλα").let { search -> listOf(R.id.rvChooseMeditation, R.id.rvStory, R.id.rvSounds).map {
            // For each of the three lists in order, the tap goes to the ivSleepImage of row 2 in
            // rvSounds and row 1 in the others, and the started class name is collected, giving
            // one name per list.
            search.findViewById<RecyclerView>(it).laidOutRows()[if (it == R.id.rvSounds) 2 else 1]
                .findViewById<View>(R.id.ivSleepImage).performClick()
            shadowOf(search).nextStartedActivity.component!!.className
        } }
        // With neither flag set, all three taps land on the plans screen.
        assertEquals(List(3) { subscription }, tapPaid())
        // Only compSubPurchase is set here, so this shows that flag alone unlocks each list's
        // player, in list order.
        prefs.compSubPurchase = true
        assertEquals(listOf(PlayChooseMeditationActivity::class.java.name, PlaySleepActivity::class.java.name,
            PlaySleepTimerActivity::class.java.name), tapPaid())
    }

    @Test
    fun paidLiveSessionJoinsOnlyForSubscribers() {
        signIn()
        val search = search("Αύριο")
        val status = search.findViewById<TextView>(R.id.tvStatusText)
        // Taps the image of the first session row; tvStatusText belongs to the search screen
        // itself, so the same view is read after each tap.
        fun openSession() = search.findViewById<RecyclerView>(R.id.rvSessions).laidOutRows()[0]
            .findViewById<View>(R.id.ivLiveImages).performClick()

        openSession()
        // Without a subscription, the status shows the join label but tapping it only opens the
        // plans screen.
        assertEquals("Έλα στην Ομάδα", status.text)
        status.performClick()
        assertEquals(subscription, shadowOf(search).nextStartedActivity.component!!.className)
        // The blocked tap must not have sent any join request.
        assertEquals(0, BackendServer.calls().count { it == "join" })

        prefs.subPurchase = true
        openSession()
        status.performClick()
        // The awaited text is the status after a join; the count of one below shows that the
        // blocked tap sent none and this tap sent exactly one.
        waitFor("joined") { status.text == "Σε περιμένουμε" }
        assertEquals(1, BackendServer.calls().count { it == "join" })
    }
}
