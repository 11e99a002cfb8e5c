/*
 * Plays one sleep story from the list the API returns. Both audio sources are given fixed lengths
 * through ShadowMediaPlayer, so the clock text is predictable. The test walks the transport
 * controls in order, and each step builds on the position left by the last. It then opens the
 * background-sound panel and checks that the chosen sound plays looping at the volume set before
 * it was picked.
 */
package com.daltetia.greece.jobs

import android.content.Intent
import android.media.MediaPlayer
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import com.daltetia.greece.AppTest
import com.daltetia.greece.R
import com.daltetia.greece.activity.PlaySleepActivity
import com.daltetia.greece.interfaces.ApiUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo
import org.robolectric.shadows.util.DataSource
import java.util.concurrent.TimeUnit

/** Play a story — stream it, play/pause, ±15 s, seek, and mix a background sound at the chosen volume. */
class PlaySleepTest : AppTest() {

    @Test
    fun streamsWithControlsAndBackgroundMix() {
        signIn()
        val sleep = ApiUtils.getAPIService().sleepListByKey("All", prefs.authToken!!, prefs.customerId!!).execute().body()!!.sleep
        val story = sleep.stories[0]
        val rain = sleep.sound[0]
        // A 120 000 ms story makes tvTotalTime read 02:00, and the rain sound is given 10 000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(story.audioFile), MediaInfo(120_000, 0))
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(rain.audioFile), MediaInfo(10_000, 0))
        val players = ArrayList<MediaPlayer>()
        // Collects every player the activity creates, so the background one can be picked out
        // later by its data source.
        ShadowMediaPlayer.setCreateListener { player, _ -> players.add(player) }

        val play = Robolectric.buildActivity(PlaySleepActivity::class.java,
            Intent().putExtra("storyModel", story)).setup().get()
        val time = { play.findViewById<TextView>(R.id.tvTime).text.toString() }
        waitFor("the story to start") { play.findViewById<TextView>(R.id.tvTotalTime).text == "02:00" }
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS)
        assertEquals("00:10", time())
        play.findViewById<View>(R.id.ivForward).performClick()
        // Forward adds 15 s, so 00:10 becomes 00:25.
        assertEquals("00:25", time())
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        // The 100 ms idle above leaves 25.1 s, so taking away 15 s gives 10.1 s, which shows as
        // 00:10.
        play.findViewById<View>(R.id.ivBackword).performClick()
        assertEquals("00:10", time())
        // Calls the SeekBar listener directly with fromUser true, as a drag would, jumping to 60
        // 000 ms.
        play.onProgressChanged(play.findViewById(R.id.sbTrack), 60_000, true)
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        assertEquals("01:00", time())
        // The first ivPlay tap pauses, so ten idle seconds leave 01:00. The second tap resumes,
        // and five seconds then give 01:05.
        play.findViewById<View>(R.id.ivPlay).performClick()
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS)
        assertEquals("01:00", time())
        play.findViewById<View>(R.id.ivPlay).performClick()
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        assertEquals("01:05", time())

        // The volume is set before the panel is opened. Progress 1 is expected to give a left
        // volume of 0.02.
        play.findViewById<SeekBar>(R.id.seek_volime).progress = 1
        play.findViewById<View>(R.id.ivBavgroundGray).performClick()
        waitFor("the background sounds") { play.findViewById<TextView>(R.id.tv_soundname).text == rain.title }
        play.findViewById<View>(R.id.tv_ok).performClick()
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        // single fails if no player opened the rain source, or if more than one did.
        val background = players.single { shadowOf(it).dataSource == DataSource.toDataSource(rain.audioFile) }
        assertTrue(background.isPlaying && background.isLooping)
        assertEquals(0.02f, shadowOf(background).leftVolume, 0.0001f)
        assertEquals(View.GONE, play.findViewById<View>(R.id.lay_bacground_musicp).visibility)
    }
}
