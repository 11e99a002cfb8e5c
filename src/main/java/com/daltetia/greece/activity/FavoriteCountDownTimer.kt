/*
 * Drives a countdown display of days, hours, minutes and seconds on a FavoriteActivity, ticking
 * once per second until millisInFuture has passed. Each tick splits the remaining time into units,
 * shows or hides the day and hour blocks, writes two-digit labels and sets four circular progress
 * bars. When the countdown finishes, the whole countdown layout is hidden. Views are looked up on
 * the activity on every tick, so the activity's layout must already be set when the timer starts.
 */
package com.daltetia.greece.activity

import android.os.CountDownTimer
import android.view.View
import android.widget.TextView

import com.mikhaellopez.circularprogressbar.CircularProgressBar
import com.daltetia.greece.R

import java.text.DecimalFormat

class FavoriteCountDownTimer(millisInFuture: Long, private val activity: FavoriteActivity) : CountDownTimer(millisInFuture, 1000) {
    override fun onTick(millisUntilFinished: Long) {
        // Worked example: 90,061,000 ms left gives day 1, hour 1, minute 1, second 1. The modulo
        // keeps each unit in its range, while day has no upper bound.
        val second = millisUntilFinished / 1000 % 60
        val minute = millisUntilFinished / (1000 * 60) % 60
        val hour = millisUntilFinished / (1000 * 60 * 60) % 24
        val day = millisUntilFinished / (1000 * 60 * 60 * 24)
        // Pads each value to two digits, so 5 shows as "05"; a value of 100 or more keeps all its
        // digits.
        val f = DecimalFormat("00")
        // An exception from any lookup or update is printed and that tick is skipped; the timer
        // itself keeps running.
        try {
            // The day and hour blocks collapse to GONE at zero, while the minute and second labels
            // are always written.
            if (day > 0) {
                activity.findViewById<View>(R.id.lay_day).visibility = View.VISIBLE
                activity.findViewById<TextView>(R.id.tv_count_day).text = f.format(day).toString()
            } else activity.findViewById<View>(R.id.lay_day).visibility = View.GONE
            if (hour > 0) {
                activity.findViewById<View>(R.id.lay_hours).visibility = View.VISIBLE
                activity.findViewById<TextView>(R.id.tv_count_hour).text = f.format(hour).toString()
            } else activity.findViewById<View>(R.id.lay_hours).visibility = View.GONE
            activity.findViewById<TextView>(R.id.tv_count_minute).text = f.format(minute).toString()
            activity.findViewById<TextView>(R.id.tv_count_second).text = f.format(second).toString()
            val circularProgressBarDay = activity.findViewById<CircularProgressBar>(R.id.circularProgressDay)
            // Each bar gets its progress before its maximum: 31 for days, 24 for hours, and 60 for
            // minutes and seconds.
            circularProgressBarDay.setProgressWithAnimation(day.toFloat(), 100L)
            circularProgressBarDay.progressMax = 31f
            val circularProgressBarh = activity.findViewById<CircularProgressBar>(R.id.circularProgresshour)
            circularProgressBarh.setProgressWithAnimation(hour.toFloat(), 100L)
            circularProgressBarh.progressMax = 24f
            val circularProgressBarM = activity.findViewById<CircularProgressBar>(R.id.circularProgressminute)
            circularProgressBarM.setProgressWithAnimation(minute.toFloat(), 100L)
            circularProgressBarM.progressMax = 60f
            val circularProgressBarS = activity.findViewById<CircularProgressBar>(R.id.circularProgressSeond)
            // Seconds animate over 10 ms, while the other bars use 100 ms.
            circularProgressBarS.setProgressWithAnimation(second.toFloat(), 10L)
            circularProgressBarS.progressMax = 60f
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onFinish() {
        activity.findViewById<View>(R.id.lay_count_down).visibility = View.GONE
    }
}
