/*
 * Opens the meditation list of the Meditate tab, taps the first entry and builds PlayActivity from
 * the intent it starts. It checks the title shown and that playback began. After 61 seconds of
 * idling, it checks that the local database and preferences recorded the session.
 */
package com.daltetia.greece.jobs

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.daltetia.greece.AppTest
import com.daltetia.greece.R
import com.daltetia.greece.activity.PlayActivity
import com.daltetia.greece.jobs.MeditationSteps.idle
import com.daltetia.greece.utils.AppDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Daily meditations - the Meditate tab lists them; a tap plays one and marks it played locally. */
class DailyMeditationTest : AppTest() {

    @Test
    fun tappedMeditationPlaysToTheEndAndIsStoredAsPlayed() {
        signIn()
        val players = MeditationSteps.Players(60_000)
        val main = openMain()
        val list = MeditationSteps.openMeditateTab(main, R.id.layMeditation)
            .requireView().findViewById<RecyclerView>(R.id.rvMeditation)
        waitFor("the meditate list") { list.adapter?.itemCount == 4 }
        idle(100)

        // Position 0 is the entry expected to be titled Morning Breath on the play screen.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(PlayActivity::class.java.name, intent.component!!.className)
        val play = Robolectric.buildActivity(PlayActivity::class.java, intent).setup().get()
        idle(100)
        assertEquals("Morning Breath", play.findViewById<TextView>(R.id.tvPlayTitle).text.toString())
        assertTrue(players.created.last().isPlaying)

        idle(61_000)
        val db = AppDatabase.getDatabase(main)
        // Meditation id 1 must be in the played table, kept in prefs as the last meditation, and
        // counted once in the session totals.
        assertNotNull(db.meditationPlayedDao().loadAllByIds(1))
        assertEquals(1, prefs.meditaionId)
        assertEquals(1, db.meditationStateDao().getAll()[0].totalSessions)
    }
}
