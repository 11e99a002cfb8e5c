/*
 * Runs a timed meditation session. The user picks a length from 5 to 60 minutes, and play starts a
 * one-second CountDownTimer whose ticks update the elapsed-time label and the locked track seek
 * bar, and ring bells at the start, the midpoint and the end. An optional looping background sound
 * comes from a list fetched over Retrofit; choosing an entry only records its index, and the OK
 * button later builds the player from that entry with the volume last set by the volume seek bar.
 * Play, pause, the duration dialog and the timer callbacks share selectedMin, remainingTime, the
 * tick counter i and isLoadFromStart, which together decide whether a run starts fresh or resumes.
 * onStop and onDestroy both call stop, which releases the players and puts the screen back to the
 * five-minute default.
 */
package com.daltetia.greece.fragments

import android.content.Context
import android.content.res.Configuration
import android.graphics.PorterDuff
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.daltetia.greece.MyApplication
import com.daltetia.greece.R
import com.daltetia.greece.adapter.SAdapter
import com.daltetia.greece.interfaces.ApiUtils
import com.daltetia.greece.interfaces.MindFulNessAPI
import com.daltetia.greece.model.Sleep
import com.daltetia.greece.model.SoundModel

import java.util.concurrent.TimeUnit

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The fragment is handed to SAdapter as its CardStackClick target, and onUserInfoClick is its side
 * of that interface.
 */
class SelfTimerFragment : Fragment(), SAdapter.CardStackClick {
    /**
     * While true, the next tick resets i and rings the start bell. onFinish, stop and a new
     * duration choice all set it back to true, so a run that follows any of them starts counting
     * from zero.
     */
    var isLoadFromStart = true
    /**
     * Counts the ticks of the current session, one per second. Resuming does not reset it, so it
     * spans pauses, and both the midpoint bell and the track progress are computed from it.
     */
    var i = 0
    private var soundArrayList: ArrayList<SoundModel>? = null
    private var mediaPlayer: MediaPlayer?=null
    /**
     * Holds the background sound player. After every release it is replaced with a fresh idle
     * MediaPlayer, so isPlaying and release can still be called on the field later.
     */
    lateinit var bacgroundmediaPlayer: MediaPlayer
    /**
     * Replaced on every play, because each resume builds a new timer for the time that is left;
     * pause and stop cancel whichever timer the field holds.
     */
    var mCountDownTimer: CountDownTimer? = null
    var currentTime: Long = 0
    private var second = 1000L
    /**
     * Milliseconds left at the last tick. Zero means play starts a full session; any value above
     * zero means play resumes with exactly that amount.
     */
    var remainingTime = 0L
    /**
     * Index into soundArrayList of the sound picked in the list. onUserInfoClick writes it and the
     * OK button reads it; it stays 0 until an item is clicked.
     */
    private var selectedbgSound: Int = 0
    val oneMin = 60
    /**
     * Set to true on every tick and cleared by onFinish and stop; it guards the extra cancel calls
     * in onViewCreated, the duration dialog and stop.
     */
    var isRunning = false
    private var authToken: String? = ""
    private var customerId = ""
    private var seekBarVolume: SeekBar? = null
    private var mediaFileLengthInMilliseconds: Long = 0
    /**
     * Background volume passed to setVolume for both channels. The volume seek bar sets it between
     * 0 and 0.2 in steps of 0.02.
     */
    var bgvolume: Float = 0.1f
     val millSec = 1000
     /**
      * Milliseconds per minute, so selectedMin * min is the session length in milliseconds; for
      * example, 5 * 60000 = 300000.
      */
     val min = 1000 * 60
    /**
     * Session length in minutes. The dialog offers multiples of 5 up to 60, and stop resets it to
     * 5.
     */
    var selectedMin = 5

    /**
     * Only inflates the layout; all the wiring happens in onViewCreated, because init looks its
     * views up through requireView.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?

    ): View {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragnmant_self_timer, container, false)
    }

    /**
     * Wires the views first, then clears any timer and player state still held in the fields,
     * since a fragment instance can outlive an earlier view of itself.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adjustFontScale(resources.configuration)
        soundArrayList = ArrayList()
        init()

        // Cancels any timer left from an earlier view and replaces the background player that init
        // just built with another idle one, so the screen opens at a not-yet-started five-minute
        // session.
        isLoadFromStart = true
        currentTime = 0
        selectedMin = 5
        remainingTime = 0
        mCountDownTimer?.cancel()
        if (isRunning) {
            mCountDownTimer!!.cancel()
        }
        if (bacgroundmediaPlayer.isPlaying) {
            bacgroundmediaPlayer.stop()
        }
        bacgroundmediaPlayer.release()
        bacgroundmediaPlayer = MediaPlayer()
    }

    // adjust font size
    private fun adjustFontScale(configuration: Configuration) {
        // Caps the font scale at 1. A scale of 1.3 is set to 1, and scaledDensity becomes equal to
        // density, so scaled text is sized as at the default setting. Scales at or below 1 are
        // left as they are. context!! requires the fragment to be attached.
        if (configuration.fontScale > 1) {
            configuration.fontScale = 1F
            val displayMetrics = resources.displayMetrics
            val wm = context!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            wm.defaultDisplay.getMetrics(displayMetrics)
            displayMetrics.scaledDensity =
                configuration.fontScale * displayMetrics.density
            context!!.resources.updateConfiguration(configuration, displayMetrics)
        }
    }


    // init
    private fun init() {
        // The labels start at the five-minute default that selectedMin holds, with elapsed time at
        // zero.
        requireView().findViewById<TextView>(R.id.tvSelfTimerTime).text =
            "5" + getString(R.string.str_time)
        requireView().findViewById<TextView>(R.id.tvTotalTime).text = "5:00"
        requireView().findViewById<TextView>(R.id.tvTime).text = "0:00"
        mediaPlayer = MediaPlayer()
        bacgroundmediaPlayer = MediaPlayer()
        // Both values come from MyApplication.prefs with !!, so init throws if prefs is null or no
        // customer id is stored. The token is then passed to getSleepDetail, which also applies !!
        // to it.
        authToken = MyApplication.prefs!!.authToken
        customerId = MyApplication.prefs!!.customerId!!
        // The sound list request is asynchronous. Until it succeeds, soundArrayList stays empty
        // and the sound name click does nothing.
        getSleepDetail()
        requireView().findViewById<TextView>(R.id.tvTime)
            .setTextColor(ContextCompat.getColor(requireContext(), R.color.color_text_color))
        requireView().findViewById<TextView>(R.id.tvTotalTime)
            .setTextColor(ContextCompat.getColor(requireContext(), R.color.color_text_color))

        // set play button
        requireView().findViewById<ImageView>(R.id.ivPlay).setImageResource(R.drawable.ic_play_arrow_red)
        // set pause button
        requireView().findViewById<ImageView>(R.id.ivPause).setImageResource(R.drawable.ic_pause_red)
        // The skip controls are hidden; here the track seek bar shows only the timer's progress.
        requireView().findViewById<ImageView>(R.id.ivBackword).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.ivForward).visibility = View.GONE

        // disable seek bar move by hand
        requireView().findViewById<SeekBar>(R.id.sbTrack).setOnTouchListener { _, _ -> true }


        //click on bacground music sound grey
        requireView().findViewById<ImageView>(R.id.ivBavgroundGray).setOnClickListener {

            // Opens the background music panel only when checkInternetConnection reports a
            // connected network. Otherwise a toast is shown and nothing on screen changes.
            if (checkInternetConnection()) {
                // Swaps the gray icon for the red one and hides the spinner, which an earlier OK
                // press may have left visible.
                requireView().findViewById<ImageView>(R.id.ivBavgroundGray).visibility = View.GONE
                requireView().findViewById<ProgressBar>(R.id.progressBgmusic).visibility =
                    View.GONE
                requireView().findViewById<ImageView>(R.id.ivBavgroundRed).visibility = View.VISIBLE

                requireView().findViewById<RelativeLayout>(R.id.lay_bacground_music).visibility =
                    View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.lay_bacground_music)
                    .startAnimation(AnimationUtils.loadAnimation(requireContext(), R.anim.fade_in))
            } else {
                Toast.makeText(
                    requireContext(),
                    getString(R.string.str_check_internet_connection),
                    Toast.LENGTH_SHORT
                ).show()
            }

        }
        // click on bacground music sound red
        requireView().findViewById<ImageView>(R.id.ivBavgroundRed).setOnClickListener {
            // The released player is replaced with an idle one, so later isPlaying checks are
            // safe. A sound player is created from the OK button the next time one is chosen.
            try {
                bacgroundmediaPlayer!!.release()
                bacgroundmediaPlayer = MediaPlayer()
                requireView().findViewById<ImageView>(R.id.ivBavgroundGray).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.ivBavgroundRed).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.lay_bacground_music).visibility =
                    View.GONE

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // click on play icon
        requireView().findViewById<ImageView>(R.id.ivPlay).setOnClickListener {
            // play resumes from remainingTime when it is above zero and otherwise starts a full
            // session; the icons then swap so that only pause is visible.
            play();
            requireView().findViewById<ImageView>(R.id.ivPlay).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.ivPause).visibility = View.VISIBLE

        }

        // click on pause icon
        requireView().findViewById<ImageView>(R.id.ivPause).setOnClickListener {
            // pause only cancels the timer. remainingTime and i keep their values from the last
            // tick, which is what lets the next play resume from the same point.
            pause();
            requireView().findViewById<ImageView>(R.id.ivPlay).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.ivPause).visibility = View.GONE


        }

        // click on sound name
        requireView().findViewById<TextView>(R.id.tv_soundname).setOnClickListener {
            // The list opens only after getSleepDetail has filled soundArrayList. A successful
            // response replaces the whole list.
            if (soundArrayList!!.size > 0) {
                DilogSound(soundArrayList!!)
            }
        }
        // click on drop down icon
        requireView().findViewById<ImageView>(R.id.iv_dowen).setOnClickListener {
            requireView().findViewById<TextView>(R.id.tv_soundname)
                .performClick() // click on sound name
        }
        //click on ok sound selection dilog button
        requireView().findViewById<TextView>(R.id.tv_ok).setOnClickListener {
              try {
                  // The spinner is shown first, and the player is built 100 ms later on the main
                  // looper. MediaPlayer.create prepares the source synchronously, and doing that
                  // in the delayed runnable lets the spinner draw before the thread is blocked.
                  if (soundArrayList!=null){
                      requireView().findViewById<ProgressBar>(R.id.progressBgmusic).visibility =
                          View.VISIBLE
                      Handler(Looper.getMainLooper()).postDelayed(Runnable {
                          // The Handler already delivers on the main thread, so runOnUiThread runs
                          // the block at once. activity?. skips the block if the fragment has lost
                          // its activity in the meantime.
                          activity?.runOnUiThread {
                              try {
                                  if (soundArrayList!!.size > 0) {
                                      // Plays the entry at selectedbgSound. The old player is
                                      // released before it is replaced, so the field never holds
                                      // two background players.
                                      val myUri1: Uri =
                                          Uri.parse(soundArrayList!!.get(selectedbgSound).audioFile)
                                      bacgroundmediaPlayer.release()
                                      // If create fails, it returns null, and assigning that to
                                      // the non-null property throws; the inner catch logs it and
                                      // the panel stays open.
                                      bacgroundmediaPlayer = MediaPlayer.create(requireContext(), myUri1)
                                      if (bacgroundmediaPlayer!!.isPlaying) {
                                          bacgroundmediaPlayer.stop()
                                      }
                                      // Looping keeps the sound going for the whole session. It
                                      // ends when onFinish or stop stops it, or when the red icon
                                      // releases the player.
                                      bacgroundmediaPlayer!!.isLooping = true
                                      bacgroundmediaPlayer.start()
                                      // bgvolume is read only here, so moving the volume seek bar
                                      // while a sound plays takes effect only on the next OK
                                      // press.
                                      bacgroundmediaPlayer.setVolume(bgvolume, bgvolume)

                                      // Once the player has started, the selection panel hides
                                      // with a fade.
                                      requireView().findViewById<RelativeLayout>(R.id.lay_bacground_music).visibility =
                                          View.GONE
                                      requireView().findViewById<RelativeLayout>(R.id.lay_bacground_music).startAnimation(
                                          AnimationUtils.loadAnimation(
                                              requireContext(), R.anim.fade_out
                                          )
                                      )


                                  }
                              } catch (e: Exception) {
                                  e.printStackTrace()
                              }
                          }

                      }, 100)
                  }

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        // volume seek bar
        var bar = requireView().findViewById<SeekBar>(R.id.seek_volime)
        // The volume listener only updates bgvolume and the ten indicator views v_one to v_ten; it
        // never touches the player, so the OK button applies the value later.
        bar?.let {
            it.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean) {
                    Log.d("volumeprogress", java.lang.String.valueOf(i))
                    // percentage = 1 - ln(100 - i) / ln(100), which rises slowly at low progress:
                    // i = 0 gives 0, i = 4 gives about 0.0089, and i = 28 gives about 0.071. A
                    // progress of 100 makes ln(0) negative infinity, so percentage becomes
                    // positive infinity and falls in the last branch.
                    val maxVolume = 1f
                    val percentage: Float = (maxVolume - (Math.log(100 - i.toDouble()) / Math.log(
                        100.0
                    )).toFloat())
                    try {
                        Log.d("onProgressVolume", java.lang.String.valueOf(percentage))
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }

                    // The bands are 0.007 wide. Band k darkens the first k of the ten views and
                    // sets bgvolume to 0.02 * k. Progress 1 to 3 falls in this first band; for
                    // example, i = 3 gives about 0.0066.
                    if (percentage > 0.0 && percentage <= 0.007) {
                        requireView().findViewById<View>(R.id.v_one)
                            .setBackgroundColor(resources.getColor(R.color.color_black))
                        requireView().findViewById<View>(R.id.v_two)
                            .setBackgroundColor(resources.getColor(R.color.gray))
                        requireView().findViewById<View>(R.id.v_three)
                            .setBackgroundColor(resources.getColor(R.color.gray))
                        requireView().findViewById<View>(R.id.v_four)
                            .setBackgroundColor(resources.getColor(R.color.gray))
                        requireView().findViewById<View>(R.id.v_five)
                            .setBackgroundColor(resources.getColor(R.color.gray))
                        requireView().findViewById<View>(R.id.v_six)
                            .setBackgroundColor(resources.getColor(R.color.gray))
                        requireView().findViewById<View>(R.id.v_seven)
                            .setBackgroundColor(resources.getColor(R.color.gray))
                        requireView().findViewById<View>(R.id.v_eight)
                            .setBackgroundColor(resources.getColor(R.color.gray))
                        requireView().findViewById<View>(R.id.v_nine)
                            .setBackgroundColor(resources.getColor(R.color.gray))
                        requireView().findViewById<View>(R.id.v_ten)
                            .setBackgroundColor(resources.getColor(R.color.gray))
                        bgvolume = 0.02F
                    } else if (percentage > 0.007 && percentage <= 0.014) {
                        requireView().findViewById<View>(R.id.v_one)
                            .setBackgroundColor(resources.getColor(R.color.color_black))
                        requireView().findViewById<View>(R.id.v_two)
                            .setBackgroundColor(resources.getColor(R.color.color_black))
                        requireView().findViewById<View>(R.id.v_three)
                            .setBackgroundColor(resources.getColor(R.color.gray))
                        requireView().findViewById<View>(R.id.v_four)
                            .setBackgroundColor(resources.getColor(R.color.gray))
                        requireView().findViewById<View>(R.id.v_five)
                            .setBackgroundColor(resources.getColor(R.color.gray))
                        requireView().findViewById<View>(R.id.v_six)
                            .setBackgroundColor(resources.getColor(R.color.gray))
                        requireView().findViewById<View>(R.id.v_seven)
                            .setBackgroundColor(resources.getColor(R.color.gray))
                        requireView().findViewById<View>(R.id.v_eight)
                            .setBackgroundColor(resources.getColor(R.color.gray))
                        requireView().findViewById<View>(R.id.v_nine)
                            .setBackgroundColor(resources.getColor(R.color.gray))
                        requireView().findViewById<View>(R.id.v_ten)
                            .setBackgroundColor(resources.getColor(R.color.gray))
                        bgvolume = 0.04F
                    } else if (percentage > 0.014 && percentage <= 0.021) {
                        requireView().findViewById<View>(R.id.v_one)
                            .setBackgroundColor(resources.getColor(R.color.color_black))
                        requireView().findViewById<View>(R.id.v_two)
                            .setBackgroundColor(resources.getColor(R.color.color_black))
                        requireView().findViewById<View>(R.id.v_three)
                            .setBackgroundColor(resources.getColor(R.color.color_black))
                        requireView().findViewById<View>(R.id.v_four)
                            .setBackgroundColor(resources.getColor(R.color.gray))
                        requireView().findViewById<View>(R.id.v_five)
                            .setBackgroundColor(resources.getColor(R.color.gray))
                        requireView().findViewById<View>(R.id.v_six)
                            .setBackgroundColor(resources.getColor(R.color.gray))
                        requireView().findViewById<View>(R.id.v_seven)
                            .setBackgroundColor(resources.getColor(R.color.gray))
                        requireView().findViewById<View>(R.id.v_eight)
                            .setBackgroundColor(resources.getColor(R.color.gray))
                        requireView().findViewById<View>(R.id.v_nine)
                            .setBackgroundColor(resources.getColor(R.color.gray))
                        requireView().findViewById<View>(R.id.v_ten)
                            .setBackgroundColor(resources.getColor(R.color.gray))
                        bgvolume = 0.06F
                    } else if (percentage > 0.021 && percentage <= 0.028) {
                        requireView().findViewById<View>(R.id.v_one)
                            .setBackgroundColor(resources.getColor(R.color.color_black))
                        requireView().findViewById<View>(R.id.v_two)
                            .setBackgroundColor(resources.getColor(R.color.color_black))
                        requireView().findViewById<View>(R.id.v_three)
                            .setBackgroundColor(resources.getColor(R.color.color_black))
                        requireView().findViewById<View>(R.id.v_four)
                            .setBackgroundColor(resources.getColor(R.color.color_black))
                        requireView().findViewById<View>(R.id.v_five)
                            .setBackgroundColor(resources.getColor(R.color.gray))
                        requireView().findViewById<View>(R.id.v_six)
                            .setBackgroundColor(resources.getColor(R.color.gray))
                        requireView().findViewById<View>(R.id.v_seven)
                            .setBackgroundColor(resources.getColor(R.color.gray))
                        requireView().findViewById<View>(R.id.v_eight)
                            .setBackgroundColor(resources.getColor(R.color.gray))
                        requireView().findViewById<View>(R.id.v_nine)
                            .setBackgroundColor(resources.getColor(R.color.gray))
                        requireView().findViewById<View>(R.id.v_ten)
                            .setBackgroundColor(resources.getColor(R.color.gray))
                        bgvolume = 0.08F
                    } else if (percentage > 0.028 && percentage <= 0.035) {
                        requireView().findViewById<View>(R.id.v_one)
                            .setBackgroundColor(resources.getColor(R.color.color_black))
                        requireView().findViewById<View>(R.id.v_two)
                            .setBackgroundColor(resources.getColor(R.color.color_black))
                        requireView().findViewById<View>(R.id.v_three)
                            .setBackgroundColor(resources.getColor(R.color.color_black))
                        requireView().findViewById<View>(R.id.v_four)
                            .setBackgroundColor(resources.getColor(R.color.color_black))
                        requireView().findViewById<View>(R.id.v_five)
                            .setBackgroundColor(resources.getColor(R.color.color_black))
                        requireView().findViewById<View>(R.id.v_six)
                            .setBackgroundColor(resources.getColor(R.color.gray))
                        requireView().findViewById<View>(R.id.v_seven)
                            .setBackgroundColor(resources.getColor(R.color.gray))
                        requireView().findViewById<View>(R.id.v_eight)
                            .setBackgroundColor(resources.getColor(R.color.gray))
                        requireView().findViewById<View>(R.id.v_nine)
                            .setBackgroundColor(resources.getColor(R.color.gray))
                        requireView().findViewById<View>(R.id.v_ten)
                            .setBackgroundColor(resources.getColor(R.color.gray))
                        bgvolume = 0.1F
                    } else if (percentage > 0.035 && percentage <= 0.042) {
                        requireView().findViewById<View>(R.id.v_one)
                            .setBackgroundColor(resources.getColor(R.color.color_black))
                        requireView().findViewById<View>(R.id.v_two)
                            .setBackgroundColor(resources.getColor(R.color.color_black))
                        requireView().findViewById<View>(R.id.v_three)
                            .setBackgroundColor(resources.getColor(R.color.color_black))
                        requireView().findViewById<View>(R.id.v_four)
                            .setBackgroundColor(resources.getColor(R.color.color_black))
                        requireView().findViewById<View>(R.id.v_five)
                            .setBackgroundColor(resources.getColor(R.color.color_black))
                        requireView().findViewById<View>(R.id.v_six)
                            .setBackgroundColor(resources.getColor(R.color.color_black))
                        requireView().findViewById<View>(R.id.v_seven)
                            .setBackgroundColor(resources.getColor(R.color.gray))
                        requireView().findViewById<View>(R.id.v_eight)
                            .setBackgroundColor(resources.getColor(R.color.gray))
                        requireView().findViewById<View>(R.id.v_nine)
                            .setBackgroundColor(resources.getColor(R.color.gray))
                        requireView().findViewById<View>(R.id.v_ten)
                            .setBackgroundColor(resources.getColor(R.color.gray))
                        bgvolume = 0.12F
                    } else if (percentage > 0.042 && percentage <= 0.049) {
                        requireView().findViewById<View>(R.id.v_one)
                            .setBackgroundColor(resources.getColor(R.color.color_black))
                        requireView().findViewById<View>(R.id.v_two)
                            .setBackgroundColor(resources.getColor(R.color.color_black))
                        requireView().findViewById<View>(R.id.v_three)
                            .setBackgroundColor(resources.getColor(R.color.color_black))
                        requireView().findViewById<View>(R.id.v_four)
                            .setBackgroundColor(resources.getColor(R.color.color_black))
                        requireView().findViewById<View>(R.id.v_five)
                            .setBackgroundColor(resources.getColor(R.color.color_black))
                        requireView().findViewById<View>(R.id.v_six)
                            .setBackgroundColor(resources.getColor(R.color.color_black))
                        requireView().findViewById<View>(R.id.v_seven)
                            .setBackgroundColor(resources.getColor(R.color.color_black))
                        requireView().findViewById<View>(R.id.v_eight)
                            .setBackgroundColor(resources.getColor(R.color.gray))
                        requireView().findViewById<View>(R.id.v_nine)
                            .setBackgroundColor(resources.getColor(R.color.gray))
                        requireView().findViewById<View>(R.id.v_ten)
                            .setBackgroundColor(resources.getColor(R.color.gray))
                        bgvolume = 0.14F
                    } else if (percentage > 0.049 && percentage <= 0.056) {
                        requireView().findViewById<View>(R.id.v_one)
                            .setBackgroundColor(resources.getColor(R.color.color_black))
                        requireView().findViewById<View>(R.id.v_two)
                            .setBackgroundColor(resources.getColor(R.color.color_black))
                        requireView().findViewById<View>(R.id.v_three)
                            .setBackgroundColor(resources.getColor(R.color.color_black))
                        requireView().findViewById<View>(R.id.v_four)
                            .setBackgroundColor(resources.getColor(R.color.color_black))
                        requireView().findViewById<View>(R.id.v_five)
                            .setBackgroundColor(resources.getColor(R.color.color_black))
                        requireView().findViewById<View>(R.id.v_six)
                            .setBackgroundColor(resources.getColor(R.color.color_black))
                        requireView().findViewById<View>(R.id.v_seven)
                            .setBackgroundColor(resources.getColor(R.color.color_black))
                        requireView().findViewById<View>(R.id.v_eight)
                            .setBackgroundColor(resources.getColor(R.color.color_black))
                        requireView().findViewById<View>(R.id.v_nine)
                            .setBackgroundColor(resources.getColor(R.color.gray))
                        requireView().findViewById<View>(R.id.v_ten)
                            .setBackgroundColor(resources.getColor(R.color.gray))
                        bgvolume = 0.16F
                    } else if (percentage > 0.056 && percentage <= 0.063) {
                        requireView().findViewById<View>(R.id.v_one)
                            .setBackgroundColor(resources.getColor(R.color.color_black))
                        requireView().findViewById<View>(R.id.v_two)
                            .setBackgroundColor(resources.getColor(R.color.color_black))
                        requireView().findViewById<View>(R.id.v_three)
                            .setBackgroundColor(resources.getColor(R.color.color_black))
                        requireView().findViewById<View>(R.id.v_four)
                            .setBackgroundColor(resources.getColor(R.color.color_black))
                        requireView().findViewById<View>(R.id.v_five)
                            .setBackgroundColor(resources.getColor(R.color.color_black))
                        requireView().findViewById<View>(R.id.v_six)
                            .setBackgroundColor(resources.getColor(R.color.color_black))
                        requireView().findViewById<View>(R.id.v_seven)
                            .setBackgroundColor(resources.getColor(R.color.color_black))
                        requireView().findViewById<View>(R.id.v_eight)
                            .setBackgroundColor(resources.getColor(R.color.color_black))
                        requireView().findViewById<View>(R.id.v_nine)
                            .setBackgroundColor(resources.getColor(R.color.color_black))
                        requireView().findViewById<View>(R.id.v_ten)
                            .setBackgroundColor(resources.getColor(R.color.gray))
                        bgvolume = 0.18F
                    } else if (percentage > 0.063 && percentage <= 0.07) {
                        requireView().findViewById<View>(R.id.v_one)
                            .setBackgroundColor(resources.getColor(R.color.color_black))
                        requireView().findViewById<View>(R.id.v_two)
                            .setBackgroundColor(resources.getColor(R.color.color_black))
                        requireView().findViewById<View>(R.id.v_three)
                            .setBackgroundColor(resources.getColor(R.color.color_black))
                        requireView().findViewById<View>(R.id.v_four)
                            .setBackgroundColor(resources.getColor(R.color.color_black))
                        requireView().findViewById<View>(R.id.v_five)
                            .setBackgroundColor(resources.getColor(R.color.color_black))
                        requireView().findViewById<View>(R.id.v_six)
                            .setBackgroundColor(resources.getColor(R.color.color_black))
                        requireView().findViewById<View>(R.id.v_seven)
                            .setBackgroundColor(resources.getColor(R.color.color_black))
                        requireView().findViewById<View>(R.id.v_eight)
                            .setBackgroundColor(resources.getColor(R.color.color_black))
                        requireView().findViewById<View>(R.id.v_nine)
                            .setBackgroundColor(resources.getColor(R.color.color_black))
                        requireView().findViewById<View>(R.id.v_ten)
                            .setBackgroundColor(resources.getColor(R.color.color_black))
                        bgvolume = 0.2F
                    } else if (percentage <= 0.0) {
                        requireView().findViewById<View>(R.id.v_one)
                            .setBackgroundColor(resources.getColor(R.color.gray))
                        requireView().findViewById<View>(R.id.v_two)
                            .setBackgroundColor(resources.getColor(R.color.gray))
                        requireView().findViewById<View>(R.id.v_three)
                            .setBackgroundColor(resources.getColor(R.color.gray))
                        requireView().findViewById<View>(R.id.v_four)
                            .setBackgroundColor(resources.getColor(R.color.gray))
                        requireView().findViewById<View>(R.id.v_five)
                            .setBackgroundColor(resources.getColor(R.color.gray))
                        requireView().findViewById<View>(R.id.v_six)
                            .setBackgroundColor(resources.getColor(R.color.gray))
                        requireView().findViewById<View>(R.id.v_seven)
                            .setBackgroundColor(resources.getColor(R.color.gray))
                        requireView().findViewById<View>(R.id.v_eight)
                            .setBackgroundColor(resources.getColor(R.color.gray))
                        requireView().findViewById<View>(R.id.v_nine)
                            .setBackgroundColor(resources.getColor(R.color.gray))
                        requireView().findViewById<View>(R.id.v_ten)
                            .setBackgroundColor(resources.getColor(R.color.gray))
                        bgvolume = 0F
                    } else if (percentage >= 0.07) {
                        requireView().findViewById<View>(R.id.v_one)
                            .setBackgroundColor(resources.getColor(R.color.color_black))
                        requireView().findViewById<View>(R.id.v_two)
                            .setBackgroundColor(resources.getColor(R.color.color_black))
                        requireView().findViewById<View>(R.id.v_three)
                            .setBackgroundColor(resources.getColor(R.color.color_black))
                        requireView().findViewById<View>(R.id.v_four)
                            .setBackgroundColor(resources.getColor(R.color.color_black))
                        requireView().findViewById<View>(R.id.v_five)
                            .setBackgroundColor(resources.getColor(R.color.color_black))
                        requireView().findViewById<View>(R.id.v_six)
                            .setBackgroundColor(resources.getColor(R.color.color_black))
                        requireView().findViewById<View>(R.id.v_seven)
                            .setBackgroundColor(resources.getColor(R.color.color_black))
                        requireView().findViewById<View>(R.id.v_eight)
                            .setBackgroundColor(resources.getColor(R.color.color_black))
                        requireView().findViewById<View>(R.id.v_nine)
                            .setBackgroundColor(resources.getColor(R.color.color_black))
                        requireView().findViewById<View>(R.id.v_ten)
                            .setBackgroundColor(resources.getColor(R.color.color_black))
                        bgvolume = 0.2F
                    }


                }

                // Both tracking callbacks only log; all the work happens in onProgressChanged,
                // which also fires during a drag.
                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    Log.d("onStartTrackingTouch", seekBar.progress.toString())
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    Log.d("onStopTrackingTouch", seekBar.progress.toString())
                }

            })
        }

        // tint the track seek bar
        requireView().findViewById<SeekBar>(R.id.sbTrack).progressDrawable.setColorFilter(
            ContextCompat.getColor(requireContext(), R.color.color_icon_light),
            PorterDuff.Mode.SRC_IN
        )
        // The thumb gets the same tint as the track. The track progress starts at zero and is
        // later written by the timer as a percentage of the session.
        requireView().findViewById<SeekBar>(R.id.sbTrack).thumb.setColorFilter(
            ContextCompat.getColor(requireContext(), R.color.color_icon_light),
            PorterDuff.Mode.SRC_IN
        )
        requireView().findViewById<SeekBar>(R.id.sbTrack).progress = 0

        // time selection from dialog
        requireView().findViewById<TextView>(R.id.tvSelfTimerTime).setOnClickListener {
            openListViewDialog()
        }
    }

    override fun onDestroy() {
        // stop runs here again after onStop has already run it. By now the view is gone, so the
        // first requireView inside stop throws, and its catch ends the call after the mediaPlayer
        // release.
        super.onDestroy()
        stop()
    }

    override fun onPause() {
        super.onPause()
    }



    // select time from list dialog
    private fun openListViewDialog() {
        // Builds thirteen rows: a header from str_choose_time, followed by 5, 10 and so on up to
        // 60, each number followed by a space and the str_time suffix.
        val builder: AlertDialog.Builder = AlertDialog.Builder(requireContext())
        val dialogArrayAdapter =
            ArrayAdapter<String>(requireContext(), android.R.layout.select_dialog_item)
        dialogArrayAdapter.add(getString(R.string.str_choose_time))
        for (j in 1..12) {
            dialogArrayAdapter.add((5 * j).toString() + " " + getString(R.string.str_time))
        }
        builder.setAdapter(
            dialogArrayAdapter
        ) { _, pos ->
            val `val` = dialogArrayAdapter.getItem(pos)
            try {
                // A tapped row that contains the literal word is ignored. For any other row, the
                // first space-separated token is parsed as the minute count; for example, a row
                // starting "15 " gives selectedMin 15 and a total label of 15:00.
                if (!`val`!!.contains("Διαλέξτε")) {
                    requireView().findViewById<TextView>(R.id.tvSelfTimerTime).text = `val`
                    selectedMin =
                        `val`.split(" ").toTypedArray()[0].toInt()
                    requireView().findViewById<TextView>(R.id.tvTotalTime).text = "$selectedMin:00"
                    requireView().findViewById<TextView>(R.id.tvTime).text = "0:00"
                    // A new length discards any paused progress. remainingTime and i go to zero
                    // and isLoadFromStart is set, so the next play starts a full session with the
                    // start bell.
                    remainingTime = 0
                    if (isRunning) {
                        mCountDownTimer!!.cancel()
                    }
                    // A running timer has just been cancelled, so the icons go back to showing
                    // play and the track returns to empty.
                    requireView().findViewById<ImageView>(R.id.ivPlay).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.ivPause).visibility =
                        View.GONE
                    requireView().findViewById<SeekBar>(R.id.sbTrack).progress = 0
                    i = 0
                    isLoadFromStart = true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        builder.show()
    }


    //get sound List
    private fun getSleepDetail() {
        // Requests the sound list with the stored token and customer id. Retrofit delivers both
        // callbacks on the main thread, so they can touch views directly.
        var mApiService: MindFulNessAPI = ApiUtils.getAPIService()
        var call: Call<Sleep> = mApiService.getSleepList(authToken!!, customerId)
        call?.enqueue(object : Callback<Sleep> {
            override fun onFailure(call: Call<Sleep>, t: Throwable) {
                try {
                    // The toast is wrapped in a try because requireContext throws once the
                    // fragment is detached, and a slow request can fail after that point.
                    Toast.makeText(
                        requireContext(),
                        getString(R.string.str_something_went_wrong),
                        Toast.LENGTH_SHORT
                    ).show()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }

            override fun onResponse(call: Call<Sleep>, response: Response<Sleep>) {
                // Only HTTP 200 is handled. Other codes, and bodies whose status differs from the
                // str_success string, leave soundArrayList unchanged.
                if (response.code() == 200) {
                    var mResponse = response.body()!!
                    try {
                        if (mResponse.status.equals(getString(R.string.str_success))) {
                            var post = mResponse.sleep!!.sound
                            // The cast requires the parsed list to be an ArrayList. Any other list
                            // type throws ClassCastException, which the catch logs, and the old
                            // list is kept.
                            soundArrayList = post as java.util.ArrayList<SoundModel>
                            if (soundArrayList!!.size > 0) {
                                // The first entry's title is shown as the default choice, matching
                                // selectedbgSound's starting index of 0.
                                requireView().findViewById<TextView>(R.id.tv_soundname).text =
                                    soundArrayList!!.get(0).title

                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        })
    }
    // dilog for  sounds selection
    private fun DilogSound(soundArrayList: ArrayList<SoundModel>) {

            // Shows the sound list in a panel inside the layout. Each call sets a vertical
            // LinearLayoutManager and a new SAdapter, with this fragment as the click target;
            // onUserInfoClick hides the panel again.
            requireView().findViewById<RecyclerView>(R.id.rv_sound).layoutManager =
                LinearLayoutManager(context)
            requireView().findViewById<RelativeLayout>(R.id.lay_sound_selection).visibility =
                View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rv_sound).adapter =
                SAdapter(soundArrayList, requireContext(), this)
    }


    override fun onResume() {
        super.onResume()
    }

    /**
     * totalMillis is in milliseconds: either the full selectedMin * min or the remainingTime saved
     * from a paused run.
     */
    fun startCountDownTimer( totalMillis: Long) {
        try {
            // Each call builds a new timer with a 1000 ms interval and stores it in
            // mCountDownTimer, so pause and stop can cancel it; after this, the field refers only
            // to the newest timer.
            mCountDownTimer = object : CountDownTimer(
                totalMillis, 1000L
            ) {
                override fun onTick(millisUntilFinished: Long) {
                    isRunning = true
                    // currentTime measures elapsed time within this timer only, so after a resume
                    // it restarts from zero, unlike the label below.
                    currentTime = totalMillis - millisUntilFinished
                    remainingTime = millisUntilFinished
                    // On the first tick of a fresh session, i is reset and the start bell rings
                    // once. The flag then stays false through any pauses and resumes.
                    if (isLoadFromStart) {

                        i = 0
                        repeat(1) {
                            playSounds(R.raw.start_bell)
                        }
                        isLoadFromStart = false
                    }
                    // The midpoint bell rings when i seconds equal half the session. For 5
                    // minutes, 300000 / 2 = 150000, so it rings on the tick where i is 150 before
                    // the increment. Every offered length is a multiple of 5 minutes, so half of
                    // it is a whole number of seconds.
                    if ((i * 1000L).equals((selectedMin * min) / 2L)) {

                        repeat(1) {
                            playSounds(R.raw.middle_bell)
                        }
                    }
                    // Elapsed time is measured against the full session length, not totalMillis, so a
                    // resumed run keeps counting from where the pause left off. For example, a 5
                    // minute session with 240000 ms left shows "01:00".
                    val time = String.format(
                        "%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(
                            ((selectedMin * min) - millisUntilFinished)
                        ),
                        TimeUnit.MILLISECONDS.toSeconds(
                            ((selectedMin * min) - millisUntilFinished)
                        )
                                - TimeUnit.MINUTES.toSeconds(
                            TimeUnit.MILLISECONDS.toMinutes(
                                ((selectedMin * min) - millisUntilFinished)
                            )
                        )
                    )

                    // requireView throws if the view is gone while the timer still ticks. The
                    // catch logs that, and the timer keeps running.
                    try {
                        requireView().findViewById<TextView>(R.id.tvTime).text = time
                        Log.v("Log_tag", "Tick of Progress" + i + millisUntilFinished)
                        i++;
                        // i is advanced before progress is computed, so progress = i * 100 /
                        // (selectedMin * 60). For 5 minutes, the tick that brings i to 150 writes
                        // 150 * 100 / 300 = 50. Integer division rounds down.
                        requireView().findViewById<SeekBar>(R.id.sbTrack).progress =
                            (i * 100 / ((selectedMin * min) / 1000))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFinish() {
                    try {
                        isRunning = false
                        // The label shows the full length, for example "05:00" for 5 minutes, and
                        // the track is set to 100. The end bell is the same raw tone as the start
                        // bell.
                        val time = String.format(
                            "%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(
                                (selectedMin * 1000 * 60).toLong()
                            ),
                            TimeUnit.MILLISECONDS.toSeconds(
                                (selectedMin * 1000 * 60).toLong()
                            )
                                    - TimeUnit.MINUTES.toSeconds(
                                TimeUnit.MILLISECONDS.toMinutes(
                                    (selectedMin * 1000 * 60).toLong()
                                )
                            )
                        )
                        requireView().findViewById<TextView>(R.id.tvTime).text = time
                        i++;
                        requireView().findViewById<SeekBar>(R.id.sbTrack).progress = (100)

                        repeat(1) {
                            playSounds(R.raw.start_bell)
                        }
                        // Resets the session so the next play starts fresh with the start bell.
                        // The background sound is stopped but not released, and the red icon is
                        // swapped back to gray.
                        isLoadFromStart = true
                        requireView().findViewById<ImageView>(R.id.ivPlay).visibility = View.VISIBLE
                        requireView().findViewById<ImageView>(R.id.ivPause).visibility =
                            View.GONE
                        remainingTime = 0
                        requireView().findViewById<ImageView>(R.id.ivBavgroundRed).visibility =
                            View.GONE
                        requireView().findViewById<ImageView>(R.id.ivBavgroundGray).visibility =
                            View.VISIBLE
                        if(bacgroundmediaPlayer!!.isPlaying){
                            bacgroundmediaPlayer!!.stop()
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            mCountDownTimer?.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }



    override fun onStop() {
        super.onStop()
        stop()
    }

    // play sounds
    fun playSounds(toneName: Int) {
        try {
            // Each call creates its own short-lived player for the raw resource and releases it in
            // its completion listener, apart from mediaPlayer and bacgroundmediaPlayer. If create
            // returns null, the next call throws, the catch logs it and no bell plays.
            val player = MediaPlayer.create(requireContext(), toneName)
            player.setOnCompletionListener { mp ->
                mp.reset()
                mp.release()
            }
            player.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // start meditation
    private fun play() {
        // The full length selectedMin * min is computed in Int, at most 60 * 60000 = 3600000, and
        // then converted to Long for the timer.
        if (remainingTime > 0) {
            startCountDownTimer(remainingTime)
        } else {
            startCountDownTimer((selectedMin * min).toLong())
        }
    }

    //// pause meditation
    private fun pause() {
        // Requires a timer built by play, because mCountDownTimer!! throws while the field is
        // still null.
        mCountDownTimer!!.cancel()
    }

    // stop meditation
    private fun stop() {
        try {
            // Stops and releases mediaPlayer and then clears it; the safe calls make a second stop
            // a no-op for this player.
            mediaPlayer?.stop()
            mediaPlayer?.release()
            mediaPlayer = null
            // Both branches reset the background controls to the gray icon with the panel hidden,
            // and only the not-playing branch also runs the fade-out. requireView throws when no
            // view is attached, which sends control to the catch and skips every later reset.
            if(bacgroundmediaPlayer.isPlaying){
                bacgroundmediaPlayer.stop()
                requireView().findViewById<ImageView>(R.id.ivBavgroundGray).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.ivBavgroundRed).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.lay_bacground_music).visibility = View.GONE
            } else{
                requireView().findViewById<ImageView>(R.id.ivBavgroundGray).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.ivBavgroundRed).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.lay_bacground_music).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.lay_bacground_music).startAnimation(AnimationUtils.loadAnimation(requireContext(), R.anim.fade_out))
            }
            // Cancels any timer and clears isRunning. remainingTime is zeroed below, so the next
            // play starts a full session instead of resuming.
            if (mCountDownTimer != null) {
                mCountDownTimer!!.cancel()

                isRunning = false
            }
            if(bacgroundmediaPlayer.isPlaying){
                bacgroundmediaPlayer.stop()
            }
            // The background player is released and replaced with an idle one, the same pattern
            // the red icon and onViewCreated follow.
            bacgroundmediaPlayer.release()
            bacgroundmediaPlayer = MediaPlayer()
            if (isRunning) {
                mCountDownTimer!!.cancel()
            }
            // Session state returns to a fresh start. The view?. calls below skip the labels
            // silently when no view exists.
            isLoadFromStart = true
            isRunning = false
            currentTime = 0
            // The duration labels are reset here to match the 5 minute default.
            selectedMin = 5
            remainingTime = 0
            view?.findViewById<TextView>(R.id.tvSelfTimerTime)?.text =
                "5" + getString(R.string.str_time)
            view?.findViewById<TextView>(R.id.tvTotalTime)?.text = "5:00"
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    override fun onUserInfoClick(position: Int, title: String) {
        // Only records the chosen index and shows its title. Any background sound already playing
        // continues until the OK button rebuilds the player from selectedbgSound.
        selectedbgSound = position
        requireView().findViewById<TextView>(R.id.tv_soundname).setText(title)
        requireView().findViewById<RelativeLayout>(R.id.lay_sound_selection).visibility=View.GONE

    }
    private fun checkInternetConnection(): Boolean {
        val connectivityManager =
            requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Returns true only when there is an active network and it reports being connected; with
        // no active network, it returns false.
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

}
