/*
 * Hosts a three-tab screen whose body is a child fragment swapped into R.id.fragment_container_m.
 * onViewCreated first caps the font scale, then picks the starting child from the saved
 * clickaction preference. After that, init highlights the matching tab and clickListener wires up
 * all three tabs. Each tap restyles every tab at once, plays a ripple on the tapped one, and after
 * 500 ms stops the ripple and replaces the child fragment. init may also fade in a one-time note
 * image and, through the shared handler, start its fade-out 8 seconds later.
 */
package com.daltetia.greece.fragments

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.gauravbhola.ripplepulsebackground.RipplePulseLayout
import com.daltetia.greece.MyApplication
import com.daltetia.greece.Prefs
import com.daltetia.greece.R

class MeditationMainFragmentNew : Fragment() {
    /**
     * Main-thread handler used only for the delayed note fade-out; the tab ripples post through
     * their own new Handler instances.
     */
    var handler = Handler(Looper.getMainLooper())

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(
            R.layout.fragment_meditation_main,
            container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Adjusted before the child transaction is committed; commit() is asynchronous, so the
        // child inflates its layout afterwards.
        val config = resources.configuration
        adjustFontScale(config)

        // Only the exact value "choose_meditation" opens the chooser; every other stored value
        // falls back to MeditateFragment, so the timer page is never the starting page.
        if (Prefs(requireContext()).clickaction.equals("choose_meditation")) {
            changeFragment(ChooseMeditationFragment(), requireContext())
        } else {
            changeFragment(MeditateFragment(), requireContext())
        }
        // init reads the same preference to highlight the tab that matches the child chosen above,
        // so the two checks must stay in step.
        init()
        clickListener()
    }

    // Caps the font scale at 1 so large system fonts do not break the layout
    private fun adjustFontScale(configuration: Configuration) {
        // Only scales above 1 are changed: with fontScale 1.3 and density 2.0, scaledDensity would
        // be 2.6, but after capping it becomes 1 × 2.0 = 2.0, so sp sizes render like dp.
        if (configuration.fontScale > 1) {
            configuration.fontScale = 1f
            val metrics = resources.displayMetrics
            // context!! throws if the fragment is detached; it is only called from onViewCreated,
            // when a context is present.
            val wm = context!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            // Refreshes metrics with the current display values before scaledDensity is
            // overwritten, so the other fields stay current.
            wm.defaultDisplay.getMetrics(metrics)
            metrics.scaledDensity = configuration.fontScale * metrics.density
            // Writes the capped configuration and the metrics back into the context's Resources,
            // so later lookups use them.
            context!!.resources.updateConfiguration(configuration, metrics)
        }
    }

    /**
     * replace removes the child that currently sits in fragment_container_m, so only one page
     * shows at a time.
     */
    private fun changeFragment(currentFragment: Fragment, mContext: Context) {
        val childFragmentManager = childFragmentManager
        val currentTransaction = childFragmentManager.beginTransaction()
        currentTransaction.replace(
            R.id.fragment_container_m,
            currentFragment
        )
        // commit() schedules the change rather than running it at once, and it throws once state
        // is saved; only the tap paths wrap it in a try.
        currentTransaction.commit()
    }

    /**
     * Each of the three listeners follows the same pattern. It sets the selected state and
     * drawable on all three icons, colors the tapped tab's label "#DD3238" and the others
     * "#404041", then animates and switches the page.
     */
    private fun clickListener() {
        requireView().findViewById<LinearLayout>(R.id.layMeditation).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.ivMeditation).isSelected = true
            requireView().findViewById<ImageView>(R.id.ivMeditation).background =
                resources.getDrawable(R.drawable.ic_meditation_selected)

            requireView().findViewById<ImageView>(R.id.ivChoose).isSelected = false
            requireView().findViewById<ImageView>(R.id.ivChoose)
                .setBackground(resources.getDrawable(R.drawable.ic_choose_unselected))

            requireView().findViewById<ImageView>(R.id.ivTimer).isSelected = false
            requireView().findViewById<ImageView>(R.id.ivTimer)
                .setBackground(resources.getDrawable(R.drawable.ic_timer_unselected))

            requireView().findViewById<TextView>(R.id.tvMeditation)
                .setTextColor(Color.parseColor("#DD3238"))
            requireView().findViewById<TextView>(R.id.tvChoose)
                .setTextColor(Color.parseColor("#404041"))
            requireView().findViewById<TextView>(R.id.tvTimer)
                .setTextColor(Color.parseColor("#404041"))

            // The outer try only guards starting the ripple; the page swap runs later in the
            // posted block, which has its own try.
            try {
                requireView().findViewById<RipplePulseLayout>(R.id.lay_meditation).startRippleAnimation()
                // After 500 ms the ripple stops and the page changes. requireView throws if the
                // view was destroyed in the meantime, and the inner catch logs and skips that
                // case. Repeated taps queue repeated swaps, and each builds a new fragment.
                Handler(Looper.getMainLooper()).postDelayed({
                    try {
                        requireView().findViewById<RipplePulseLayout>(R.id.lay_meditation).stopRippleAnimation()
                        changeFragment(MeditateFragment(), requireContext())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } }, 500)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Choose tab follows the same pattern, highlighting ivChoose and tvChoose and ending on
        // ChooseMeditationFragment.
        requireView().findViewById<LinearLayout>(R.id.layChoose).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.ivMeditation).isSelected = false
            requireView().findViewById<ImageView>(R.id.ivMeditation).background =
                resources.getDrawable(R.drawable.ic_meditation_unselected)

            requireView().findViewById<ImageView>(R.id.ivChoose).isSelected = true
            requireView().findViewById<ImageView>(R.id.ivChoose)
                .setBackground(resources.getDrawable(R.drawable.ic_choose_selected))

            requireView().findViewById<ImageView>(R.id.ivTimer).isSelected = false
            requireView().findViewById<ImageView>(R.id.ivTimer)
                .setBackground(resources.getDrawable(R.drawable.ic_timer_unselected))

            requireView().findViewById<TextView>(R.id.tvMeditation)
                .setTextColor(Color.parseColor("#404041"))
            requireView().findViewById<TextView>(R.id.tvChoose)
                .setTextColor(Color.parseColor("#DD3238"))
            requireView().findViewById<TextView>(R.id.tvTimer)
                .setTextColor(Color.parseColor("#404041"))

            try {
                requireView().findViewById<RipplePulseLayout>(R.id.lay_Choose).startRippleAnimation()
                Handler(Looper.getMainLooper()).postDelayed({
                    try {
                        requireView().findViewById<RipplePulseLayout>(R.id.lay_Choose).stopRippleAnimation()
                        changeFragment(ChooseMeditationFragment(), requireContext())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } }, 500)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Timer tab is the only route to SelfTimerFragment and highlights ivTimer and tvTimer.
        requireView().findViewById<LinearLayout>(R.id.layTimer).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.ivMeditation).isSelected = false
            requireView().findViewById<ImageView>(R.id.ivMeditation).background =
                resources.getDrawable(R.drawable.ic_meditation_unselected)

            requireView().findViewById<ImageView>(R.id.ivChoose).isSelected = false
            requireView().findViewById<ImageView>(R.id.ivChoose)
                .setBackground(resources.getDrawable(R.drawable.ic_choose_unselected))

            requireView().findViewById<ImageView>(R.id.ivTimer).isSelected = true
            requireView().findViewById<ImageView>(R.id.ivTimer)
                .setBackground(resources.getDrawable(R.drawable.ic_timer_selected))

            requireView().findViewById<TextView>(R.id.tvMeditation)
                .setTextColor(Color.parseColor("#404041"))
            requireView().findViewById<TextView>(R.id.tvChoose)
                .setTextColor(Color.parseColor("#404041"))
            requireView().findViewById<TextView>(R.id.tvTimer)
                .setTextColor(Color.parseColor("#DD3238"))

            try {
                requireView().findViewById<RipplePulseLayout>(R.id.lay_Timer).startRippleAnimation()
                Handler(Looper.getMainLooper()).postDelayed({
                    try {
                        requireView().findViewById<RipplePulseLayout>(R.id.lay_Timer).stopRippleAnimation()
                        changeFragment(SelfTimerFragment(), requireContext())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } }, 500)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Sets the first tab highlight without a ripple or page change, using the same drawables and
     * colors as the click handlers.
     */
    private fun init() {
        if (Prefs(requireContext()).clickaction.equals("choose_meditation")) {
            requireView().findViewById<ImageView>(R.id.ivMeditation).isSelected = false
            requireView().findViewById<ImageView>(R.id.ivMeditation).background =
                resources.getDrawable(R.drawable.ic_meditation_unselected)

            requireView().findViewById<ImageView>(R.id.ivChoose).isSelected = true
            requireView().findViewById<ImageView>(R.id.ivChoose)
                .setBackground(resources.getDrawable(R.drawable.ic_choose_selected))

            requireView().findViewById<ImageView>(R.id.ivTimer).isSelected = false
            requireView().findViewById<ImageView>(R.id.ivTimer)
                .setBackground(resources.getDrawable(R.drawable.ic_timer_unselected))

            requireView().findViewById<TextView>(R.id.tvMeditation)
                .setTextColor(Color.parseColor("#404041"))
            requireView().findViewById<TextView>(R.id.tvChoose)
                .setTextColor(Color.parseColor("#DD3238"))
            requireView().findViewById<TextView>(R.id.tvTimer)
                .setTextColor(Color.parseColor("#404041"))

        } else {
            // Any value other than "choose_meditation" highlights the meditate tab, matching the
            // MeditateFragment default in onViewCreated.
            requireView().findViewById<ImageView>(R.id.ivMeditation).isSelected = true
            requireView().findViewById<ImageView>(R.id.ivMeditation).background =
                resources.getDrawable(R.drawable.ic_meditation_selected)

            requireView().findViewById<ImageView>(R.id.ivChoose).isSelected = false
            requireView().findViewById<ImageView>(R.id.ivChoose)
                .setBackground(resources.getDrawable(R.drawable.ic_choose_unselected))

            requireView().findViewById<ImageView>(R.id.ivTimer).isSelected = false
            requireView().findViewById<ImageView>(R.id.ivTimer)
                .setBackground(resources.getDrawable(R.drawable.ic_timer_unselected))

            requireView().findViewById<TextView>(R.id.tvMeditation)
                .setTextColor(Color.parseColor("#DD3238"))
            requireView().findViewById<TextView>(R.id.tvChoose)
                .setTextColor(Color.parseColor("#404041"))
            requireView().findViewById<TextView>(R.id.tvTimer)
                .setTextColor(Color.parseColor("#404041"))
        }

        // Requires MyApplication.prefs to be set already, since !! throws otherwise.
        if (MyApplication.prefs!!.is_choose_meditation_bg_popup) {
            showNote()
            // hideNote tolerates a view that has been destroyed before the 8000 ms delay ends.
            handler.postDelayed({ hideNote() }, 8000)
        }
    }

    private fun showNote() {
        // The flag is cleared before anything is drawn, so later init calls skip the note even if
        // this view is destroyed mid-fade.
        MyApplication.prefs!!.is_choose_meditation_bg_popup = false
        // The visibility check keeps a second call from restarting the fade-in on a note that is
        // already visible.
        if (requireView().findViewById<ImageView>(R.id.iv_note).visibility != View.VISIBLE) {
            requireView().findViewById<ImageView>(R.id.iv_note).visibility = View.VISIBLE
            val fadeIn = AnimationUtils.loadAnimation(requireContext(), R.anim.fade_in)
            requireView().findViewById<ImageView>(R.id.iv_note).startAnimation(fadeIn)
        }
    }

    /**
     * view!! throws NullPointerException once the view is destroyed, and the catch only logs it.
     */
    private fun hideNote() {
        try {
            // Plays the fade-out only while the note is visible; the visibility value itself is
            // left unchanged.
            if (view!!.findViewById<ImageView>(R.id.iv_note).visibility == View.VISIBLE) {
                val fadeOut = AnimationUtils.loadAnimation(requireContext(), R.anim.fade_out)
                view!!.findViewById<ImageView>(R.id.iv_note).startAnimation(fadeOut)
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }
}
