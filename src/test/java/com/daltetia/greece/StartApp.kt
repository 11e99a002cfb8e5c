package com.daltetia.greece

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * The start: boots the app (MyApplication, then the launcher activity from the launcher intent) against the
 * stand-in servers, follows it to the screen it routes to and prints that screen. Run by the README's start
 * command; -Dstart.email=<address> signs that user in first.
 */
class StartApp : AppTest() {

    @Test
    fun start() {
        System.getProperty("start.email")?.takeIf { it.isNotBlank() }?.let { signIn(it) }
        val app = RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var activity: Activity = Robolectric.buildActivity(
            Class.forName(launcher.component!!.className).asSubclass(Activity::class.java), launcher).setup().get()
        val next = nextStarted(activity)
        activity = Robolectric.buildActivity(
            Class.forName(next.component!!.className).asSubclass(Activity::class.java), next).setup().get()
        repeat(100) { ShadowLooper.idleMainLooper(); Thread.sleep(20) }
        println("Screen: " + activity.javaClass.simpleName)
        texts(activity.window.decorView).forEach { println("  " + it) }
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
