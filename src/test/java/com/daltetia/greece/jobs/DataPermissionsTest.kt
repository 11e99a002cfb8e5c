/*
 * Checks the data-permission switches on two screens against what the server and the mailing list
 * record. later advances the main looper's clock so that delayed work runs. waitFor polls for the
 * replies that arrive in the background. BackendServer.calls lists the names of the requests
 * received, which the tests count and compare. myData reads the stored flags back through the API
 * to confirm what the switches sent.
 */
package com.daltetia.greece.jobs

import android.Manifest
import android.os.Looper
import android.view.View
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import com.daltetia.greece.AppTest
import com.daltetia.greece.R
import com.daltetia.greece.activity.DataPermissionsActivity
import com.daltetia.greece.activity.MainActivity
import com.daltetia.greece.activity.PrivacyPolicyActivity
import com.daltetia.greece.interfaces.ApiUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.BackendServer
import java.time.Duration

/** Data permissions — the screen reached from PrivacyPolicyActivity and the first-run overlay in MainActivity. */
class DataPermissionsTest : AppTest() {

    /**
     * Runs the main-looper tasks due within ms on the shadow clock. It does not wait for work on
     * other threads.
     */
    private fun later(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * A blocking call. The !! fails the test if the response has no body.
     */
    private fun myData(id: String) = ApiUtils.getAPIService().getMyData(id).execute().body()!!

    @Test
    fun switchesOnThePermissionsScreenReachServerAndMailchimp() {
        val id = signIn()
        // Notifications start on, so the switch shows checked and the third click below turns it
        // off.
        prefs.is_push_notification = true
        val privacy = Robolectric.buildActivity(PrivacyPolicyActivity::class.java).setup().get()
        privacy.findViewById<RelativeLayout>(R.id.layDataPermition).performClick()
        val intent = shadowOf(privacy).nextStartedActivity
        assertEquals(DataPermissionsActivity::class.java.name, intent.component!!.className)
        val screen = Robolectric.buildActivity(DataPermissionsActivity::class.java, intent).setup().get()
        later(1500)
        assertTrue(screen.findViewById<Switch>(R.id.swNotifications).isChecked)
        // Only the two sign-in calls are logged at this point, which shows that opening the screen
        // sends nothing.
        assertEquals("opening the screen sends nothing", listOf("resendEmail", "updatedLogin"), BackendServer.calls())

        screen.findViewById<Switch>(R.id.swEducational).performClick()
        screen.findViewById<Switch>(R.id.swPersonalisedAds).performClick()
        // Educational and ads turn on and notifications turns off. Each switch sends one
        // updateCustomerOptionalData, three in all.
        screen.findViewById<Switch>(R.id.swNotifications).performClick()
        waitFor("member added") { BackendServer.calls().contains("mailchimp:members") }
        later(1000)
        waitFor("requests") {
            BackendServer.calls().count { it == "updateCustomerOptionalData" } == 3 && BackendServer.calls().contains("mailchimp:tags")
        }
        assertTrue(BackendServer.calls().contains("mailchimp:batch"))
        assertEquals(3, BackendServer.calls().count { it == "updateCustomerOptionalData" })
        assertTrue(prefs.is_email_education && prefs.is_personalised_ads && !prefs.is_push_notification)
        val data = myData(id)
        // Switching educational on also leaves newsletter true on the server.
        assertEquals("true", data.emailEducational)
        assertEquals("true", data.newsletter)
        assertEquals("true", data.personaliseAds)
        assertEquals("false", data.notification)
    }

    @Test
    fun newsletterSwitchedOnAndOffAtOnceStaysOff() {
        val email = "user@example.com"
        signIn(email)
        // on the list already, as the first-run overlay left them: the add request that the switch
        // sends at once is then refused, and cannot race the tag request for the member's tags
        BackendServer.addMailchimpMember(email)
        val screen = Robolectric.buildActivity(DataPermissionsActivity::class.java).setup().get()
        later(1500)
        screen.findViewById<Switch>(R.id.swEducational).performClick()
        // Two clicks in a row turn the switch on and then off. The end state must be off both in
        // prefs and in the member's tags.
        screen.findViewById<Switch>(R.id.swEducational).performClick()
        later(1000)
        waitFor("the switch's requests") { "mailchimp:tags" in BackendServer.calls() && "mailchimp:batch" in BackendServer.calls() }
        // The real sleep lets network replies land, then later(0) runs whatever callbacks they
        // posted to the main looper.
        Thread.sleep(300)
        later(0)
        assertFalse(prefs.is_email_education)
        assertFalse("Educational Email" in BackendServer.mailchimpTags(email).orEmpty())
        // Only one batch request goes out despite the two clicks.
        assertEquals(1, BackendServer.calls().count { it == "mailchimp:batch" })
    }

    @Test
    fun closingTheFirstRunOverlayKeepsTheMemberOnTheList() {
        val email = "user@example.com"
        signIn(email)
        BackendServer.addMailchimpMember(email)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        later(1500)
        // Closes the first-run overlay without choosing any switch.
        main.findViewById<View>(R.id.ivDClose).performClick()
        later(800)
        waitFor("the unsubscribe") { "mailchimp:batch" in BackendServer.calls() }
        // The mailing list receives only the member lookup and one batch, with no add or delete,
        // so the member stays listed.
        assertEquals(listOf("mailchimp:member", "mailchimp:batch"), BackendServer.calls().filter { it.startsWith("mailchimp:") })
    }

    @Test
    fun firstRunOverlaySubmitsTheChosenSwitches() {
        val id = signIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        later(1500)
        val overlay = main.findViewById<RelativeLayout>(R.id.layDilogFirst)
        assertEquals(View.VISIBLE, overlay.visibility)
        main.findViewById<Switch>(R.id.swEducational).performClick()
        main.findViewById<Switch>(R.id.swNotifications).performClick()
        // Educational and notifications are switched on before submitting. The untouched switches
        // stay off, so offers and ads read back false.
        main.findViewById<TextView>(R.id.tvActiveAll).performClick()
        waitFor("consent stored") { prefs.is_dilog_first && BackendServer.calls().contains("mailchimp:members") }
        later(800)
        waitFor("mailchimp tags") { BackendServer.calls().contains("mailchimp:tags") }
        assertEquals(View.GONE, overlay.visibility)
        val data = myData(id)
        assertEquals("true", data.emailEducational)
        assertEquals("true", data.notification)
        assertEquals("false", data.emailOffers)
        assertEquals("false", data.personaliseAds)
        // Newsletter is true even though no switch of that name was clicked.
        assertEquals("true", data.newsletter)
        assertFalse(prefs.is_email_offers)
    }
}
