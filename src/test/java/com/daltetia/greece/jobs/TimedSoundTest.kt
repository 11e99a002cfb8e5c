/*
 * Runs the timed-sound player screen through a whole session. It loads the one timer sound from
 * the "Water" list and registers a 10-second clip for it so the shadow player can prepare it. It
 * then picks five minutes from the minutes dialog and plays, pauses, resumes and replays, moving
 * the main looper's clock forward each time. The steps must stay in this order because each
 * time-label check adds to the seconds already elapsed.
 */
package com.daltetia.greece.jobs

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.daltetia.greece.AppTest
import com.daltetia.greece.R
import com.daltetia.greece.activity.PlaySleepTimerActivity
import com.daltetia.greece.interfaces.ApiUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo
import org.robolectric.shadows.util.DataSource
import java.util.concurrent.TimeUnit

/** Timed sound — a timer sound loops for the chosen minutes; pause/resume keeps the remaining time. */
class TimedSoundTest : AppTest() {

    @Test
    fun loopsForTheChosenMinutesAcrossAPause() {
        signIn()
        // single fails the test if the list holds no timer sound or more than one, so the server
        // data must contain exactly one.
        val sound = ApiUtils.getAPIService().sleepListByKey("Water", prefs.authToken!!, prefs.customerId!!)
            .execute().body()!!.sleep.sound.single { it.timer == true }
        // ShadowMediaPlayer prepares only data sources it has media info for. The clip lasts
        // 10,000 ms with no preparation delay, so filling five minutes needs the player to loop.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound.audioFile), MediaInfo(10_000, 0))
        val timer = Robolectric.buildActivity(PlaySleepTimerActivity::class.java,
            Intent().putExtra("soundModel", sound)).setup().get()
        val time = { timer.findViewById<TextView>(R.id.tvTime).text.toString() }

        timer.findViewById<View>(R.id.tvMinutes).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        assertEquals("5:00", timer.findViewById<TextView>(R.id.tvTotalTime).text.toString())
        waitFor("the sound to be prepared") { timer.findViewById<View>(R.id.ivPlay).isClickable }

        timer.findViewById<View>(R.id.ivPlay).performClick()
        // Idling the main looper for 60 s runs the activity's posted ticks, so the elapsed label
        // reads one minute and the 10 s clip must be looping.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS)
        assertEquals("01:00", time())
        assertTrue(timer.mediaPlayer!!.isPlaying && timer.mediaPlayer!!.isLooping)

        timer.findViewById<View>(R.id.ivPause).performClick()
        // Ten paused minutes leave the label at 01:00, so time spent paused is never counted.
        ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES)
        assertEquals("01:00", time())
        assertEquals(false, timer.mediaPlayer!!.isPlaying)

        timer.findViewById<View>(R.id.ivPlay).performClick()
        // 60 s before the pause plus 230 s is 290 s, shown as 04:50. Eleven more seconds give 301
        // s, yet the label stops at 05:00 and playback ends.
        ShadowLooper.idleMainLooper(230, TimeUnit.SECONDS)
        assertEquals("04:50", time())
        assertTrue(timer.mediaPlayer!!.isPlaying)
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS)
        assertEquals("05:00", time())
        assertEquals(false, timer.mediaPlayer!!.isPlaying)
        assertEquals(View.VISIBLE, timer.findViewById<View>(R.id.ivPlay).visibility)

        // Play after the end starts again from zero, so 60 s later the label reads 01:00, not
        // 06:00.
        timer.findViewById<View>(R.id.ivPlay).performClick()
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS)
        assertEquals("01:00", time())
        assertTrue(timer.mediaPlayer!!.isPlaying)
    }
}
