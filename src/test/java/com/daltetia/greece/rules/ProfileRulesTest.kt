/*
 * Robolectric tests of three failure paths: a data export the server refuses, a profile load made
 * with a stale auth token, and a purchase delivered without a valid signature. Each test signs in,
 * alters prefs where needed and builds the activity under test. It then checks toasts, finishing
 * state, prefs, the local database and the calls BackendServer recorded. The purchase test calls
 * onPurchasesUpdated directly, so no billing connection is involved.
 */
package com.daltetia.greece.rules

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.daltetia.greece.AppTest
import com.daltetia.greece.R
import com.daltetia.greece.activity.ExportDataActivity
import com.daltetia.greece.activity.ProfileActivity
import com.daltetia.greece.activity.RegistrationActivity
import com.daltetia.greece.activity.SubScriptionActivity
import com.daltetia.greece.model.MeditationStateModel
import com.daltetia.greece.utils.AppDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.BackendServer

/** Rules of the profile, privacy and subscription screens: non-success replies on profile/privacy calls, and the billing signature gate. */
class ProfileRulesTest : AppTest() {

    @Test
    fun exportRefusedByTheServerShowsTheErrorAndStays() {
        signIn()
        // Overrides the customer id from signIn before the screen is built; this test relies on
        // the server refusing the export for 999.
        prefs.customerId = "999"
        val export = Robolectric.buildActivity(ExportDataActivity::class.java).setup().get()
        export.findViewById<TextView>(R.id.tvExportdata).performClick()
        // The progress view going GONE is the only sign waited for that the reply has been
        // handled.
        waitFor("export reply") { export.findViewById<View>(R.id.progress).visibility == View.GONE }
        assertEquals(export.getString(R.string.str_something_went_wrong), ShadowToast.getTextOfLatestToast())
        assertFalse(export.isFinishing)
    }

    @Test
    fun profileWithAStaleTokenSignsTheUserOut() {
        signIn()
        // A name is set first, so that the empty name checked below shows the sign-out cleared it.
        prefs.name = "Anna Papa"
        // The token is replaced after sign-in, so the profile request goes out with one the server
        // is expected to reject.
        prefs.authToken = "stale-token"
        val app = RuntimeEnvironment.getApplication()
        // ProfileActivity is started with a MeditationStateModel extra under meditationStateModel;
        // an empty model is enough for this path.
        val profile = Robolectric.buildActivity(ProfileActivity::class.java,
            Intent(app, ProfileActivity::class.java).putExtra("meditationStateModel", MeditationStateModel())).setup().get()
        waitFor("sign-out") { profile.isFinishing }
        assertEquals(RegistrationActivity::class.java.name, shadowOf(profile).nextStartedActivity.component!!.className)
        // Sign-out clears the id and name but keeps the last email in prevEmailAddress.
        assertEquals("", prefs.customerId)
        assertEquals("", prefs.name)
        assertEquals("user@example.com", prefs.prevEmailAddress)
    }

    @Test
    fun purchaseWithoutAValidSignatureGrantsNothing() {
        signIn()
        val plans = Robolectric.buildActivity(SubScriptionActivity::class.java).setup().get()
        // Unacknowledged purchase JSON with order, package, product, time, state 0 and token;
        // paired with the signature string below, it must be turned down.
        val json = """{"orderId":"GPA.1234","packageName":"com.daltetia.greece.meditation","productId":"gold_monthly",""" +
            """"purchaseTime":1700000000000,"purchaseState":0,"purchaseToken":"token-1","acknowledged":false}"""
        // Calling onPurchasesUpdated straight with an OK result leaves the app's own signature
        // check as the only thing that can refuse this purchase.
        plans.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
            mutableListOf(Purchase(json, "c2lnbmF0dXJl")))
        // Runs the work posted to the main looper, so anything the purchase handler queued has
        // happened before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val db = AppDatabase.getDatabase(plans)
        // Nothing may be stored in either purchase table, the flag stays off, no update is sent
        // and no screen is started.
        assertTrue(db.purchaseDao().getPurchases().isEmpty())
        assertTrue(db.purchaseModelDao().getAll().isEmpty())
        assertFalse(prefs.subPurchase)
        assertFalse(BackendServer.calls().contains("updateInAppPurchases"))
        assertNull(shadowOf(plans).nextStartedActivity)
    }
}
