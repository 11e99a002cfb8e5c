/*
 * Walks RegistrationActivity's next button through three states. A malformed e-mail gets a field
 * error. A valid e-mail without the consents raises a dialog. A valid e-mail with both consent
 * boxes ticked starts ConfirmationCodeActivity with the address as an extra. The last step also
 * checks that BackendServer holds a code for that address.
 */
package com.daltetia.greece.jobs

import android.view.View
import android.widget.EditText
import com.daltetia.greece.AppTest
import com.daltetia.greece.R
import com.daltetia.greece.activity.ConfirmationCodeActivity
import com.daltetia.greece.activity.RegistrationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.BackendServer

/** Register — a valid e-mail and both consents send the code and open the code screen. */
class RegisterTest : AppTest() {

    @Test
    fun emailAndBothConsentsSendTheCodeAndOpenTheCodeScreen() {
        val activity = Robolectric.buildActivity(RegistrationActivity::class.java).setup().get()
        val email = activity.findViewById<EditText>(R.id.etEmail)
        val next = activity.findViewById<View>(R.id.btnNext)

        email.setText("not an e-mail")
        next.performClick()
        assertEquals(activity.getString(R.string.str_please_enter_valid_email), email.error.toString())

        email.setText("new.user@example.com")
        next.performClick()
        // With the privacy and terms consents not yet ticked, next shows a dialog instead of going
        // on. The dialog is dismissed before the two boxes are ticked.
        val consentDialog = ShadowDialog.getLatestDialog()
        assertTrue(consentDialog.isShowing)
        consentDialog.dismiss()

        activity.findViewById<View>(R.id.iv_privacy_unchecked).performClick()
        activity.findViewById<View>(R.id.iv_turms_unchecked).performClick()
        next.performClick()
        // peekNextStartedActivity leaves the intent queued, so the nextStartedActivity call that
        // follows still returns it.
        waitFor("the code screen") { shadowOf(activity).peekNextStartedActivity() != null }
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ConfirmationCodeActivity::class.java.name, started.component!!.className)
        assertEquals("new.user@example.com", started.getStringExtra("email"))
        assertNotNull(BackendServer.lastCode("new.user@example.com"))
    }
}
