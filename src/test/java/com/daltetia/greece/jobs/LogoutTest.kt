/*
 * Drives the profile screen's log-out path from start to finish. A signed-in user taps log out and
 * confirms in the alert dialog. The test then checks that registration is started, that the stored
 * customer id is emptied, and that the e-mail used to sign in is kept as the previous address.
 */
package com.daltetia.greece.jobs

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.daltetia.greece.AppTest
import com.daltetia.greece.R
import com.daltetia.greece.activity.ProfileActivity
import com.daltetia.greece.activity.RegistrationActivity
import com.daltetia.greece.model.MeditationStateModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Log out from the profile screen. */
class LogoutTest : AppTest() {

    @Test
    fun logoutClearsTheSessionAndReturnsToRegistration() {
        signIn("leaving@example.com")
        val activity = Robolectric.buildActivity(ProfileActivity::class.java,
            Intent().putExtra("meditationStateModel", MeditationStateModel())).setup().get()

        // The tap opens a confirmation AlertDialog, and pressing its positive button is what lets
        // log-out proceed.
        activity.findViewById<View>(R.id.tvLogout).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        waitFor("registration") {
            shadowOf(activity).nextStartedActivity?.component?.className == RegistrationActivity::class.java.name
        }
        assertEquals("", prefs.customerId)
        assertEquals("leaving@example.com", prefs.prevEmailAddress)
    }
}
