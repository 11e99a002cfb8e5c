package com.daltetia.greece

import android.os.Looper
import com.daltetia.greece.interfaces.ApiUtils
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.BackendServer

/** Base of the tests: the app under Robolectric against the stand-in backend, reset before each test. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    val prefs: Prefs get() = MyApplication.prefs!!

    @Before
    fun startBackend() {
        BackendServer.start()
        BackendServer.reset()
    }

    /** Runs the main looper until the condition holds (replies arrive on other threads, then post to it). */
    fun waitFor(what: String, timeoutMs: Long = 10000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }

    /** A signed-in user, as the e-mailed-code login leaves one: registered on the backend, its session in Prefs. */
    fun signIn(email: String = "user@example.com"): String {
        val api = ApiUtils.getAPIService()
        api.sendVerificationMail(email).execute()
        val reply = api.login(email, "", "android", BackendServer.lastCode(email)).execute().body()!!
        prefs.customerId = reply.customerId.toString()
        prefs.authToken = reply.authToken
        prefs.emailAddress = email
        return prefs.customerId!!
    }
}
