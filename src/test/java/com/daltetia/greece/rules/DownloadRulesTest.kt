/*
 * Checks the story player's download rules. A download must be written where its Room row says,
 * and delete must remove both file and row. A failed download must bring the button back, a stored
 * copy must play instead of the stream, and offline only a stored copy may play. The @Before step
 * signs in, loads every story and gives each stream URL 120 s of media info. downloaded() fakes a
 * finished download whose copy lasts 2 s, so the total-time label ("00:02" or not) shows which
 * source the player opened.
 */
package com.daltetia.greece.rules

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.daltetia.greece.AppTest
import com.daltetia.greece.R
import com.daltetia.greece.activity.PlaySleepActivity
import com.daltetia.greece.interfaces.ApiUtils
import com.daltetia.greece.model.DownloadFileModel
import com.daltetia.greece.model.StoryModel
import com.daltetia.greece.utils.AppDatabase
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File

/** Rules of downloads — where the copy is recorded, deleting it, playing it instead of the stream, offline. */
class DownloadRulesTest : AppTest() {

    /**
     * Getters rather than stored values, so each access reads the application and database of the
     * current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val dao get() = AppDatabase.getDatabase(app).downloadDao()
    private lateinit var stories: List<StoryModel>

    @Before
    fun stories() {
        signIn()
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO)
        stories = ApiUtils.getAPIService().sleepListByKey("All", prefs.authToken!!, prefs.customerId!!).execute().body()!!.sleep.stories
        // Every stream gets 120,000 ms, unlike the 2,000 ms copies, so the two durations tell the
        // sources apart.
        stories.forEach { ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(it.audioFile), MediaInfo(120_000, 0)) }
    }

    private fun open(story: StoryModel): Activity =
        Robolectric.buildActivity(PlaySleepActivity::class.java, Intent().putExtra("storyModel", story)).setup().get()

    private fun totalTime(player: Activity) = player.findViewById<TextView>(R.id.tvTotalTime).text.toString()

    /** A copy of the story as a download leaves it: the file in the app's folder and its row. */
    private fun downloaded(story: StoryModel): File {
        // The file name is the last path segment of the URL; for example ".../audio/a.mp3" becomes
        // "a.mp3".
        val name = story.audioFile!!.substringAfterLast('/')
        val file = File(app.applicationInfo.dataDir, name)
        // The bytes written do not matter, because ShadowMediaPlayer takes the duration from
        // registered media info, not from the file.
        file.writeBytes(ByteArray(100))
        dao.insertDownloadFile(DownloadFileModel().apply {
            // The path ends in "/" because the row is turned back into a file by plain
            // concatenation of path and name, as the first test does.
            fileName = name; title = story.title; audioFilePath = app.applicationInfo.dataDir + "/"
        })
        // Media info is keyed by data source, so the 2 s duration appears only if the player opens
        // the copy through this file Uri.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(file)), MediaInfo(2_000, 0))
        return file
    }

    private fun offline() =
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)

    @Test
    fun downloadIsRecordedWhereWrittenAndDeleteRemovesFileAndRow() {
        val player = open(stories[0])
        player.findViewById<View>(R.id.ivHeaderRight).performClick()
        // The download finishes asynchronously, so the test polls until a row exists.
        waitFor("the download to be recorded") { dao.getAll().isNotEmpty() }
        val row = dao.getAll().single()
        val file = File(row.audioFilePath + row.fileName)
        // The same URL is fetched directly with OkHttp. Matching bytes prove the file at the
        // recorded path holds exactly what the server serves.
        val served = OkHttpClient().newCall(Request.Builder().url(stories[0].audioFile!!).build()).execute().body!!.bytes()
        assertArrayEquals(served, file.readBytes())

        player.findViewById<View>(R.id.ivHeaderRight).performClick()
        // Idling shows the snackbar before its action button is looked up and clicked.
        ShadowLooper.idleMainLooper()
        player.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        assertFalse(file.exists())
        assertTrue(dao.getAll().isEmpty())
    }

    @Test
    fun failedDownloadGivesTheDownloadButtonBack() {
        // apply changes stories[0] itself, swapping its file name so the download URL points at a
        // missing file. @Before reloads the list for every test, so other tests are unaffected.
        val story = stories[0].apply { audioFile = audioFile.replaceAfterLast('/', "missing.mp3") }
        // The changed URL still gets media info, so playback prepares and only the download fails.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(story.audioFile), MediaInfo(120_000, 0))
        val player = open(story)
        player.findViewById<View>(R.id.ivHeaderRight).performClick()
        waitFor("the download button back") { player.findViewById<View>(R.id.ivHeaderRight).visibility == View.VISIBLE }
        assertEquals(View.GONE, player.findViewById<View>(R.id.circleProgressNormal).visibility)
        // After the failure, the stored download id is back at 0.
        assertEquals(0, prefs.downloadId)
        assertTrue(dao.getAll().isEmpty())
    }

    @Test
    fun downloadedCopyIsPlayedInsteadOfTheStream() {
        downloaded(stories[0])
        val player = open(stories[0])
        // "00:02" can only come from the 2,000 ms copy; the stream would show its 120 s.
        waitFor("the copy to play") { totalTime(player) == "00:02" }
    }

    @Test
    fun offlineOnlyADownloadedCopyPlays() {
        downloaded(stories[0])
        offline()
        val copy = open(stories[0])
        waitFor("the copy to play offline") { totalTime(copy) == "00:02" }

        // stories[2] has no copy. Offline it shows the no-connection toast, and its total time
        // stays "0:00" because nothing is prepared.
        val streamed = open(stories[2])
        ShadowLooper.idleMainLooper()
        assertEquals(app.getString(R.string.str_check_internet_connection), ShadowToast.getTextOfLatestToast())
        assertEquals("0:00", totalTime(streamed))
        streamed.findViewById<View>(R.id.ivHeaderRight).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(View.GONE, streamed.findViewById<View>(R.id.circleProgressNormal).visibility)
        // The only row left is the copy made at the start, so the offline download tap added none.
        assertEquals(1, dao.getAll().size)
    }
}
