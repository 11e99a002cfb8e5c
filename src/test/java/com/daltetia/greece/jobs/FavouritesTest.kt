/*
 * Drives favourites end to end against the local BackendServer. signIn yields a customer id, and
 * hearts tapped in the search screen send favourite calls that FavoriteActivity later reads back
 * into six sections. The steps must run in order: the favourites screen is built only after the
 * server has counted six makeFavorites calls, and the removal check relies on pause and resume to
 * reload. The offline test loads once with a network, then opens a second screen with none and
 * checks that it shows the same course without asking the server again.
 */
package com.daltetia.greece.jobs

import android.net.ConnectivityManager
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.daltetia.greece.AppTest
import com.daltetia.greece.rowTexts
import com.daltetia.greece.laidOutRows
import com.daltetia.greece.R
import com.daltetia.greece.activity.FavoriteActivity
import com.daltetia.greece.activity.PlaySleepActivity
import com.daltetia.greece.activity.SearchActivity
import com.daltetia.greece.interfaces.ApiUtils
import com.daltetia.greece.model.StoryModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import standin.BackendServer

/** Favourites — heart icons toggle them on the server; FavoriteActivity shows the six sections and opens items. */
class FavouritesTest : AppTest() {

    /**
     * These are the five lists whose first row has a heart in search. With the meditation
     * favourited directly at the start, they give six favourites in all.
     */
    private val searchLists = listOf(R.id.rvChooseMeditation, R.id.rvStory, R.id.rvSounds, R.id.rvCourse, R.id.rvSessions)

    @Test
    fun heartsMakeFavouritesThatTheFavouritesScreenShowsAndOpens() {
        val customerId = signIn()
        // The daily meditation has no heart in search; this one is made favourite beforehand, as its list's heart does.
        ApiUtils.getAPIService().favourite("meditation", customerId, "1").execute()

        val search = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        search.findViewById<EditText>(R.id.etSearch).setText("Όλα")
        search.findViewById<View>(R.id.ivSearch).performClick()
        // Three session results are the sign that the search has filled every list. Tapping before
        // that would find no rows to click.
        waitFor("search results") { search.findViewById<RecyclerView>(R.id.rvSessions).adapter?.itemCount == 3 }
        searchLists.forEach { search.findViewById<RecyclerView>(it).laidOutRows()[0].findViewById<View>(R.id.ivUnFav).performClick() }
        // Six calls come from the direct favourite above plus one heart for each of the five
        // entries in searchLists.
        waitFor("hearts sent") { BackendServer.calls().count { it == "makeFavorites" } == 6 }

        val controller = Robolectric.buildActivity(FavoriteActivity::class.java).setup()
        val fav = controller.get()
        fun section(id: Int) = fav.findViewById<View>(id).visibility
        val sections = listOf(R.id.layDailyMeditation, R.id.layMeditation, R.id.laySleep, R.id.laySound, R.id.layCourse, R.id.layLive)
        val lists = listOf(R.id.rvDailyMeditation, R.id.rvChooseMeditation, R.id.rvStory, R.id.rvSounds, R.id.rvCourse, R.id.rvSessions)
        // Each section must be visible and each list must lay out exactly one row. runCatching
        // turns a list that is not ready yet into false, so the condition does not throw.
        waitFor("six sections") {
            sections.all { section(it) == View.VISIBLE } &&
                lists.all { runCatching { fav.findViewById<RecyclerView>(it).laidOutRows().size == 1 }.getOrDefault(false) }
        }
        assertEquals(listOf("Morning Breath"), fav.findViewById<RecyclerView>(R.id.rvDailyMeditation).rowTexts(R.id.tvMediTitle))
        assertEquals(listOf("Calm Focus"), fav.findViewById<RecyclerView>(R.id.rvChooseMeditation).rowTexts(R.id.tvSleepTitle))
        assertEquals(listOf("The Quiet Harbour"), fav.findViewById<RecyclerView>(R.id.rvStory).rowTexts(R.id.tvSleepTitle))
        assertEquals(listOf("Rain on Leaves"), fav.findViewById<RecyclerView>(R.id.rvSounds).rowTexts(R.id.tvSleepTitle))
        assertEquals(listOf("Mindfulness Basics"), fav.findViewById<RecyclerView>(R.id.rvCourse).rowTexts(R.id.tvCourseTitle))
        assertEquals(listOf("Live Morning Sit"), fav.findViewById<RecyclerView>(R.id.rvSessions).rowTexts(R.id.tvLiveTitle))

        // A story tap starts PlaySleepActivity directly, passing the StoryModel with sleepId 1 as
        // a serializable extra.
        fav.findViewById<RecyclerView>(R.id.rvStory).laidOutRows()[0].findViewById<View>(R.id.ivSleepImage).performClick()
        val story = shadowOf(fav).nextStartedActivity
        assertEquals(PlaySleepActivity::class.java.name, story.component!!.className)
        assertEquals(1, (story.getSerializableExtra("storyModel") as StoryModel).sleepId)
        // A course tap opens no activity. A chapter list appears inside the favourites screen,
        // here with three chapters.
        fav.findViewById<RecyclerView>(R.id.rvCourse).laidOutRows()[0].findViewById<View>(R.id.ivCourseImages).performClick()
        waitFor("chapters of the course") { fav.findViewById<RecyclerView>(R.id.rvChapterList)?.adapter?.itemCount == 3 }

        fav.findViewById<RecyclerView>(R.id.rvCourse).laidOutRows()[0].findViewById<View>(R.id.ivFav).performClick()
        waitFor("heart removed on the server") { "makeUnFavorites" in BackendServer.calls() }
        // The reload comes from pausing and resuming. Afterwards the course section is gone while
        // the live section, still favourited, stays visible.
        controller.pause().resume()
        waitFor("course section gone") { section(R.id.layCourse) == View.GONE && section(R.id.layLive) == View.VISIBLE }
    }

    @Test
    fun offlineTheLastFavouritesAreShown() {
        val customerId = signIn()
        // Only course 2 is favourited, so the online load puts exactly one row in the course list.
        ApiUtils.getAPIService().favourite("courses", customerId, "2").execute()
        val online = Robolectric.buildActivity(FavoriteActivity::class.java).setup().get()
        waitFor("favourites") { online.findViewById<RecyclerView>(R.id.rvCourse).adapter?.itemCount == 1 }

        val connectivity = online.getSystemService(ConnectivityManager::class.java)
        // Clearing the active network makes the next FavoriteActivity find no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val offline = Robolectric.buildActivity(FavoriteActivity::class.java).setup().get()
        assertEquals(listOf("Better Sleep"), offline.findViewById<RecyclerView>(R.id.rvCourse).rowTexts(R.id.tvCourseTitle))
        // There is still one getAllFavorite call in total, so the offline screen showed Better
        // Sleep from what the online load kept rather than from the server.
        assertEquals(1, BackendServer.calls().count { it == "getAllFavorite" })
    }
}
