/*
 * Counts down from a set duration and shows the remaining days, hours, minutes and seconds on a
 * SearchActivity screen. Once per second, onTick splits the remaining milliseconds into those four
 * units and writes each as two-digit text. It hides the day and hour rows when their value is zero
 * and animates four circular progress bars to match. Every tick looks its views up by id on the
 * activity, so they must be in its current layout. onFinish hides the whole countdown layout.
 */
package com.daltetia.greece.activity

import android.os.CountDownTimer
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.mikhaellopez.circularprogressbar.CircularProgressBar
import com.daltetia.greece.R

import java.text.DecimalFormat

/**
 * The tick interval is fixed at 1000 ms; only the total duration comes from the caller.
 */
class PrintDifferenceDateTimer(
    timeInMilliseconds: Long,
    private val activity: SearchActivity
) : CountDownTimer(timeInMilliseconds, 1000) {
    override fun onTick(millisUntilFinished: Long) {
        // Shadows the parameter so it can be reduced to the leftover after each unit is taken out.
        var millisUntilFinished = millisUntilFinished
        val secondsInMilli: Long = 1000
        val minutesInMilli = secondsInMilli * 60
        val hoursInMilli = minutesInMilli * 60
        val daysInMilli = hoursInMilli * 24

        // Each unit is whole divisions, then the remainder moves down; for example 90,061,000 ms
        // gives 1 day, then 3,661,000 ms gives 1 hour, then 61,000 ms gives 1 minute, then 1,000
        // ms gives 1 second.
        val elapsedDays = millisUntilFinished / daysInMilli
        millisUntilFinished = millisUntilFinished % daysInMilli

        val elapsedHours = millisUntilFinished / hoursInMilli
        millisUntilFinished = millisUntilFinished % hoursInMilli

        val elapsedMinutes = millisUntilFinished / minutesInMilli
        millisUntilFinished = millisUntilFinished % minutesInMilli

        val elapsedSeconds = millisUntilFinished / secondsInMilli

        // The "00" pattern pads to at least two digits, so 5 becomes "05" while 123 stays "123".
        val f =
            DecimalFormat("00")

        // A missing view, failed cast or null bar throws inside here, is printed, and skips every
        // update after it for this tick only.
        try {
            if (elapsedDays > 0) {
                activity.findViewById<LinearLayout>(R.id.lay_day)
                    .setVisibility(View.VISIBLE)
                (activity.findViewById<View>(R.id.tv_count_day) as TextView).text = f.format(
                    elapsedDays
                ).toString()
            } else {
                activity.findViewById<LinearLayout>(R.id.lay_day)
                    .setVisibility(View.GONE)
            }
            if (elapsedHours > 0) {
                activity.findViewById<LinearLayout>(R.id.lay_hours)
                    .setVisibility(View.VISIBLE)
                (activity.findViewById<View>(R.id.tv_count_hour) as TextView).text =
                    f.format(elapsedHours).toString()
            } else {
                activity.findViewById<LinearLayout>(R.id.lay_hours)
                    .setVisibility(View.GONE)
            }
            (activity.findViewById<View>(R.id.tv_count_minute) as TextView).text =
                f.format(elapsedMinutes).toString()
            (activity.findViewById<View>(R.id.tv_count_second) as TextView).text =
                f.format(elapsedSeconds).toString()

            var circularProgressBar: CircularProgressBar? =
                activity.findViewById(R.id.circularProgressDay)
            // Bar maxima are 31 for days, 24 for hours and 60 for minutes and seconds; the seconds
            // bar animates over 10 ms, the others over 100 ms.
            circularProgressBar!!.setProgressWithAnimation(
                elapsedDays.toFloat(),
                100
            )
            circularProgressBar.progressMax = 31f
            val chour =
                activity.findViewById<CircularProgressBar>(R.id.circularProgresshour)
            chour!!.setProgressWithAnimation(elapsedHours.toFloat(), 100)
            chour.progressMax = 24f
            val cminute: CircularProgressBar =
                activity.findViewById(R.id.circularProgressminute)
            cminute!!.setProgressWithAnimation(elapsedMinutes.toFloat(), 100)
            cminute.progressMax = 60f
            circularProgressBar =
                activity.findViewById(R.id.circularProgressSeond)

            circularProgressBar!!.setProgressWithAnimation(
                elapsedSeconds.toFloat(),
                10
            )
            circularProgressBar.progressMax = 60f
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Removes the entire countdown block once time runs out.
     */
    override fun onFinish() {
        activity.findViewById<LinearLayout>(R.id.lay_count_down)
            .setVisibility(View.GONE)
    }
}
