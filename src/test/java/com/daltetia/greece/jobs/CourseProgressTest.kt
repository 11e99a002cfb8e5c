/*
 * Exercises marking course chapters complete. openCourse starts MainActivity, switches to the
 * courses tab, opens a course by title and waits for its chapter list. startChapter taps a row and
 * builds whichever activity its intent names. Text chapters close through a confirmation dialog,
 * and video chapters close by letting the player run past its registered length. Each path is
 * checked by the recorded progressCourse call and by how the lists redraw afterwards.
 */
package com.daltetia.greece.jobs

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.daltetia.greece.AppTest
import com.daltetia.greece.laidOutRows
import com.daltetia.greece.R
import com.daltetia.greece.activity.MainActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import standin.BackendServer
import java.time.Duration

/** Mark a chapter complete (ChapterWebTextActivity, VideoPlayerActivity → progressCourse); the last chapter completes the course. */
class CourseProgressTest : AppTest() {

    /**
     * Set by openCourse and read by list, startChapter and the tests, so openCourse must run
     * before any of them.
     */
    private lateinit var main: ActivityController<MainActivity>

    private fun list(id: Int) = main.get().findViewById<RecyclerView>(id)

    /** Courses tab → the course titled [title] → its chapter list. */
    private fun openCourse(title: String, chapters: Int) {
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor("the home feed") { main.get().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh)?.isRefreshing == false }
        main.get().findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_cources
        // every request the tab sent as it opened is answered first (see CoursesTest)
        waitForAllReplies("courses") { list(R.id.rvCourse)?.adapter?.itemCount == 3 }
        // The course is chosen by its shown title, so the order the courses arrive in does not
        // matter. Only rows already laid out are searched.
        list(R.id.rvCourse).laidOutRows().first { it.findViewById<TextView>(R.id.tvCourseTitle).text == title }
            .findViewById<View>(R.id.ivCourseImages).performClick()
        waitFor("chapters") { list(R.id.rvChapterList)?.adapter?.itemCount == chapters }
    }

    /** Taps chapter [pos] and starts the activity it asks for, from that very intent. */
    private fun startChapter(pos: Int): Activity {
        list(R.id.rvChapterList).laidOutRows()[pos].findViewById<View>(R.id.rlCourseRow).performClick()
        // nextStartedActivity pops the intent the click queued, so each startChapter call consumes
        // exactly one started intent.
        val intent = shadowOf(main.get()).nextStartedActivity
        return Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent)
            .setup().get()
    }

    @Test
    fun closingTextChapterAsDoneRecordsItAndGreysItInTheList() {
        signIn()
        openCourse("Mindfulness Basics", 3)
        val text = startChapter(1)
        text.findViewById<View>(R.id.ivHeaderLeft).performClick()
        // The header's left button raises a confirm dialog. Its positive button is what finishes
        // the chapter and sends the progress.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("progress sent") { text.isFinishing && "progressCourse" in BackendServer.calls() }

        // Pausing and then resuming MainActivity is what the test relies on to have the chapter
        // list redrawn with the new progress.
        main.pause().resume()
        val gray = ContextCompat.getColor(main.get(), R.color.gray)
        // Only index 1, the chapter just completed, should show the gray colour. The other two
        // rows keep their own colour.
        waitFor("chapter greyed") {
            list(R.id.rvChapterList).laidOutRows().map { it.findViewById<TextView>(R.id.tvCourseName).currentTextColor == gray } ==
                listOf(false, true, false)
        }
    }

    @Test
    fun backOnATextChapterAsksBeforeClosing() {
        signIn()
        openCourse("Mindfulness Basics", 3)
        val text = startChapter(1)
        text.onBackPressed()
        // Back alone must leave the chapter open; only the dialog's positive button closes it.
        assertFalse(text.isFinishing)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("progress sent") { text.isFinishing && "progressCourse" in BackendServer.calls() }
    }

    @Test
    fun watchingTheLastVideoChapterCompletesTheCourse() {
        signIn()
        // Registers a 2000 ms length for the chapter's media URL so the shadow player can prepare
        // it. The three seconds idled below run it past that end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:18089/media/chapter-301-video.wav"),
            ShadowMediaPlayer.MediaInfo(2000, 0))
        openCourse("Stress at Work", 1)
        prefs.compSubPurchase = true
        startChapter(0)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        waitFor("progress sent") { "progressCourse" in BackendServer.calls() }

        // Closing the chapter list returns to the three courses. Only the third row should show
        // its completed mark.
        main.get().findViewById<View>(R.id.ivChaperListClose).performClick()
        waitFor("course shown completed") {
            list(R.id.rvCourse)?.laidOutRows()?.map { it.findViewById<View>(R.id.iv_completed).visibility } ==
                listOf(View.GONE, View.GONE, View.VISIBLE)
        }
    }
}
