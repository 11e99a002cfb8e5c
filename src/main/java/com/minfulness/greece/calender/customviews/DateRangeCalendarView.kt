package com.minfulness.greece.calender.customviews

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * A range calendar of the current month: a first tap picks the start day, a later tap the end day, and
 * the days between are marked. resetAllSelectedViews() clears the range.
 */
class DateRangeCalendarView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val dayViews = ArrayList<TextView>()
    private var startDay = 0
    private var endDay = 0

    init {
        orientation = VERTICAL
        val month = Calendar.getInstance()
        month.set(Calendar.DAY_OF_MONTH, 1)
        val title = TextView(context)
        title.text = SimpleDateFormat("MMMM yyyy").format(month.time)
        title.gravity = Gravity.CENTER
        title.setPadding(0, 16, 0, 16)
        addView(title)
        // Monday-first weeks: the blank cells before day 1.
        val offset = (month.get(Calendar.DAY_OF_WEEK) + 5) % 7
        val days = month.getActualMaximum(Calendar.DAY_OF_MONTH)
        var row: LinearLayout? = null
        for (cell in 0 until offset + days) {
            if (cell % 7 == 0) {
                row = LinearLayout(context)
                addView(row)
            }
            val tv = TextView(context)
            tv.gravity = Gravity.CENTER
            tv.setPadding(0, 12, 0, 12)
            if (cell >= offset) {
                val day = cell - offset + 1
                tv.text = day.toString()
                tv.setOnClickListener { selectDay(day) }
                dayViews.add(tv)
            }
            row!!.addView(tv, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
        // The last week is filled up with blank cells so its days keep their columns.
        while (row!!.childCount < 7) {
            row.addView(TextView(context), LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
        resetAllSelectedViews()
    }

    private fun selectDay(day: Int) {
        if (startDay == 0 || endDay != 0 || day < startDay) {
            startDay = day
            endDay = 0
        } else {
            endDay = day
        }
        markDays()
    }

    private fun markDays() {
        for (i in dayViews.indices) {
            val day = i + 1
            val selected = day == startDay || (endDay != 0 && day in startDay..endDay)
            dayViews[i].setBackgroundColor(if (selected) Color.parseColor("#DD3238") else Color.TRANSPARENT)
            dayViews[i].setTextColor(if (selected) Color.WHITE else Color.parseColor("#212121"))
        }
    }

    fun resetAllSelectedViews() {
        startDay = 0
        endDay = 0
        markDays()
    }
}
