/*
 * Robolectric tests of SearchActivity: which courses and live sessions each spelling of a Greek
 * keyword returns, how typed words are kept in prefs.searchList and shown in the history panel,
 * and what a refused search shows. open() builds the screen, find() types a word, taps the search
 * icon and waits for a fresh searchContent reply, and shown() reads the titles of one results
 * section. Every test signs in first and calls open() before find() or shown().
 */
package com.daltetia.greece.rules

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.daltetia.greece.AppTest
import com.daltetia.greece.rowTexts
import com.daltetia.greece.laidOutRows
import com.daltetia.greece.R
import com.daltetia.greece.activity.SearchActivity
import com.daltetia.greece.interfaces.ApiUtils
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast
import standin.BackendServer

/** Rules of search: Greek keywords map to all/free/joined/today/tomorrow/week; the history keeps five. */
class SearchRulesTest : AppTest() {

    /**
     * Set by open() and read by find and shown, so open must run first in each test and again
     * whenever a new screen is wanted.
     */
    private lateinit var search: SearchActivity

    private fun open() {
        search = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
    }

    /** Types [word], taps search and waits for the reply to be shown. */
    private fun find(word: String) {
        // Counting searchContent calls before the tap lets the wait tell this search's reply from
        // one already shown: it passes only after a new call is recorded and the refresh spinner
        // has stopped.
        val before = BackendServer.calls().count { it == "searchContent" }
        search.findViewById<EditText>(R.id.etSearch).setText(word)
        search.findViewById<View>(R.id.ivSearch).performClick()
        waitFor("results for $word") {
            BackendServer.calls().count { it == "searchContent" } > before &&
                !search.findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).isRefreshing
        }
    }

    /**
     * Titles shown in one results section, or an empty list when the section is hidden or its list
     * has no adapter yet, so a hidden section compares equal to no results.
     */
    private fun shown(layout: Int, list: Int, title: Int) =
        if (search.findViewById<View>(layout).visibility != View.VISIBLE || search.findViewById<RecyclerView>(list).adapter == null) emptyList()
        else search.findViewById<RecyclerView>(list).rowTexts(title)

    @Test
    fun greekKeywordsInEveryWrittenFormMapToTheServerKeys() {
        val customerId = signIn()
        // Joins session 3 before the screen opens, so the joined keyword has one session to list,
        // expected below as Live Weekend Retreat.
        ApiUtils.getAPIService().joinSession(prefs.authToken!!, customerId, "3").execute()
        open()
        val everyCourse = listOf("Mindfulness Basics", "Better Sleep", "Stress at Work")
        val everySession = listOf("Live Morning Sit", "Live Evening Relax", "Live Weekend Retreat")
        // Each key holds the spellings of one keyword (accented, unaccented, lower case, upper
        // case), all expected to give the same pair of course titles and session titles; courses
        // appear only for the all and free keywords. The last entry expects lower-case όλα to give
        // nothing, so, unlike the other keywords, the all keyword matches only its capitalised,
        // accented form.
        val expected = mapOf(
            listOf("Όλα") to (everyCourse to everySession),
            listOf("Δωρεάν", "Δωρεαν", "δωρεάν", "δωρεαν", "ΔΩΡΕΑΝ") to
                (listOf("Mindfulness Basics") to listOf("Live Morning Sit", "Live Weekend Retreat")),
            listOf("Συμμετοχή", "Συμμετοχη", "συμμετοχή", "συμμετοχη", "ΣΥΜΜΕΤΟΧΗ") to
                (emptyList<String>() to listOf("Live Weekend Retreat")),
            listOf("Σήμερα", "Σημερα", "σήμερα", "σημερα", "ΣΗΜΕΡΑ") to (emptyList<String>() to listOf("Live Morning Sit")),
            listOf("Αύριο", "Αυριο", "αύριο", "αυριο", "ΑΥΡΙΟ") to (emptyList<String>() to listOf("Live Evening Relax")),
            listOf("Εβδομάδα", "Εβδομαδα", "εβδομάδα", "εβδομαδα", "ΕΒΔΟΜΑΔΑ") to (emptyList<String>() to everySession),
            listOf("όλα") to (emptyList<String>() to emptyList()),
        )
        // mapOf keeps insertion order, so the words are searched in the order written; the word is
        // the assertion message, so a failure names the spelling.
        for ((words, result) in expected) for (word in words) {
            find(word)
            assertEquals(word, result, shown(R.id.layCourse, R.id.rvCourse, R.id.tvCourseTitle) to
                shown(R.id.layLive, R.id.rvSessions, R.id.tvLiveTitle))
        }
    }

    @Test
    fun historyKeepsTheTypedWordsNewestFirstWithoutRepeatsAndShowsFive() {
        signIn()
        open()
        // The second Calm repeats the third word. Trace: after Live the history is Live, Olive,
        // Train, Calm, Ocean, Rain, and the repeated Calm leaves it unchanged instead of moving
        // Calm to the front.
        listOf("Rain", "Ocean", "Calm", "Train", "Olive", "Live", "Calm").forEach { find(it) }
        val history = listOf("Live", "Olive", "Train", "Calm", "Ocean", "Rain")
        assertEquals(history, Gson().fromJson(prefs.searchList, Array<String>::class.java).toList())
        // All six words stay in prefs, but the panel lists only the first five, dropping Rain.
        assertEquals(history.take(5), search.findViewById<RecyclerView>(R.id.rvLocations).rowTexts(R.id.tv_textview))

        // A new screen reads the same history back from prefs.
        open()
        waitFor("history panel") { search.findViewById<View>(R.id.layCat).visibility == View.VISIBLE }
        assertEquals(history.take(5), search.findViewById<RecyclerView>(R.id.rvLocations).rowTexts(R.id.tv_textview))
        // Row 2 of the history is Train; tapping it runs that search again, with Mountain Train
        // shown in the sleep section.
        search.findViewById<RecyclerView>(R.id.rvLocations).laidOutRows()[2].performClick()
        waitFor("Train searched again") { shown(R.id.laySleep, R.id.rvStory, R.id.tvSleepTitle) == listOf("Mountain Train") }
        // Searching a word already in the history leaves the stored order unchanged.
        assertEquals(history, Gson().fromJson(prefs.searchList, Array<String>::class.java).toList())
    }

    @Test
    fun searchTheServerRefusesShowsNoResults() {
        signIn()
        open()
        val field = search.findViewById<EditText>(R.id.etSearch)
        // A text of spaces only, sent through the keyboard's search action instead of the search
        // icon.
        field.setText("   ")
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // Waits on the no-data panel instead of using find, which would need a new searchContent
        // call to be recorded.
        waitFor("refusal shown") { search.findViewById<View>(R.id.layNoData).visibility == View.VISIBLE }
        assertEquals(View.GONE, search.findViewById<View>(R.id.layData).visibility)
        assertEquals(search.getString(R.string.str_something_went_wrong), ShadowToast.getTextOfLatestToast())
    }
}
