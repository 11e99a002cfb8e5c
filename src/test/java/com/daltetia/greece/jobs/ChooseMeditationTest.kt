/*
 * Drives the choose section of the Meditate tab. It waits for five tags and four meditations, taps
 * the tag labelled Stress, and checks that the list shrinks to two items with the expected titles.
 * It then taps the first item's image, builds the play screen from the intent that tap started,
 * and checks its title and that a player is playing.
 */
package com.daltetia.greece.jobs

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.daltetia.greece.AppTest
import com.daltetia.greece.R
import com.daltetia.greece.activity.PlayChooseMeditationActivity
import com.daltetia.greece.jobs.MeditationSteps.idle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Choose a meditation - tags and the list by tag; a tap plays the item. */
class ChooseMeditationTest : AppTest() {

    @Test
    fun tagFiltersTheListAndATapPlaysTheItem() {
        signIn()
        val players = MeditationSteps.Players(60_000)
        val main = openMain()
        val view = MeditationSteps.openMeditateTab(main, R.id.layChoose).requireView()
        val tags = view.findViewById<RecyclerView>(R.id.rvTagsFilter)
        val list = view.findViewById<RecyclerView>(R.id.rvChooseMedi)
        // Both counts must be reached before any row is read, because view holders exist only
        // after the adapters are filled and laid out.
        waitFor("tags and the whole list") { tags.adapter?.itemCount == 5 && list.adapter?.itemCount == 4 }
        idle(100)

        fun title(row: RecyclerView.ViewHolder) = row.itemView.findViewById<TextView>(R.id.tvSleepTitle).text.toString()
        // The tag is found by its label rather than its position, so the order the tags arrive in
        // does not matter. Only the first five positions are searched.
        val stress = (0 until 5).map { tags.findViewHolderForAdapterPosition(it)!!.itemView }
            .first { it.findViewById<TextView>(R.id.tv_filter_name).text == "Stress" }
        stress.performClick()
        waitFor("the Stress list") { list.adapter?.itemCount == 2 }
        idle(100)
        assertEquals(listOf("Stress Relief", "Kindness"), (0 until 2).map { title(list.findViewHolderForAdapterPosition(it)!!) })

        // The tap lands on the row's image view, not the whole row. The intent it queues is popped
        // straight after.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.ivSleepImage).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(PlayChooseMeditationActivity::class.java.name, intent.component!!.className)
        val play = Robolectric.buildActivity(PlayChooseMeditationActivity::class.java, intent).setup().get()
        idle(100)
        assertEquals("Stress Relief", play.findViewById<TextView>(R.id.tvPlayTitle).text.toString())
        assertTrue(players.created.last().isPlaying)
    }
}
