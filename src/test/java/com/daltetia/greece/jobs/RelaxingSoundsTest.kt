/*
 * Opens the Sounds tab of MainActivity and filters its sound list through the tag row, checking
 * which screen each tapped sound starts. Tag rows are addressed by position: the first two are
 * skipped in the title check, so positions 2, 3 and 4 are Rain, Water and Nature. The lambdas look
 * the lists up on each call, since they can be null until the tab shows them, hence the ?. in the
 * first wait.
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
import com.daltetia.greece.activity.PlaySleepTimerActivity
import com.daltetia.greece.activity.SubScriptionActivity
import com.daltetia.greece.model.SoundModel
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Relaxing sounds — the Sounds tab lists tags and sounds by tag; timer sounds open PlaySleepTimerActivity, others PlaySleepActivity. */
class RelaxingSoundsTest : AppTest() {

    @Test
    fun soundsByTagOpenTheirPlayer() {
        signIn()
        val main = openMain()
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_sounds
        val sounds = { main.findViewById<RecyclerView>(R.id.rvRelaxingSound) }
        val tags = { main.findViewById<RecyclerView>(R.id.rvTagsFilter) }
        // Expects four sounds and five tag rows, of which the last three are named tags.
        waitFor("sounds and tags") { sounds()?.adapter?.itemCount == 4 && tags()?.adapter?.itemCount == 5 }
        assertEquals(listOf("Rain", "Water", "Nature"), tags().rowTexts(R.id.tv_filter_name).drop(2))

        // Position 3 is Water, which is index 1 after the drop(2) above. This filter leaves two
        // sounds.
        tags().laidOutRows()[3].performClick()
        waitFor("sounds tagged Water") { sounds().adapter?.itemCount == 2 }
        assertEquals(listOf("Ocean Waves", "Thunder Rain"), sounds().rowTexts(R.id.tvSleepTitle))
        sounds().laidOutRows()[0].findViewById<View>(R.id.ivSleepImage).performClick()
        // Ocean Waves opens PlaySleepTimerActivity, with its SoundModel passed as the soundModel
        // extra.
        var next = shadowOf(main).nextStartedActivity
        assertEquals(PlaySleepTimerActivity::class.java.name, next.component!!.className)
        assertEquals("Ocean Waves", (next.getSerializableExtra("soundModel") as SoundModel).title)
        // Thunder Rain starts SubScriptionActivity instead of a player.
        sounds().laidOutRows()[1].findViewById<View>(R.id.ivSleepImage).performClick()
        assertEquals(SubScriptionActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        // Position 2 is Rain. The wait compares titles rather than a count, because this filter
        // also yields two sounds, the same count as Water.
        tags().laidOutRows()[2].performClick()
        waitFor("sounds tagged Rain") { sounds().rowTexts(R.id.tvSleepTitle) == listOf("Rain on Leaves", "Thunder Rain") }
        sounds().laidOutRows()[0].findViewById<View>(R.id.ivSleepImage).performClick()
        next = shadowOf(main).nextStartedActivity
        assertEquals(PlaySleepActivity::class.java.name, next.component!!.className)
        assertEquals("Rain on Leaves", (next.getSerializableExtra("soundModel") as SoundModel).title)
    }
}
