/*
 * Goes from ProfileActivity to the subscription screens twice. After sign-in, the profile's
 * subscription row starts SubScriptionActivity. There, tapping both plans starts nothing, leaves
 * prefs.subPurchase false and sends no updateInAppPurchases call. Once prefs are set to a yearly
 * subscription, the same row starts SubScribedActivity, which shows that plan.
 */
package com.daltetia.greece.jobs

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.daltetia.greece.AppTest
import com.daltetia.greece.R
import com.daltetia.greece.activity.ProfileActivity
import com.daltetia.greece.activity.SubScribedActivity
import com.daltetia.greece.activity.SubScriptionActivity
import com.daltetia.greece.model.MeditationStateModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.BackendServer
import java.time.Duration

/** Profile → SubScriptionActivity (the billing service answers unpaid: plans shown, nothing bought); a subscribed user reaches SubScribedActivity. */
class SubscribeTest : AppTest() {

    /**
     * ProfileActivity is built with an empty MeditationStateModel extra, so no home screen is
     * needed to reach it.
     */
    private fun openProfile() = Robolectric.buildActivity(ProfileActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), ProfileActivity::class.java)
            .putExtra("meditationStateModel", MeditationStateModel())).setup().get()

    @Test
    fun freeUserSeesPlansButBuysNothingAndSubscribedUserSeesThePlan() {
        signIn()
        val profile = openProfile()
        profile.findViewById<TextView>(R.id.tvProfileSubscription).performClick()
        val toPlans = shadowOf(profile).nextStartedActivity
        assertEquals(SubScriptionActivity::class.java.name, toPlans.component!!.className)
        val plans = Robolectric.buildActivity(SubScriptionActivity::class.java, toPlans).setup().get()
        assertEquals("Subscribe for 4.99 € / month", plans.findViewById<TextView>(R.id.tvSubscribeMonth).text.toString())
        plans.findViewById<View>(R.id.llSubscribeMonth).performClick()
        plans.findViewById<View>(R.id.llSubscribeYear).performClick()
        // Two seconds on the main looper give both plan taps time to be handled before the checks
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertNull(shadowOf(plans).nextStartedActivity)
        assertFalse(prefs.subPurchase)
        assertFalse(BackendServer.calls().contains("updateInAppPurchases"))

        // Setting the prefs directly stands in for a completed purchase. The same profile activity
        // is reused, so its row is expected to read them when tapped.
        prefs.subPurchase = true
        prefs.subscriptionType = plans.getString(R.string.str_yearly)
        profile.findViewById<TextView>(R.id.tvProfileSubscription).performClick()
        val toSubscribed = shadowOf(profile).nextStartedActivity
        assertEquals(SubScribedActivity::class.java.name, toSubscribed.component!!.className)
        val subscribed = Robolectric.buildActivity(SubScribedActivity::class.java, toSubscribed).setup().get()
        // The subscribed screen shows the stored subscriptionType text.
        assertEquals(plans.getString(R.string.str_yearly), subscribed.findViewById<TextView>(R.id.tvSubscribedType).text.toString())
        assertTrue(prefs.subPurchase)
    }
}
