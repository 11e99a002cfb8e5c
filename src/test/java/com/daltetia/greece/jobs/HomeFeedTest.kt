/*
 * Checks that the home screen shows the meditation stats set on the server just before it opens,
 * and that Room holds four meditations and the same streak. It also checks that taps on featured
 * carousel pages route by kind. tapFeatured selects a page, idles, finds the pager child with the
 * matching title and clicks its image. A lesson starts PlayActivity with its LessonModel, a story
 * starts PlaySleepActivity, and a course swaps ChapterListFragment into the same activity.
 */
package com.daltetia.greece.jobs

import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.daltetia.greece.AppTest
import com.daltetia.greece.R
import com.daltetia.greece.activity.PlayActivity
import com.daltetia.greece.activity.PlaySleepActivity
import com.daltetia.greece.fragments.ChapterListFragment
import com.daltetia.greece.interfaces.ApiUtils
import com.daltetia.greece.jobs.MeditationSteps.idle
import com.daltetia.greece.model.LessonModel
import com.daltetia.greece.utils.AppDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Date

/** Home feed - stats, today's meditation and the featured carousel, cached in Room. */
class HomeFeedTest : AppTest() {

    @Test
    fun homeShowsTheStoredFeedAndFeaturedTapsRouteByKind() {
        val customerId = signIn()
        // The state is sent with the current time, in the day-first form that setMeditationState
        // takes.
        val now = SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(Date())
        ApiUtils.getAPIService().setMeditationState(3, 5, 42, 7, "1", now, customerId, 1).execute()

        val main = openMain()
        fun text(id: Int) = main.findViewById<TextView>(id).text.toString()
        assertEquals("42", text(R.id.tvMinutesCount))
        assertEquals("7", text(R.id.tvTotalSessionsCount))
        assertEquals("3", text(R.id.tvCurrentStreakNo))
        assertEquals("5", text(R.id.tvLongestStreakNo))
        assertEquals("Body Scan", text(R.id.tvMaditationDay))
        val db = AppDatabase.getDatabase(main)
        assertEquals(4, db.meditationDao().getAll().size)
        assertEquals(3, db.meditationStateDao().getAll()[0].currentStreak)

        val pager = main.findViewById<ViewPager>(R.id.viewPager)
        fun tapFeatured(page: Int, title: String) {
            pager.currentItem = page
            idle(100)
            // The ViewPager keeps neighbouring pages as children too, so the wanted item is found
            // by its title rather than by child index.
            val item = (0 until pager.childCount).map { pager.getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.tvViewPagerItem).text == title }
            item.findViewById<View>(R.id.ivViewPagerItem).performClick()
            idle(100)
        }
        tapFeatured(0, "What is mindfulness")
        val lesson = shadowOf(main).nextStartedActivity
        assertEquals(PlayActivity::class.java.name, lesson.component!!.className)
        assertEquals("What is mindfulness", (lesson.getSerializableExtra("lessonModel") as LessonModel).lessonName)
        tapFeatured(1, "The Quiet Harbour")
        assertEquals(PlaySleepActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // Page 3 holds the course. It starts no activity, so the check is on the fragment
        // container instead of the next started intent.
        tapFeatured(3, "Mindfulness Basics")
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.fragment_container) is ChapterListFragment)
    }
}
