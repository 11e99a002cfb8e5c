package com.daltetia.greece.jobs

import android.content.Context
import android.media.MediaPlayer
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import com.daltetia.greece.R
import com.daltetia.greece.activity.MainActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/** Steps shared by the meditation tests and rules/MeditationRulesTest. */
object MeditationSteps {

    /** Lets the main looper's clock run on (timers, delayed posts, media playback). */
    fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Meditate tab through the bottom navigation, then one of its ripple tabs; returns the fragment shown. */
    fun openMeditateTab(main: MainActivity, tab: Int): Fragment {
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_medidate
        idle(100)
        main.findViewById<View>(tab).performClick()
        idle(600)
        val host = main.supportFragmentManager.findFragmentById(R.id.fragment_container)!!
        return host.childFragmentManager.findFragmentById(R.id.fragment_container_m)!!
    }

    /** Every media player the app creates from now on, and every source it opens (each lasting lengthMs). */
    class Players(lengthMs: Int) {
        val created = ArrayList<MediaPlayer>()
        val sources = ArrayList<DataSource>()

        init {
            ShadowMediaPlayer.setCreateListener { player, _ -> created.add(player) }
            ShadowMediaPlayer.setMediaInfoProvider { source ->
                sources.add(source)
                ShadowMediaPlayer.MediaInfo(lengthMs, 0)
            }
        }

        /** How often a raw sound of the app (a bell) was opened. */
        fun opened(context: Context, raw: Int) =
            sources.count { it == DataSource.toDataSource("android.resource://${context.packageName}/$raw") }
    }
}
