/*
 * Runs a ten-minute SelfTimerFragment session on the virtual clock. The test picks the length from
 * a dialog, sets a background sound and its volume, then plays, pauses and resumes while counting
 * bell sounds through MeditationSteps.Players. Every media source is given an hour's length, so no
 * sound ends by itself during the session.
 */
package com.daltetia.greece.jobs

import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.daltetia.greece.AppTest
import com.daltetia.greece.R
import com.daltetia.greece.fragments.SelfTimerFragment
import com.daltetia.greece.jobs.MeditationSteps.idle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.util.DataSource

/** Self-timer - a picked length with start and end bells, pause/resume, looping background sound at the set volume. */
class SelfTimerTest : AppTest() {

    @Test
    fun pickedSessionRunsWithBellsPauseAndBackgroundSound() {
        signIn()
        val app = RuntimeEnvironment.getApplication()
        val players = MeditationSteps.Players(3_600_000)
        val main = openMain()
        val timer = MeditationSteps.openMeditateTab(main, R.id.layTimer) as SelfTimerFragment
        val view = timer.requireView()
        fun text(id: Int) = view.findViewById<TextView>(id).text.toString()

        view.findViewById<View>(R.id.tvSelfTimerTime).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 2, 2)
        assertEquals("10:00", text(R.id.tvTotalTime))

        waitFor("the sound list") { text(R.id.tv_soundname) == "Rain on Leaves" }
        view.findViewById<View>(R.id.ivBavgroundGray).performClick()
        // Progress 26 is expected to give a left volume of 0.2.
        view.findViewById<SeekBar>(R.id.seek_volime).progress = 26
        view.findViewById<View>(R.id.tv_ok).performClick()
        idle(200)
        val background = timer.bacgroundmediaPlayer
        assertEquals(DataSource.toDataSource("http://127.0.0.1:18089/media/sound-11.wav"), shadowOf(background).dataSource)
        assertTrue(background.isLooping)
        assertEquals(0.2f, shadowOf(background).leftVolume)

        view.findViewById<View>(R.id.ivPlay).performClick()
        // The extra 500 ms lets the first minute tick over, and by then the start bell has been
        // opened once.
        idle(60_500)
        assertEquals(1, players.opened(app, R.raw.start_bell))
        assertEquals("01:00", text(R.id.tvTime))
        view.findViewById<View>(R.id.ivPause).performClick()
        idle(60_000)
        assertEquals("01:00", text(R.id.tvTime))
        view.findViewById<View>(R.id.ivPlay).performClick()
        idle(60_000)
        assertEquals("02:00", text(R.id.tvTime))
        assertTrue(background.isPlaying)

        // From 02:00, eight more minutes reach 10:00, and the extra second lets the end be
        // handled. The closing bell also opens R.raw.start_bell, so the count becomes 2, and the
        // background sound stops with the session.
        idle(8 * 60_000 + 1_000)
        assertEquals("10:00", text(R.id.tvTime))
        assertEquals(2, players.opened(app, R.raw.start_bell))
        assertFalse(background.isPlaying)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.ivPlay).visibility)
    }
}
