/*
 * Opens the Sleep tab of MainActivity and checks the story list and its tag row. It then filters
 * by one tag and taps a story to check which player starts and with which StoryModel. Tag rows are
 * addressed by position, with the first two skipped in the title check.
 */
package com.daltetia.greece.jobs

import android.Manifest
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.daltetia.greece.AppTest
import com.daltetia.greece.laidOutRows
import com.daltetia.greece.rowTexts
import com.daltetia.greece.R
import com.daltetia.greece.activity.MainActivity
import com.daltetia.greece.activity.PlaySleepActivity
import com.daltetia.greece.model.StoryModel
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Sleep stories — the Sleep tab lists tags and stories by tag; a tap opens PlaySleepActivity. */
class SleepStoriesTest : AppTest() {

    @Test
    fun storiesByTagAndTapOpensPlayer() {
        signIn()
        val main = openMain()
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_sleep
        val stories = { main.findViewById<RecyclerView>(R.id.rvBadTimeStory) }
        val tags = { main.findViewById<RecyclerView>(R.id.rvTagsFilter) }
        // Expects three stories and four tag rows, the last two of which are Nature and Travel.
        waitFor("stories and tags") { stories()?.adapter?.itemCount == 3 && tags()?.adapter?.itemCount == 4 }
        assertEquals(listOf("The Quiet Harbour", "Mountain Train", "Olive Grove"), stories().rowTexts(R.id.tvSleepTitle))
        assertEquals(listOf("Nature", "Travel"), tags().rowTexts(R.id.tv_filter_name).drop(2))

        // Position 3 is Travel, which is index 1 after drop(2). This filter keeps two of the three
        // stories.
        tags().laidOutRows()[3].performClick()
        waitFor("stories tagged Travel") { stories().adapter?.itemCount == 2 }
        assertEquals(listOf("Mountain Train", "Olive Grove"), stories().rowTexts(R.id.tvSleepTitle))

        // Row 1 in the filtered list is Olive Grove.
        stories().laidOutRows()[1].findViewById<View>(R.id.ivSleepImage).performClick()
        val next = shadowOf(main).nextStartedActivity
        assertEquals(PlaySleepActivity::class.java.name, next.component!!.className)
        assertEquals("Olive Grove", (next.getSerializableExtra("storyModel") as StoryModel).title)
    }
}
