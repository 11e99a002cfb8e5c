/*
 * Passes a calendar date selection to the statistics fragment, which clears its data and then
 * loads records between the first and last chosen days.
 */
package com.daltetia.greece.fragments

import com.applandeo.materialcalendarview.listeners.OnSelectDateListener
import java.text.SimpleDateFormat
import java.util.Calendar

class StatisticFragmentDateListener
    (private val statisticFragment: StatisticFragment
    ) : OnSelectDateListener {
    override fun onSelect(calendar: List<Calendar>) {
        try {
            var sdf: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd")

            val startingDate = sdf.format(calendar[0].time)

            // A single selected day gives the same start and end; an empty selection throws, and
            // the exception is only logged.
            val endingDate = sdf.format(calendar[calendar.size - 1].time)

            statisticFragment.cleadata()
            statisticFragment.getrecordsCustom(startingDate,endingDate)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
