/*
 * Supplies three fixed pages to a ViewPager. Position 0 is a MeditateFragment, 1 a
 * ChooseMeditationFragment and any other position a SelfTimerFragment, titled DAILY, CHOOSE and
 * TIMER. FragmentPagerAdapter calls getItem only when the FragmentManager holds no fragment for
 * that position yet.
 */
package com.daltetia.greece.adapter

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.daltetia.greece.fragments.ChooseMeditationFragment
import com.daltetia.greece.fragments.MeditateFragment
import com.daltetia.greece.fragments.SelfTimerFragment

class MeditationPagerAdapter(
    fm: FragmentManager,
    val context: Context
) :
    FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        val fragment: Fragment
        when (position) {
            0 -> fragment = MeditateFragment()
            1 -> fragment = ChooseMeditationFragment()
            else -> fragment = SelfTimerFragment()

        }
        return fragment
    }

    /**
     * The titles follow the same position order as getItem.
     */
    override fun getPageTitle(position: Int): CharSequence? {
        if (position == 0)
            return "DAILY"
        else if (position == 1)
            return "CHOOSE"
        else if (position == 2)
            return "TIMER"
        else
            return ""
    }

    override fun getCount(): Int {
        // This count must stay in step with the cases in getItem and getPageTitle.
        return 3
    }
}
