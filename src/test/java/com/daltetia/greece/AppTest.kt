package com.daltetia.greece

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.daltetia.greece.activity.MainActivity
import com.daltetia.greece.interfaces.ApiUtils
import com.daltetia.greece.utils.AppDatabase
import java.lang.reflect.Proxy
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import retrofit2.Retrofit
import standin.BackendServer

/** Base of the tests: the app under Robolectric against the stand-in backend, reset before each test. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    val prefs: Prefs get() = MyApplication.prefs!!

    /** Each test starts as a new install in a new process: what the process keeps in statics is set back. */
    @Before
    fun startBackend() {
        BackendServer.start()
        BackendServer.reset()
        val app = RuntimeEnvironment.getApplication()
        // the user has answered the notification permission MainActivity asks for at start
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        AppDatabase.getDatabase(app).clearAllTables()
        MyApplication.isHomeAPI = true
        MyApplication.isMeditationAPI = true
        MyApplication.isLessonAPI = true
        MyApplication.isSoundAPI = true
        MyApplication.isStoryAPI = true
        MyApplication.isCourseAPI = true
    }

    /** Lets replies still on their way land in this test rather than in the next one. */
    @After
    fun drainReplies() {
        repeat(10) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** The activity that [from] starts once its delays have run; the splash's link lookup answers from another thread first. */
    fun nextStarted(from: Activity): Intent {
        var next: Intent? = null
        waitFor("the next screen") {
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
            next = shadowOf(from).nextStartedActivity
            next != null
        }
        return next!!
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

    /**
     * Runs the main looper until the condition holds and every reply of the shared API client has been
     * handled. OkHttp counts a call as running until its reply is posted to the main looper.
     */
    fun waitForAllReplies(what: String, condition: () -> Boolean) {
        val handler = Proxy.getInvocationHandler(ApiUtils.getAPIService())
        val retrofit = handler.javaClass.getDeclaredField("this\$0").apply { isAccessible = true }.get(handler) as Retrofit
        val calls = (retrofit.callFactory() as OkHttpClient).dispatcher
        waitFor(what) {
            val answered = calls.runningCallsCount() + calls.queuedCallsCount() == 0
            shadowOf(Looper.getMainLooper()).idle()
            answered && condition()
        }
    }

    /** MainActivity as the user sees it once started: the Home tab with its feed loaded. */
    fun openMain(intent: Intent? = null): MainActivity {
        val main = (if (intent == null) Robolectric.buildActivity(MainActivity::class.java)
        else Robolectric.buildActivity(MainActivity::class.java, intent)).setup().get()
        waitFor("the home feed") {
            "home" in BackendServer.calls() && main.findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh)?.isRefreshing == false
        }
        return main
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

/** The row views of a list, laid out. */
internal fun RecyclerView.laidOutRows(): List<View> {
    measure(0, 0); layout(0, 0, 4000, 8000)
    return (0 until adapter!!.itemCount).map { findViewHolderForAdapterPosition(it)!!.itemView }
}

internal fun RecyclerView.rowTexts(id: Int) = laidOutRows().map { it.findViewById<TextView>(id).text.toString() }
