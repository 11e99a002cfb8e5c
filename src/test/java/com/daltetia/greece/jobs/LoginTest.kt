/*
 * Tests the log-in by code. ConfirmationCodeActivity is built with the e-mail as an extra, a
 * resend is requested, and the code BackendServer last issued for that address is typed in. The
 * code-sent toast is awaited before the code is read, so lastCode is read after the resend has
 * been handled. The test then expects MainActivity to start, prefs to hold a customer id, an auth
 * token and the e-mail, and a Mailchimp tags call.
 */
package com.daltetia.greece.jobs

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.daltetia.greece.AppTest
import com.daltetia.greece.R
import com.daltetia.greece.activity.ConfirmationCodeActivity
import com.daltetia.greece.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.BackendServer

/** Log in with the e-mailed code (resend it, type it, session stored, Mailchimp tag, main screen). */
class LoginTest : AppTest() {

    @Test
    fun resentCodeLogsInTagsTheMemberAndOpensMain() {
        val email = "new.user@example.com"
        val activity = Robolectric.buildActivity(ConfirmationCodeActivity::class.java,
            Intent().putExtra("email", email)).setup().get()

        activity.findViewById<View>(R.id.tvResendCode).performClick()
        waitFor("the code-sent message") {
            ShadowToast.getTextOfLatestToast() == activity.getString(R.string.str_code_send_on_your_email)
        }
        typeCode(activity, BackendServer.lastCode(email)!!)

        // peekNextStartedActivity leaves the intent in place, so nextStartedActivity below can
        // still take it.
        waitFor("the main screen") { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(prefs.customerId!!.isNotEmpty())
        assertTrue(prefs.authToken!!.isNotEmpty())
        assertEquals(email, prefs.emailAddress)
        assertTrue(BackendServer.calls().contains("mailchimp:tags"))
    }

    companion object {
        /** Types the code into the four boxes, one digit each, as the user does. */
        fun typeCode(activity: Activity, code: String) {
            // The code needs at least four characters, because code[i] throws on a shorter one.
            // Any characters after the fourth are not typed.
            listOf(R.id.etOne, R.id.etTwo, R.id.etThree, R.id.etFour).forEachIndexed { i, id ->
                activity.findViewById<EditText>(id).setText(code[i].toString())
            }
        }
    }
}
