/*
 * Searches on SearchActivity twice, first for Rain and then for the free keyword. It checks the
 * five result sections, the search history, and what tapping each kind of result does. Rain is
 * searched first so that the history holds two entries, and the last step taps the older one to
 * run it again.
 */
package com.daltetia.greece.jobs

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.daltetia.greece.AppTest
import com.daltetia.greece.rowTexts
import com.daltetia.greece.laidOutRows
import com.daltetia.greece.R
import com.daltetia.greece.activity.PlayChooseMeditationActivity
import com.daltetia.greece.activity.PlaySleepActivity
import com.daltetia.greece.activity.PlaySleepTimerActivity
import com.daltetia.greece.activity.SearchActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Search — a keyword gives five result sections, the history remembers it, results open. */
class SearchTest : AppTest() {

    @Test
    fun freeKeywordFillsFiveSectionsIsRememberedAndResultsOpen() {
        signIn()
        val search = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        fun list(id: Int) = search.findViewById<RecyclerView>(id)
        search.findViewById<EditText>(R.id.etSearch).setText("Rain")
        search.findViewById<View>(R.id.ivSearch).performClick()
        waitFor("sounds with Rain") { list(R.id.rvSounds).adapter?.itemCount == 2 }
        search.findViewById<EditText>(R.id.etSearch).setText("Δωρεάν")
        search.findViewById<View>(R.id.ivSearch).performClick()
        // Each wait uses a count only the matching query gives: two sounds for Rain, and one
        // course for the free keyword.
        waitFor("free results") { list(R.id.rvCourse).adapter?.itemCount == 1 }

        val sections = listOf(R.id.layMeditation, R.id.laySleep, R.id.laySound, R.id.layCourse, R.id.layLive)
        assertEquals(List(5) { View.VISIBLE }, sections.map { search.findViewById<View>(it).visibility })
        assertEquals(listOf("Calm Focus", "Stress Relief"), list(R.id.rvChooseMeditation).rowTexts(R.id.tvSleepTitle))
        assertEquals(listOf("The Quiet Harbour", "Olive Grove"), list(R.id.rvStory).rowTexts(R.id.tvSleepTitle))
        assertEquals(listOf("Rain on Leaves", "Ocean Waves"), list(R.id.rvSounds).rowTexts(R.id.tvSleepTitle))
        assertEquals(listOf("Mindfulness Basics"), list(R.id.rvCourse).rowTexts(R.id.tvCourseTitle))
        assertEquals(listOf("Live Morning Sit", "Live Weekend Retreat"), list(R.id.rvSessions).rowTexts(R.id.tvLiveTitle))
        // The history lists the newest search first.
        assertEquals(listOf("Δωρεάν", "Rain"), list(R.id.rvLocations).rowTexts(R.id.tv_textview))

        // Each pair is a list and a row position. The started activity is taken off the queue
        // right after each tap, so the next tap's intent is the one read.
        val opened = listOf(R.id.rvChooseMeditation to 0, R.id.rvStory to 1, R.id.rvSounds to 1).map { (id, pos) ->
            list(id).laidOutRows()[pos].findViewById<View>(R.id.ivSleepImage).performClick()
            shadowOf(search).nextStartedActivity.component!!.className
        }
        // Row 1 of the sounds is Ocean Waves, the sound that opens the timer player.
        assertEquals(listOf(PlayChooseMeditationActivity::class.java.name, PlaySleepActivity::class.java.name,
            PlaySleepTimerActivity::class.java.name), opened)
        list(R.id.rvCourse).laidOutRows()[0].findViewById<View>(R.id.ivCourseImages).performClick()
        // Tapping a course result fills rvChapterList with its three chapters, and that list is
        // found within SearchActivity itself.
        waitFor("chapters of the course") { list(R.id.rvChapterList)?.adapter?.itemCount == 3 }

        list(R.id.rvLocations).laidOutRows()[1].performClick()
        // Row 1 of the history is Rain, which has no course results. The course section turning
        // GONE therefore marks Rain's results as shown, and the search field is refilled with
        // Rain.
        waitFor("Rain again from the history") { search.findViewById<View>(R.id.layCourse).visibility == View.GONE }
        assertEquals("Rain", search.findViewById<EditText>(R.id.etSearch).text.toString())
    }
}
