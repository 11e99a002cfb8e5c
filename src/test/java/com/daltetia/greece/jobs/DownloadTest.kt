/*
 * Downloads the first story on the Sleep tab and follows it through to the downloads screen. It
 * taps the row's download icon, checks that the progress ring appears, and waits for the download
 * table to get a row. It then checks the ring at 100 and the file on disk. Finally it returns to
 * Home, opens Profile from the header's right icon and Downloads from there, building each screen
 * from the intent the previous one started.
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
import com.daltetia.greece.activity.DownloadActivity
import com.daltetia.greece.activity.MainActivity
import com.daltetia.greece.activity.ProfileActivity
import com.daltetia.greece.fragments.HomeFragment
import com.daltetia.greece.utils.AppDatabase
import com.daltetia.greece.utils.CircleProgressView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Download a story from the Sleep list for offline use; Home → Profile → Downloads lists it. */
class DownloadTest : AppTest() {

    @Test
    fun downloadFromListThenListedInProfile() {
        signIn()
        val app = RuntimeEnvironment.getApplication()
        // Granted before any tap, so the download runs with audio read permission already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO)
        val dao = AppDatabase.getDatabase(app).downloadDao()
        val main = openMain()
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_sleep
        val stories = { main.findViewById<RecyclerView>(R.id.rvBadTimeStory) }
        waitFor("stories") { stories()?.adapter?.itemCount == 3 }

        val first = stories().laidOutRows()[0]
        first.findViewById<View>(R.id.ivSleepDownload).performClick()
        // The ring is read from the same row view that was just tapped.
        val ring = first.findViewById<CircleProgressView>(R.id.circleProgressNormal)
        assertEquals(View.VISIBLE, ring.visibility)
        waitFor("the download to be recorded") { dao.getAll().isNotEmpty() }
        // By the time the row is written, the ring must show 100.
        assertEquals(100, ring.progress)
        val row = dao.getAll().single()
        assertEquals("The Quiet Harbour", row.title)
        // Path and file name are joined with no separator, so audioFilePath must end in one for
        // the file to be found. A length above zero shows that bytes were written.
        assertTrue(File(row.audioFilePath + row.fileName).length() > 0)

        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_home
        waitFor("the home tab") { main.supportFragmentManager.findFragmentById(R.id.fragment_container) is HomeFragment }
        // Drops intents queued earlier, so the nextStartedActivity below returns the one from the
        // profile tap.
        shadowOf(main).clearNextStartedActivities()
        main.supportFragmentManager.findFragmentById(R.id.fragment_container)!!.requireView().findViewById<View>(R.id.ivHeaderRight).performClick()
        val profile = Robolectric.buildActivity(ProfileActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        profile.findViewById<View>(R.id.tvDownload).performClick()
        val downloads = Robolectric.buildActivity(DownloadActivity::class.java, shadowOf(profile).nextStartedActivity).setup().get()
        val list = downloads.findViewById<RecyclerView>(R.id.rvDownload).laidOutRows()
        // Download rows show their title in the platform's text1 view.
        assertEquals(listOf("The Quiet Harbour"), list.map { it.findViewById<TextView>(android.R.id.text1).text.toString() })
    }
}
