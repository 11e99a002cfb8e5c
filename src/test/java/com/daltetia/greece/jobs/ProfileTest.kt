/*
 * Covers ProfileActivity in two ways: reached from the home header with data seeded through the
 * API, and opened directly to exercise the swGoogleFit switch. The first test records stats with
 * setMeditationState and a name and picture with updateProfile. It waits for home to show them,
 * then checks the profile counters, name, e-mail, stored prefs and the two link rows. The second
 * test answers the request the switch raises and checks the stored grant.
 */
package com.daltetia.greece.jobs

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import com.daltetia.greece.AppTest
import com.daltetia.greece.MyApplication
import com.daltetia.greece.R
import com.daltetia.greece.activity.MainActivity
import com.daltetia.greece.activity.PrivacyPolicyActivity
import com.daltetia.greece.activity.ProfileActivity
import com.daltetia.greece.activity.WebViewOpalActivity
import com.daltetia.greece.interfaces.ApiUtils
import com.daltetia.greece.model.UpdateModel
import com.daltetia.greece.utils.AppDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Home profile icon → ProfileActivity shows stats, name and picture from getProfileUpdated; links; Google Fit switch. */
class ProfileTest : AppTest() {

    @Test
    fun profileShowsStatsNameAndPictureAndOpensLinks() {
        val id = signIn()
        val api = ApiUtils.getAPIService()
        // Of these arguments, 3, 25 and 4 reappear below as longest streak, minutes and total
        // sessions.
        api.setMeditationState(1, 3, 25, 4, "0", "", id, 1).execute()
        api.updateProfile(prefs.authToken!!, false, UpdateModel(id, "Anna", "Papa", "", "user@example.com",
            "http://127.0.0.1:18089/media/anna.png", "0", "email", "Female", "Athens")).execute()

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The profile counters are asserted straight away, without waiting, so they are expected
        // to arrive in the intent home builds. Waiting here makes sure home holds them before its
        // header icon is tapped.
        waitFor("home stats") { main.findViewById<TextView>(R.id.tvLongestStreakNo)?.text == "3" }
        main.findViewById<ImageView>(R.id.ivHeaderRight).performClick()
        val toProfile = shadowOf(main).nextStartedActivity
        assertEquals(ProfileActivity::class.java.name, toProfile.component!!.className)

        val profile = Robolectric.buildActivity(ProfileActivity::class.java, toProfile).setup().get()
        assertEquals("3", profile.findViewById<TextView>(R.id.tvLogestStreakCount).text.toString())
        assertEquals("25", profile.findViewById<TextView>(R.id.tvMinutesCount).text.toString())
        assertEquals("4", profile.findViewById<TextView>(R.id.tvTotalSessionsCount).text.toString())
        // The name arrives later. First and last name are joined with one space, and the joined
        // form is also saved to prefs.name.
        waitFor("profile") { profile.findViewById<TextView>(R.id.tvProfileName).text == "Anna Papa" }
        assertEquals("user@example.com", profile.findViewById<TextView>(R.id.tvProfileEmail).text.toString())
        assertEquals("Anna Papa", prefs.name)
        assertEquals("http://127.0.0.1:18089/media/anna.png", prefs.profilePic)

        profile.findViewById<TextView>(R.id.tvProfileTerms).performClick()
        val terms = shadowOf(profile).nextStartedActivity
        assertEquals(WebViewOpalActivity::class.java.name, terms.component!!.className)
        // The terms link opens WebViewOpalActivity, titled through the header extra.
        assertEquals(profile.getString(R.string.str_terms), terms.getStringExtra("header"))
        profile.findViewById<TextView>(R.id.tvProfilePrivacy).performClick()
        assertEquals(PrivacyPolicyActivity::class.java.name, shadowOf(profile).nextStartedActivity.component!!.className)
    }

    @Test
    fun googleFitSwitchAsksForPermissionAndStoresTheGrant() {
        signIn()
        val intent = Intent(RuntimeEnvironment.getApplication(), ProfileActivity::class.java)
            .putExtra("meditationStateModel", com.daltetia.greece.model.MeditationStateModel())
        val profile = Robolectric.buildActivity(ProfileActivity::class.java, intent).setup().get()
        // Checking the switch is expected to start an activity for result and show
        // progressBarGoogleFit until the result is back.
        profile.findViewById<Switch>(R.id.swGoogleFit).isChecked = true
        val ask = shadowOf(profile).nextStartedActivityForResult
        assertEquals(View.VISIBLE, profile.findViewById<View>(R.id.progressBarGoogleFit).visibility)
        // Replying RESULT_OK and then idling one second lets the grant be stored in
        // prefs.googleFit and the progress view be hidden.
        shadowOf(profile).receiveResult(ask.intent, Activity.RESULT_OK, Intent())
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertTrue(prefs.googleFit)
        assertEquals(View.GONE, profile.findViewById<View>(R.id.progressBarGoogleFit).visibility)
    }
}
