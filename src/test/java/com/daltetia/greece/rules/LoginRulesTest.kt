package com.daltetia.greece.rules

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.daltetia.greece.AppTest
import com.daltetia.greece.R
import com.daltetia.greece.activity.AccountPrefrenceActivity
import com.daltetia.greece.activity.ConfirmationCodeActivity
import com.daltetia.greece.activity.MainActivity
import com.daltetia.greece.activity.RegistrationActivity
import com.daltetia.greece.interfaces.ApiUtils
import com.daltetia.greece.jobs.LoginTest.Companion.typeCode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.BackendServer

/** Rules of launch, login, account deletion and logout: what the login and session code does with a refused code or token. */
class LoginRulesTest : AppTest() {

    private fun codeScreen(email: String) = Robolectric.buildActivity(ConfirmationCodeActivity::class.java,
        Intent().putExtra("email", email)).setup().get()

    /** A code other than the e-mailed one gets "wrong_otp": the wrong-code message, no session, no next screen. */
    @Test
    fun wrongCodeShowsTheMessageAndStoresNoSession() {
        ApiUtils.getAPIService().sendVerificationMail("new.user@example.com").execute()
        val code = BackendServer.lastCode("new.user@example.com")!!
        val activity = codeScreen("new.user@example.com")
        typeCode(activity, String.format("%04d", (code.toInt() + 1) % 10000))
        waitFor("the wrong-code message") {
            ShadowToast.getTextOfLatestToast() == activity.getString(R.string.str_wrong_otp_msg)
        }
        assertEquals("", prefs.customerId)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    /** A code for an e-mail the server never sent one to gets "failed": the error message, no session. */
    @Test
    fun failedStatusAtLoginShowsTheErrorAndStoresNoSession() {
        val activity = codeScreen("never.asked@example.com")
        typeCode(activity, "1234")
        waitFor("the error message") {
            ShadowToast.getTextOfLatestToast() == activity.getString(R.string.str_something_went_wrong)
        }
        assertEquals("", prefs.customerId)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    /** A stale session token gets "invalid_token" from the home feed, and the app signs the user out. */
    @Test
    fun staleTokenSignsTheUserOut() {
        signIn()
        prefs.authToken = "expired-token"
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor("registration") {
            generateSequence { shadowOf(main).nextStartedActivity }
                .any { it.component?.className == RegistrationActivity::class.java.name }
        }
        assertEquals("", prefs.customerId)
    }

    /**
     * Mailchimp names a member by the MD5 of its lower-cased address, so an address typed
     * with capitals gets the login tag on its member, and "delete everything" removes that member.
     */
    @Test
    fun addressTypedWithCapitalsReachesItsMailchimpMember() {
        BackendServer.addMailchimpMember("nikos.p@example.gr")
        val registration = Robolectric.buildActivity(RegistrationActivity::class.java).setup().get()
        registration.findViewById<EditText>(R.id.etEmail).setText(" Nikos.P@Example.gr ")
        listOf(R.id.iv_privacy_unchecked, R.id.iv_turms_unchecked, R.id.btnNext).forEach { registration.findViewById<View>(it).performClick() }
        waitFor("the code screen") { shadowOf(registration).peekNextStartedActivity() != null }
        val activity = Robolectric.buildActivity(ConfirmationCodeActivity::class.java, shadowOf(registration).nextStartedActivity).setup().get()
        typeCode(activity, BackendServer.lastCode("nikos.p@example.gr")!!)
        waitFor("the login tag") { BackendServer.mailchimpTags("nikos.p@example.gr") == listOf("App") }
        assertEquals("Nikos.P@Example.gr", prefs.emailAddress)

        val account = Robolectric.buildActivity(AccountPrefrenceActivity::class.java).setup().get()
        account.findViewById<View>(R.id.tv_delete_uninstall).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_delete_ok).performClick()
        waitFor("the member removed") { BackendServer.mailchimpTags("nikos.p@example.gr") == null }
    }
}
