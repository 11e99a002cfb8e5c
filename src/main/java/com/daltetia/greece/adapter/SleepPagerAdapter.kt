/*
 * Supplies two fragment pages to a ViewPager, with a fixed count of 2. Position 0 is
 * BadTimeStoriesFragment and every other position is RelaxingSoundFragment. Titles come from
 * string resources in the same order.
 */
package com.daltetia.greece.adapter

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.daltetia.greece.R
import com.daltetia.greece.fragments.BadTimeStoriesFragment
import com.daltetia.greece.fragments.RelaxingSoundFragment

/**
 * Adapter class to show Fragments inside ViewPager
 * */
class SleepPagerAdapter(fm: FragmentManager, val context: Context) :
    FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> BadTimeStoriesFragment()
            else -> RelaxingSoundFragment()
        }
    }

    //Will handle the Fragment Title
    override fun getPageTitle(position: Int): CharSequence {
        when (position) {
            0 -> return context.getString(R.string.str_bad_time_stories)
            1 -> return context.getString(R.string.str_relaxing_sound)
        }
        // Positions other than 0 and 1 get the relaxing sound title, matching getItem's else
        // branch.
        return context.getString(R.string.str_relaxing_sound)
    }

    override fun getCount(): Int {
        return 2
    }
}
