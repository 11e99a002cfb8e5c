/*
 * Shows the sleep screen. It sets up the shared header, builds a ViewPager from SleepPagerAdapter
 * and links it to a TabLayout. Each tab gets its own TextView, styled bold and white when selected
 * or lighter and gray otherwise. The starting tab is chosen from the prefix of the stored session
 * id. A selection listener added after that keeps the styling in step. A host can receive the
 * story and sound lists through the nested listener interface when onDataLoad is called.
 */
package com.daltetia.greece.fragments

import android.content.Context
import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.daltetia.greece.MyApplication
import com.daltetia.greece.R
import com.daltetia.greece.adapter.SleepPagerAdapter
import com.daltetia.greece.model.SoundModel
import com.daltetia.greece.model.StoryModel
import com.daltetia.greece.utils.Utils

/**
 * Sleep Fragment
 * shows the sleep tab with nested tabs for stories and sounds.
 */
class SleepFragment : Fragment() {
    // various fields declaration
    private var listener: OnSleepFragmentViewPagerInteractionListener? = null
    /**
     * This is filled from prefs in onViewCreated. The double !! there throws if prefs or the
     * stored id is null.
     */
    private var customerId = ""
    private val BASE_URL = "http://admin.example/api/"
    /**
     * The three typefaces are loaded in onViewCreated before the tab loop and the selection
     * listener read them.
     */
    private lateinit var typefaceBold: Typeface
    private lateinit var typefaceRegular: Typeface
    private lateinit var typefaceLight: Typeface
    /**
     * Both lists are lateinit, and onDataLoad reads them, so they must be assigned before it is
     * called.
     */
    private lateinit var storyArrayList: ArrayList<StoryModel>
    private lateinit var soundArrayList: ArrayList<SoundModel>

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_sleep, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val configuration = resources.configuration
        adjustFontScale(configuration)
        //customer id
        customerId = MyApplication.prefs!!.customerId!!
        //update tab impression
        Utils.callUpdateTabImpression("Sleep")
        //for bold typeface
        typefaceBold = Typeface.createFromAsset(requireContext().assets, "OpenSans-Bold.ttf")
        //for regular typeface
        typefaceRegular = Typeface.createFromAsset(requireContext().assets, "OpenSans-Regular.ttf")
        //for light typeface
        typefaceLight = Typeface.createFromAsset(requireContext().assets, "OpenSans-Light.ttf")
        // The header views come from the shared layout. The title is set here, and the right-hand
        // text and icon are hidden.
        requireView().findViewById<TextView>(R.id.tvHeader).typeface = typefaceBold
        //Title of Header
        requireView().findViewById<TextView>(R.id.tvHeader).text = getString(R.string.str_sleep)
        requireView().findViewById<TextView>(R.id.tvHeader)
            .setTextColor(ContextCompat.getColor(requireContext(), R.color.color_white))
        //hide right header items
        requireView().findViewById<TextView>(R.id.tvHeaderRightText).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.ivHeaderRight).visibility = View.GONE

        //set adapter to viewpager
        val adapter = SleepPagerAdapter(
            childFragmentManager,
            requireContext()
        )
        // The adapter must be set before setupWithViewPager, which creates one tab per adapter
        // page. The loop below then sees as many tabs as there are pages.
        requireView().findViewById<ViewPager>(R.id.viewpager_main).adapter = adapter
        //link tab layout with viewpager
        requireView().findViewById<TabLayout>(R.id.tabs_main).setupWithViewPager(requireView().findViewById(R.id.viewpager_main))
        //for custom tabs create view of tab layout and set typeface, color and size
        for (i in 0 until requireView().findViewById<TabLayout>(R.id.tabs_main).tabCount) {
            // Each tab's label is replaced with a TextView whose typeface and color show whether
            // the tab is selected.
            val tab = requireView().findViewById<TabLayout>(R.id.tabs_main).getTabAt(i)
            if (tab != null) {
                val tv = TextView(requireContext())
                tab.customView = tv
                // A new TextView has null layoutParams until TabLayout adds it as the custom view.
                // These !! reads therefore depend on the assignment above coming first.
                tv.layoutParams!!.width = ViewGroup.LayoutParams.WRAP_CONTENT
                tv.layoutParams!!.height = ViewGroup.LayoutParams.WRAP_CONTENT
                tv.text = tab.text
                tv.gravity = Gravity.CENTER
                tv.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_white))
                // With no session id, the first tab is styled as selected and currentItem is left
                // at its default page 0.
                if (MyApplication.prefs!!.sessionid.isNullOrBlank()) {
                    if (i == 0) {
                        tv.typeface = typefaceBold
                    } else {
                        tv.typeface = typefaceLight
                        tv.setTextColor(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.ic_blue_gray_500
                            )
                        )
                    }
                } else {
                    // The id is split on "_" and only the first part is compared. For example,
                    // "stories_12" gives ["stories","12"] and opens tab 0, while "sounds_4" opens
                    // tab 1. An id with no "_" is compared whole.
                    val sessionId = MyApplication.prefs!!.sessionid.toString().split("_")
                    //if the session type is "stories" display the first tab as selected, otherwise the second tab
                    if (sessionId[0] == "stories") {
                        // This is set again on each loop pass, always to the same page.
                        requireView().findViewById<ViewPager>(R.id.viewpager_main).currentItem = 0
                        if (i == 0) {
                            tv.typeface = typefaceBold
                        } else {
                            tv.typeface = typefaceLight
                            tv.setTextColor(
                                ContextCompat.getColor(
                                    requireContext(),
                                    R.color.ic_blue_gray_500
                                )
                            )
                        }
                    } else {
                        // Any prefix other than "stories" opens the second page.
                        requireView().findViewById<ViewPager>(R.id.viewpager_main).currentItem = 1
                        if (i == 1) {
                            tv.typeface = typefaceBold
                        } else {
                            tv.typeface = typefaceLight
                            tv.setTextColor(
                                ContextCompat.getColor(
                                    requireContext(),
                                    R.color.ic_blue_gray_500
                                )
                            )
                        }
                    }
                }
            }

        }
        //for selection of tab
        requireView().findViewById<TabLayout>(R.id.tabs_main)
            .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                // The listener is added after the loop, so page changes made during setup do not
                // reach it. That is why the loop styles the tabs by hand. The p0!! throws if the
                // tab is null, and the cast expects the TextView set above.
                override fun onTabSelected(p0: TabLayout.Tab?) {
                    val tv = p0!!.customView as TextView
                    tv.typeface = typefaceBold
                    tv.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_white))
                }

                override fun onTabUnselected(p0: TabLayout.Tab?) {
                    val tv = p0!!.customView as TextView
                    // Tabs that become unselected get Regular here, while unselected tabs first
                    // get Light in the loop.
                    tv.typeface = typefaceRegular
                    tv.setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.ic_blue_gray_500
                        )
                    )
                }

                override fun onTabReselected(p0: TabLayout.Tab?) {

                }

            })
    }

    // Caps the font scale at 1.0 so large system fonts don't break the layout
    private fun adjustFontScale(configuration: Configuration) {
        if (configuration.fontScale > 1.0) {
            configuration.fontScale = 1f
            val metrics = resources.displayMetrics;
            val wm =
                context!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager;
            wm.defaultDisplay.getMetrics(metrics);
            metrics.scaledDensity = configuration.fontScale * metrics.density;
            context!!.resources.updateConfiguration(configuration, metrics);
        }
    }

    /**
     * onDataLoad()
     *
     * Passes the story and sound lists to the listener, if one is set.
     *
     */
    fun onDataLoad() {
        // This does nothing when no listener is set, including after onDetach has cleared it.
        if (listener != null) {
            listener!!.onSleepFragmentViewPagerInteraction(
                storyArrayList, soundArrayList
            )
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing the listener here means later onDataLoad calls do not reach a host that has
        // gone.
        this.listener = null
    }

    /**
     * A host implements this to receive the story and sound lists pushed by onDataLoad.
     */
    interface OnSleepFragmentViewPagerInteractionListener {
        fun onSleepFragmentViewPagerInteraction(
            storyArrayList: ArrayList<StoryModel>, soundArrayList: ArrayList<SoundModel>
        )
    }

}
