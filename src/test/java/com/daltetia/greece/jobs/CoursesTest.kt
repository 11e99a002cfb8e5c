/*
 * Walks the courses tab and the favourites screen. The first test checks the five tags, then
 * filters by the second tag down to one free course and opens its chapter list. It then checks
 * that the preview button and each chapter row start the activity for its type, with the right
 * course or chapter id in the serialized extras. The second test favourites two courses through
 * the API and opens each one's chapters while online, then cuts the network and checks that the
 * first course's chapters still show.
 */
package com.daltetia.greece.jobs

import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.daltetia.greece.AppTest
import com.daltetia.greece.rowTexts
import com.daltetia.greece.laidOutRows
import com.daltetia.greece.R
import com.daltetia.greece.activity.ChapterWebTextActivity
import com.daltetia.greece.activity.FavoriteActivity
import com.daltetia.greece.activity.MainActivity
import com.daltetia.greece.activity.PlayActivity
import com.daltetia.greece.activity.VideoPlayerActivity
import com.daltetia.greece.interfaces.ApiUtils
import com.daltetia.greece.model.ChapterModel
import com.daltetia.greece.model.CourseModel
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Courses tab → tags and courses; a course → its chapters; preview and chapters open by type. */
class CoursesTest : AppTest() {

    @Test
    fun coursesByTagThenChaptersOpenByType() {
        signIn()
        val main = openMain()
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_cources
        fun list(id: Int) = main.findViewById<RecyclerView>(id)
        // The tab may ask for the "All" list twice as it opens (onViewCreated, then onResume's post, when
        // that runs before the first reply): a tag tapped before both replies are shown would be undone.
        waitForAllReplies("courses and tags") { list(R.id.rvCourse)?.adapter?.itemCount == 3 && list(R.id.rvTagsFilter)?.adapter?.itemCount == 5 }
        val tags = list(R.id.rvTagsFilter)
        // Labels are read from laid-out rows in adapter order, so this also fixes the order of the
        // tags.
        assertEquals(listOf("Όλα", "Δωρεάν", "Beginners", "Sleep", "Stress"), tags.rowTexts(R.id.tv_filter_name))

        // Index 1 is the second tag, which must narrow the list to the single free course.
        tags.laidOutRows()[1].performClick()
        waitFor("free courses") { list(R.id.rvCourse).adapter?.itemCount == 1 }
        val free = list(R.id.rvCourse)
        assertEquals(listOf("Mindfulness Basics"), free.rowTexts(R.id.tvCourseTitle))

        free.laidOutRows()[0].findViewById<View>(R.id.ivCourseImages).performClick()
        waitFor("chapter list") { list(R.id.rvChapterList)?.adapter?.itemCount == 3 }
        val chapters = list(R.id.rvChapterList)
        assertEquals(listOf("Breathing", "Noticing", "Resting"), chapters.rowTexts(R.id.tvCourseName))
        assertEquals("Mindfulness Basics", main.findViewById<TextView>(R.id.tvTitle).text)

        // The preview intent carries the opened course's model, whose courseId is 1.
        main.findViewById<View>(R.id.tvPriview).performClick()
        val preview = shadowOf(main).nextStartedActivity
        assertEquals(PlayActivity::class.java.name, preview.component!!.className)
        assertEquals(1, (preview.getSerializableExtra("courseModel") as CourseModel).courseId)

        // Each row click queues one intent. Popping it right after the click keeps intents paired
        // with rows in order.
        val opened = chapters.laidOutRows().map {
            it.findViewById<View>(R.id.rlCourseRow).performClick()
            shadowOf(main).nextStartedActivity
        }
        assertEquals(listOf(PlayActivity::class.java.name, ChapterWebTextActivity::class.java.name,
            VideoPlayerActivity::class.java.name), opened.map { it.component!!.className })
        // Chapter ids 101, 102 and 103 come back in row order, matching Breathing, Noticing and
        // Resting.
        assertEquals(listOf(101, 102, 103), opened.map { chapter(it).chapterId })
    }

    @Test
    fun offlineACourseKeepsItsChaptersAfterAnotherCourseWasOpened() {
        val customerId = signIn()
        // Favourites course ids 1 and 2 with blocking calls before any screen opens, so
        // FavoriteActivity lists exactly two courses.
        listOf("1", "2").forEach { ApiUtils.getAPIService().favourite("courses", customerId, it).execute() }
        /** Favourites → the course titled [title]; gives its chapter list once shown. */
        fun chapters(title: String): () -> RecyclerView? {
            val fav = Robolectric.buildActivity(FavoriteActivity::class.java).setup().get()
            waitFor("favourite courses") { fav.findViewById<RecyclerView>(R.id.rvCourse).adapter?.itemCount == 2 }
            fav.findViewById<RecyclerView>(R.id.rvCourse).laidOutRows().first { it.findViewById<TextView>(R.id.tvCourseTitle).text == title }
                .findViewById<View>(R.id.ivCourseImages).performClick()
            // Each call builds a new FavoriteActivity, so the returned lambda reads that
            // instance's chapter list rather than an earlier one.
            return { fav.findViewById(R.id.rvChapterList) }
        }
        // Both courses are opened online first. The test checks that opening the second does not
        // leave the first without chapters once offline.
        chapters("Mindfulness Basics").let { waitFor("its chapters") { it()?.adapter?.itemCount == 3 } }
        chapters("Better Sleep").let { waitFor("its chapters") { it()?.adapter?.itemCount == 2 } }

        val app = RuntimeEnvironment.getApplication()
        // A null active network makes the connectivity shadow report no connection to the next
        // FavoriteActivity.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val offline = chapters("Mindfulness Basics")
        // Waits only for the list view to exist; its rows are then read at once.
        waitFor("the chapter list") { offline() != null }
        assertEquals(listOf("Breathing", "Noticing", "Resting"), offline()!!.rowTexts(R.id.tvCourseName))
    }

    /**
     * Chapter intents carry a ChapterModel under the chapterModel extra. The cast fails the test
     * if that extra is missing or of another type.
     */
    private fun chapter(i: Intent) = i.getSerializableExtra("chapterModel") as ChapterModel
}
