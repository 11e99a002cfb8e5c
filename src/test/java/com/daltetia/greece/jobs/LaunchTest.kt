/*
 * Checks where SplashActivity sends the user and how notification extras are kept. launch builds
 * the splash screen, with or without an intent, and returns the intent it started. With no
 * signed-in user the route is RegistrationActivity, and after signIn it is MainActivity. The room
 * and click_action extras are stored in prefs, and the sleep action opens BadTimeStoriesFragment
 * with the third navigation item checked. A later MainActivity built without extras opens on
 * HomeFragment.
 */
package com.daltetia.greece.jobs

import android.content.Intent
import android.os.Looper
import com.daltetia.greece.AppTest
import com.daltetia.greece.R
import com.daltetia.greece.activity.MainActivity
import com.daltetia.greece.activity.RegistrationActivity
import com.daltetia.greece.activity.SplashActivity
import com.daltetia.greece.fragments.BadTimeStoriesFragment
import com.daltetia.greece.fragments.HomeFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Launch and route. */
class LaunchTest : AppTest() {

    private fun launch(intent: Intent? = null): Intent {
        val controller = if (intent == null) Robolectric.buildActivity(SplashActivity::class.java)
        else Robolectric.buildActivity(SplashActivity::class.java, intent)
        // setup runs the splash screen's whole start-up, so its routing has already started an
        // activity by the time nextStarted reads it.
        return nextStarted(controller.setup().get())
    }

    @Test
    fun newUserGoesToRegistrationAndSignedInUserToMain() {
        assertEquals(RegistrationActivity::class.java.name, launch().component!!.className)
        signIn()
        assertEquals(MainActivity::class.java.name, launch().component!!.className)
    }

    @Test
    fun notificationExtrasAreStoredAndOpenTheirTab() {
        signIn()
        // The notification payload arrives as extras on the splash intent.
        val next = launch(Intent().putExtra("room", "stories_12").putExtra("click_action", "sleep"))
        assertEquals("stories_12", prefs.sessionid)
        assertEquals("sleep", prefs.clickaction)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.fragment_container) is BadTimeStoriesFragment)
        // Index 2 is the third menu item, the one for the sleep tab.
        assertTrue(main.findViewById<BottomNavigationView>(R.id.navigation).menu.getItem(2).isChecked)

        val startedAgain = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(startedAgain.supportFragmentManager.findFragmentById(R.id.fragment_container) is HomeFragment)
    }
}
