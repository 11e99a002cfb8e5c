/*
 * Hosts a journal screen with three tabs (write, statistics, history) that swap fragments into one
 * container, tinting the selected tab red and the others gray. On creation it clears the current
 * and previous thought fields in Prefs, opens on the write tab, and may show a three-day note that
 * fades out after three seconds. The header's left button, which back also triggers, either closes
 * at once or shows a save-confirm popup, based on WriteFragment's fill state and a saved flag in
 * Prefs. Public methods let other code report changes, jump to the write tab or close the screen.
 */
package com.daltetia.greece.activity

import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.daltetia.greece.MyApplication
import com.daltetia.greece.Prefs
import com.daltetia.greece.R
import com.daltetia.greece.fragments.HistoryFragment
import com.daltetia.greece.fragments.StatisticFragment
import com.daltetia.greece.fragments.WriteFragment

class JounralActivity : AppCompatActivity() {
    /**
     * Whether unsaved input exists; it is set by changeValue, or read from WriteFragment when the
     * header's left button is pressed.
     */
    var isFieldChanged = false
    /**
     * Set by changeFragment: 1 for write, 2 for statistics, 3 for history.
     */
    var prevFragmentPos = 0
    /**
     * Main-looper handler that hides the three-day note after its delay.
     */
    var handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val configuration: Configuration = resources.configuration
        adjustFontScale(configuration)
        setContentView(R.layout.activity_jounral)

        // clear the stored thought data
        val prefs = Prefs(this@JounralActivity)
        // These fields are emptied on every creation, so each visit starts with blank thought
        // fields.
        prefs.thoughthow = ""
        prefs.thoughttime = ""
        prefs.thoughtsituation = ""
        prefs.feelings = ""
        prefs.sense = ""
        prefs.sensewhere = ""

        // clear the previous data
        prefs.previousthoughthow = ""
        prefs.previousthoughttime = ""
        prefs.previousthoughtsituation = ""
        prefs.previousfeelings = ""
        prefs.previoussense = ""
        prefs.previoussensewhere = ""
        val font: Typeface = Typeface.createFromAsset(assets, "OpenSans-Bold.ttf")
        findViewById<TextView>(R.id.tvHeader).typeface = font
        findViewById<ImageView>(R.id.ivHeaderLeft).setOnClickListener {
            // On the write tab, the fragment's current fill state replaces isFieldChanged; on
            // other tabs, the last value passed to changeValue is used. The !! requires
            // getFillddata to return non-null.
            val currentfrag: Fragment? = supportFragmentManager.findFragmentById(R.id.fragment_container)
            if (currentfrag is WriteFragment) {
                isFieldChanged = (currentfrag as WriteFragment).getFillddata()!!
            }
            if (isFieldChanged) {
                //Close Directly when data saved
                if (prefs.jonuraltodatdatasaved.equals("done", ignoreCase = false)) {
                    finish()
                } else {
                    findViewById<View>(R.id.lay_dilog).setVisibility(View.VISIBLE)
                    findViewById<View>(R.id.laySavedpopup).setVisibility(View.VISIBLE)
                    findViewById<View>(R.id.laySavedpopup).startAnimation(AnimationUtils.loadAnimation(this@JounralActivity, R.anim.fade_in))
                }
            } else finish()
        }
        // These empty listeners make the popup and its backdrop consume taps, so touches do not
        // reach the views beneath.
        findViewById<RelativeLayout>(R.id.laySavedpopup).setOnClickListener { }
        findViewById<RelativeLayout>(R.id.lay_dilog).setOnClickListener { }
        findViewById<TextView>(R.id.tv_jouneral_cancel).setOnClickListener {
            findViewById<View>(R.id.laySavedpopup).startAnimation(AnimationUtils.loadAnimation(this@JounralActivity, R.anim.fade_out))
            // The 500 ms delay lets the fade-out play before the activity finishes.
            Handler().postDelayed({ finish() }, 500)
        }
        findViewById<TextView>(R.id.tv_jouneral_ok).setOnClickListener {
            // Hides the backdrop 500 ms later, giving the popup's fade-out (started on the next
            // line) time to play.
            Handler().postDelayed({ findViewById<View>(R.id.lay_dilog).setVisibility(View.GONE) }, 500)
            findViewById<View>(R.id.laySavedpopup).startAnimation(AnimationUtils.loadAnimation(this@JounralActivity, R.anim.fade_out))
        }

        // hide3DayNote clears this flag, so a later creation skips the note.
        if (MyApplication.prefs!!.is_thought_3day_popup) {
            show3DayNote()
            handler.postDelayed(Runnable { hide3DayNote() }, 3000)
        }


        // The initial tab styling matches the lay_write click handler.
        findViewById<ImageView>(R.id.iv_write).setBackgroundResource(R.drawable.ic_jounral_red)
        findViewById<ImageView>(R.id.iv_statistic).setBackgroundResource(R.drawable.ic_graph_gray)
        findViewById<ImageView>(R.id.iv_hirtory).setBackgroundResource(R.drawable.ic_history_gray)
        findViewById<TextView>(R.id.tv_write).setTextColor(Color.parseColor("#E64E49"))
        findViewById<TextView>(R.id.tv_statistic).setTextColor(Color.parseColor("#898B8E"))
        findViewById<TextView>(R.id.tv_history).setTextColor(Color.parseColor("#898B8E"))
        changeFragment(WriteFragment(), 1)
        // Unlike the other two tabs, write has no check for the current fragment, so a click
        // always installs a fresh WriteFragment.
        findViewById<LinearLayout>(R.id.lay_write).setOnClickListener {
            changeFragment(WriteFragment(), 1)
            findViewById<ImageView>(R.id.iv_write).setBackgroundResource(R.drawable.ic_jounral_red)
            findViewById<ImageView>(R.id.iv_statistic).setBackgroundResource(R.drawable.ic_graph_gray)
            findViewById<ImageView>(R.id.iv_hirtory).setBackgroundResource(R.drawable.ic_history_gray)
            findViewById<TextView>(R.id.tv_write).setTextColor(Color.parseColor("#E64E49"))
            findViewById<TextView>(R.id.tv_statistic).setTextColor(Color.parseColor("#898B8E"))
            findViewById<TextView>(R.id.tv_history).setTextColor(Color.parseColor("#898B8E"))
        }
        findViewById<LinearLayout>(R.id.lay_statistic).setOnClickListener {
            // Skips the swap when statistics is already showing. The !! requires a fragment in the
            // container, which holds once the initial transaction has run.
            val currentfrag: Fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)!!
            if (currentfrag !is StatisticFragment) {
                changeFragment(StatisticFragment(), 2)
                findViewById<ImageView>(R.id.iv_write).setBackgroundResource(R.drawable.ic_jounral_gray)
                findViewById<ImageView>(R.id.iv_statistic).setBackgroundResource(R.drawable.ic_graph_red)
                findViewById<ImageView>(R.id.iv_hirtory).setBackgroundResource(R.drawable.ic_history_gray)
                findViewById<TextView>(R.id.tv_write).setTextColor(Color.parseColor("#898B8E"))
                findViewById<TextView>(R.id.tv_statistic).setTextColor(Color.parseColor("#E64E49"))
                findViewById<TextView>(R.id.tv_history).setTextColor(Color.parseColor("#898B8E"))
            }
        }
        findViewById<LinearLayout>(R.id.lay_history).setOnClickListener {
            // Same guard as the statistics tab: no swap when history is already showing.
            val currentfrag: Fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)!!
            if (currentfrag !is HistoryFragment) {
                changeFragment(HistoryFragment(), 3)
                findViewById<ImageView>(R.id.iv_write).setBackgroundResource(R.drawable.ic_jounral_gray)
                findViewById<ImageView>(R.id.iv_statistic).setBackgroundResource(R.drawable.ic_graph_gray)
                findViewById<ImageView>(R.id.iv_hirtory).setBackgroundResource(R.drawable.ic_history_red)
                findViewById<TextView>(R.id.tv_write).setTextColor(Color.parseColor("#898B8E"))
                findViewById<TextView>(R.id.tv_statistic).setTextColor(Color.parseColor("#898B8E"))
                findViewById<TextView>(R.id.tv_history).setTextColor(Color.parseColor("#E64E49"))
            }
        }

    }


    private fun adjustFontScale(configuration: Configuration) {
        if (configuration.fontScale > 1.0) {
            configuration.fontScale = 1.0.toFloat()
            val metrics: DisplayMetrics = resources.displayMetrics
            val wm = getSystemService(WINDOW_SERVICE) as WindowManager
            wm.defaultDisplay.getMetrics(metrics)
            metrics.scaledDensity = configuration.fontScale * metrics.density
            this.baseContext.resources.updateConfiguration(configuration, metrics)
        }
    }

    /**
     * Back is routed through the header's left button, so both paths share the unsaved-data check
     * and the popup.
     */
    public override fun onBackPressed() {
        findViewById<View>(R.id.ivHeaderLeft).performClick()
    }

    fun close() {
        finish()
    }

    /**
     * Switches to the write tab through its click handler, so the tab tints are updated too.
     */
    fun setWhiret() {
        findViewById<View>(R.id.lay_write).performClick()
    }

    /**
     * Records the tab position, pops one back-stack entry if there is any, then replaces the
     * container's fragment. The replacement is never added to the back stack. commit() is
     * asynchronous, so findFragmentById can return the old fragment until the transaction runs.
     */
    fun changeFragment(currentFragment: Fragment, curFragmentPos: Int) {
        val fm: FragmentManager = supportFragmentManager
        val fragmentTransaction: FragmentTransaction = fm.beginTransaction()
        prevFragmentPos = curFragmentPos
        if (fm.backStackEntryCount > 0) {
            fm.popBackStack()
        }
        fragmentTransaction.replace(R.id.fragment_container, currentFragment)
        fragmentTransaction.commit()
    }

    /**
     * A null argument is ignored and keeps the current flag.
     */
    fun changeValue(valueChanged: Boolean?) {
        if (valueChanged != null) isFieldChanged = valueChanged
    }

    /**
     * Fades in only when the icon is not already visible, so repeated calls do not restart the
     * animation.
     */
    fun show3DayNote() {
        if (findViewById<ImageView>(R.id.iv_3day_info).getVisibility() != View.VISIBLE) {
            findViewById<ImageView>(R.id.iv_3day_info).setVisibility(View.VISIBLE)
            findViewById<ImageView>(R.id.iv_3day_info).startAnimation(AnimationUtils.loadAnimation(this@JounralActivity, R.anim.fade_in))
        }
    }

    /**
     * Clears the pref before touching the view, so the flag is off even if the view update throws.
     * Any exception from the view update is printed and swallowed.
     */
    fun hide3DayNote() {
        MyApplication.prefs!!.is_thought_3day_popup = false
        try {
            if (findViewById<ImageView>(R.id.iv_3day_info).getVisibility() == View.VISIBLE) {
                findViewById<ImageView>(R.id.iv_3day_info).startAnimation(AnimationUtils.loadAnimation(this@JounralActivity, R.anim.fade_out))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
