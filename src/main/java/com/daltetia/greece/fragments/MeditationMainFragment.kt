/*
 * Shows the meditation screen from fragment_meditation_main. Once the view exists, onViewCreated
 * caps the font scale, then loads three Open Sans typefaces from assets, then calls init and
 * clickListener, in that order. The typefaces are lateinit, so any code that reads them must run
 * after this setup.
 */
package com.daltetia.greece.fragments

import android.content.Context
import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.Fragment
import com.daltetia.greece.R

class MeditationMainFragment : Fragment() {
    private lateinit var typefaceBold: Typeface
    private lateinit var typefaceRegular: Typeface
    private lateinit var typefaceLight: Typeface
    /**
     * Drawables come in selected/unselected pairs, one pair per tab: meditation, choose, then
     * timer.
     */
    private val tabIcons = intArrayOf(
        R.drawable.ic_meditation_selected,
        R.drawable.ic_meditation_unselected,
        R.drawable.ic_choose_selected,
        R.drawable.ic_choose_unselected,
        R.drawable.ic_timer_selected,
        R.drawable.ic_timer_unselected
    )

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_meditation_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val configuration = resources.configuration
        // This runs before the typefaces load. It changes the shared resources.configuration
        // object, so the cap also applies outside this fragment.
        adjustFontScale(configuration)
        //for bold typeface
        typefaceBold = Typeface.createFromAsset(requireContext().assets, "OpenSans-Bold.ttf")
        //for regular typeface
        typefaceRegular = Typeface.createFromAsset(requireContext().assets, "OpenSans-Regular.ttf")
        //for light typeface
        typefaceLight = Typeface.createFromAsset(requireContext().assets, "OpenSans-Light.ttf")
        init()
        clickListener()
    }

    // Caps the font scale at 1.0 so large system fonts don't break the layout
    private fun adjustFontScale(configuration: Configuration) {
        // Only scales above 1.0 are changed. For example, 1.3 becomes 1.0 and scaledDensity
        // becomes 1.0 × density, so 2.75 gives 2.75. A scale of 1.0 or below is left as it is.
        if (configuration.fontScale > 1.0) {
            configuration.fontScale = 1f
            val metrics = resources.displayMetrics;
            val wm =
                context!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager;
            // This refreshes the metrics from the display before scaledDensity is recomputed from
            // the capped scale.
            wm.defaultDisplay.getMetrics(metrics);
            metrics.scaledDensity = configuration.fontScale * metrics.density;
            context!!.resources.updateConfiguration(configuration, metrics);
        }
    }

    private fun init() {

    }

    private fun clickListener() {

    }

}
