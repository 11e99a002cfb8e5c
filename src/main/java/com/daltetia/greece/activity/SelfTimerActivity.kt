/*
 * Runs a timed meditation session with bells and an optional looping background sound. A dialog
 * sets the session length in 5-minute steps, with 5 as the default. Play starts or resumes a
 * CountDownTimer whose ticks update the elapsed clock and the progress bar, and ring a bell at the
 * start, at halfway and at the end. Background sounds are loaded from the network into
 * soundArrayList, picked in a RecyclerView panel whose SAdapter calls back getselecteditem, and
 * started by tv_ok at the volume the slider last stored in bgvolume. The timer, the length dialog
 * and play/pause share remainingTime, i, isLoadFromStart and selectedMin, and stop releases both
 * players before finishing the activity.
 */
package com.daltetia.greece.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.media.MediaPlayer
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
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.daltetia.greece.MyApplication
import com.daltetia.greece.R
import com.daltetia.greece.interfaces.ApiUtils
import com.daltetia.greece.interfaces.MindFulNessAPI
import com.daltetia.greece.model.Sleep
import com.daltetia.greece.model.SoundModel

import java.util.concurrent.TimeUnit

import kotlin.math.ln

import kotlinx.android.synthetic.main.activity_self_timer.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Screen controller that also receives play, pause and close clicks through onClick; SAdapter
 * reports background sound choices back to it through getselecteditem.
 */
class SelfTimerActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Set on every tick and cleared only in onFinish, so it stays true after a pause; the dialog
     * and stop use it to decide whether to cancel mCountDownTimer.
     */
    var isRunning = false
    var currentTime: Long = 0
    /**
     * Replaced by a new player each time tv_ok starts a sound, so any code holding the old
     * reference would hold a released player.
     */
    lateinit var bacgroundmediaPlayer: MediaPlayer
    /**
     * Created in onCreate and released in stop; no other shown code plays through it.
     */
    private var mediaPlayer: MediaPlayer? = null
    private var mediaFileLengthInMilliseconds: Long = 0
    private lateinit var seekBarVolume: SeekBar
    /**
     * Starts empty and is replaced by the server list when getSleepDetail succeeds, so a panel
     * opened earlier shows an empty list.
     */
    private lateinit var soundArrayList: ArrayList<SoundModel>
    var mCountDownTimer: CountDownTimer? = null
    private var second: Long = 1000
    val oneMin = 60
    /**
     * Tick counter that drives sbTrack. It is reset only when a fresh session starts
     * (isLoadFromStart), so after a resume it keeps counting from where the pause left it.
     */
    var i: Int = 0
    /**
     * When true, the next tick treats the run as a new session: it zeroes i and rings the start
     * bell. onFinish and a new length choice set it back to true.
     */
    var isLoadFromStart = true
    private var authToken: String? = ""
    private var customerId = ""
    /**
     * Index into soundArrayList chosen in the panel; it is only stored here and is read when tv_ok
     * starts playback.
     */
    private var selectedbgSound = 0
    /**
     * Milliseconds left when the timer last ticked; 0 means no paused session, so play starts the
     * full length.
     */
    var remainingTime: Long = 0
    /**
     * Left/right volume for the background player, kept in 0.0 to 0.2 by the slider listener and
     * applied only when tv_ok starts a player.
     */
    var bgvolume = 0.1f
    private val BASE_URL = "http://backend.example/api/"


    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val configuration =
            resources.configuration
        adjustFontScale(configuration)
        setContentView(R.layout.activity_self_timer)
        val fontBold = Typeface.createFromAsset(assets, "OpenSans-Bold.ttf")
        val fontRegular = Typeface.createFromAsset(assets, "OpenSans-Regular.ttf")
        val fontThin = Typeface.createFromAsset(assets, "OpenSans-Light.ttf")
        soundArrayList = ArrayList()

        tvHeader.typeface = fontBold
        tvTime.typeface = fontThin
        tvTotalTime.typeface = fontThin
        tvSelfTimer.typeface = fontRegular
        tvSelfTimerTime.typeface = fontBold
        tvSelfTimerTime.text = "5" + getString(R.string.str_time)
        tvTotalTime.text = "5:00"
        tvTime.text = "0:00"
        // Both players exist from the start so that stop and the background toggles can call them
        // before any sound was chosen.
        mediaPlayer = MediaPlayer()
        bacgroundmediaPlayer = MediaPlayer()
        seekBarVolume = findViewById(R.id.seek_volime)

        // Both values come from shared preferences, and getSleepDetail needs them right away; a
        // null customerId throws here through !!.
        authToken = MyApplication.prefs!!.authToken
        customerId = MyApplication.prefs!!.customerId!!
        getSleepDetail()




        tvHeader.setTextColor(ContextCompat.getColor(this, R.color.color_text_color))
        tvTime.setTextColor(ContextCompat.getColor(this, R.color.color_text_color))
        tvTotalTime.setTextColor(ContextCompat.getColor(this, R.color.color_text_color))

        tvHeader.text = getText(R.string.str_meditade)
        ivPlay.setImageResource(R.drawable.ic_play_arrow_red)
        ivPause.setImageResource(R.drawable.ic_pause_red)
        ivHeaderRight.visibility = View.GONE
        ivBackword.visibility = View.GONE
        ivForward.visibility = View.GONE
        ivHeaderLeft.setImageResource(R.drawable.ic_close_dark)
        ivHeaderLeft.requestLayout()

        // Returning true consumes every touch, so the bar only shows progress and cannot be
        // dragged.
        sbTrack.setOnTouchListener { v, event -> true }



        // Gray icon opens the background sound panel: it swaps to the red icon and fades the panel
        // in, without starting any sound.
        ivBavgroundGray.setOnClickListener {

            ivBavgroundGray.visibility = View.GONE
            progressBgmusic.visibility = View.GONE

            ivBavgroundRed.visibility = View.VISIBLE
            lay_bacground_music.visibility = View.VISIBLE
            lay_bacground_music.startAnimation(
                AnimationUtils.loadAnimation(
                    this,
                    R.anim.fade_in
                )
            )


        }

        // Red icon closes the panel and swaps back to gray. Playback is stopped only if something
        // is playing, and the fade-out animation runs only in the branch where nothing was
        // playing.
        ivBavgroundRed.setOnClickListener {

            if (bacgroundmediaPlayer.isPlaying) {

                bacgroundmediaPlayer.stop()

                ivBavgroundGray.visibility = View.VISIBLE
                ivBavgroundRed.visibility = View.GONE

                lay_bacground_music.visibility = View.GONE


            } else {

                ivBavgroundGray.visibility = View.VISIBLE
                ivBavgroundRed.visibility = View.GONE

                lay_bacground_music.visibility = View.GONE
                lay_bacground_music.startAnimation(
                    AnimationUtils.loadAnimation(
                        this,
                        R.anim.fade_out
                    )
                )

            }


        }


        // Opens the selection list with the list held at this moment; a later server reply
        // replaces the field but not the adapter's list.
        tv_soundname.setOnClickListener {
            DilogSound(soundArrayList)
        }

        // Confirms the chosen sound: after 100 ms on the main thread it swaps in a new looping
        // player for soundArrayList[selectedbgSound] and hides the panel.
        tv_ok.setOnClickListener {

            try {

                // Shown until the delayed block runs; both the empty-list exit and the success
                // path leave it in place only on the success path.
                progressBgmusic.visibility = View.VISIBLE

                // The runnable runs after this try block has returned, so an exception thrown
                // inside it is not caught here. A sound list that is still empty is skipped
                // inside the runnable.
                Handler(Looper.getMainLooper()).postDelayed(
                    {
                        if (selectedbgSound >= soundArrayList.size) {
                            progressBgmusic.visibility = View.GONE
                            return@postDelayed
                        }
                        val myUri = Uri.parse(soundArrayList[selectedbgSound].audioFile)
                        if (bacgroundmediaPlayer.isPlaying) {
                            bacgroundmediaPlayer.stop()
                        }
                        // The old player is released before it is replaced, so it is not left
                        // holding a decoder; the fresh instance is then the only live background
                        // player.
                        bacgroundmediaPlayer.release()

                        // MediaPlayer.create returns null when the URI cannot be prepared, and !!
                        // turns that into an exception inside the delayed block.
                        bacgroundmediaPlayer =
                            MediaPlayer.create(this, myUri)!!

                        // Volume is applied after start with the last slider value, so a sound
                        // chosen before touching the slider plays at the 0.1 default.
                        bacgroundmediaPlayer.isLooping = true
                        bacgroundmediaPlayer.start()
                        bacgroundmediaPlayer.setVolume(bgvolume, bgvolume)


                        lay_bacground_music.visibility = View.GONE
                        lay_bacground_music.startAnimation(
                            AnimationUtils.loadAnimation(
                                this,
                                R.anim.fade_out
                            )
                        )


                    },100)


            } catch (e: Exception) {
                e.printStackTrace()
            }

        }



        seekBarVolume.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seek: SeekBar, progress: Int, fromUser: Boolean) {
                // The slider is turned into a volume with v = 1 - ln(100 - p) / ln(100) and then
                // bucketed. p = 0 gives 0, so all bars go gray and the volume is 0. p = 3 gives
                // about 0.0066, which falls in the first band (0.02). p = 4 gives about 0.0089,
                // which falls in the second band (0.04). Any p of 28 or more gives at least 0.07,
                // which means all ten bars and a volume of 0.2. p = 100 makes ln(0) negative
                // infinity, so v is positive infinity and also lands in the top band.
                Log.d("volumeprogress", progress.toString())
                // logarithmic mapping of the slider position to a volume level
                var onProgrvolume = 1 - (ln((100 - progress).toDouble()) / ln(100.0)).toFloat()

                try {
                    Log.d("onProgrvolume", onProgrvolume.toString())
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Each band of width 0.007 lights one more bar from v_one to v_ten and raises
                // bgvolume by 0.02. The listener only stores the value; it never calls setVolume
                // on a player that is already running.
                if (onProgrvolume > 0 && onProgrvolume <= 0.007) {
                    v_one.setBackgroundColor(resources.getColor(R.color.color_black))
                    v_two.setBackgroundColor(resources.getColor(R.color.gray))
                    v_three.setBackgroundColor(resources.getColor(R.color.gray))
                    v_four.setBackgroundColor(resources.getColor(R.color.gray))
                    v_five.setBackgroundColor(resources.getColor(R.color.gray))
                    v_six.setBackgroundColor(resources.getColor(R.color.gray))
                    v_seven.setBackgroundColor(resources.getColor(R.color.gray))
                    v_eight.setBackgroundColor(resources.getColor(R.color.gray))
                    v_nine.setBackgroundColor(resources.getColor(R.color.gray))
                    v_ten.setBackgroundColor(resources.getColor(R.color.gray))

                    bgvolume = 0.02f

                } else if (onProgrvolume.toDouble() > 0.007 && onProgrvolume.toDouble() <= 0.014) {
                    v_one.setBackgroundColor(resources.getColor(R.color.color_black))
                    v_two.setBackgroundColor(resources.getColor(R.color.color_black))
                    v_three.setBackgroundColor(resources.getColor(R.color.gray))
                    v_four.setBackgroundColor(resources.getColor(R.color.gray))
                    v_five.setBackgroundColor(resources.getColor(R.color.gray))
                    v_six.setBackgroundColor(resources.getColor(R.color.gray))
                    v_seven.setBackgroundColor(resources.getColor(R.color.gray))
                    v_eight.setBackgroundColor(resources.getColor(R.color.gray))
                    v_nine.setBackgroundColor(resources.getColor(R.color.gray))
                    v_ten.setBackgroundColor(resources.getColor(R.color.gray))

                    bgvolume = 0.04f

                } else if (onProgrvolume.toDouble() > 0.014 && onProgrvolume.toDouble() <= 0.021) {
                    v_one.setBackgroundColor(resources.getColor(R.color.color_black))
                    v_two.setBackgroundColor(resources.getColor(R.color.color_black))
                    v_three.setBackgroundColor(resources.getColor(R.color.color_black))
                    v_four.setBackgroundColor(resources.getColor(R.color.gray))
                    v_five.setBackgroundColor(resources.getColor(R.color.gray))
                    v_six.setBackgroundColor(resources.getColor(R.color.gray))
                    v_seven.setBackgroundColor(resources.getColor(R.color.gray))
                    v_eight.setBackgroundColor(resources.getColor(R.color.gray))
                    v_nine.setBackgroundColor(resources.getColor(R.color.gray))
                    v_ten.setBackgroundColor(resources.getColor(R.color.gray))


                    bgvolume = 0.06f

                } else if (onProgrvolume.toDouble() > 0.021 && onProgrvolume.toDouble() <= 0.028) {
                    v_one.setBackgroundColor(resources.getColor(R.color.color_black))
                    v_two.setBackgroundColor(resources.getColor(R.color.color_black))
                    v_three.setBackgroundColor(resources.getColor(R.color.color_black))
                    v_four.setBackgroundColor(resources.getColor(R.color.color_black))
                    v_five.setBackgroundColor(resources.getColor(R.color.gray))
                    v_six.setBackgroundColor(resources.getColor(R.color.gray))
                    v_seven.setBackgroundColor(resources.getColor(R.color.gray))
                    v_eight.setBackgroundColor(resources.getColor(R.color.gray))
                    v_nine.setBackgroundColor(resources.getColor(R.color.gray))
                    v_ten.setBackgroundColor(resources.getColor(R.color.gray))

                    bgvolume = 0.08f

                } else if (onProgrvolume.toDouble() > 0.028 && onProgrvolume.toDouble() <= 0.035) {
                    v_one.setBackgroundColor(resources.getColor(R.color.color_black))
                    v_two.setBackgroundColor(resources.getColor(R.color.color_black))
                    v_three.setBackgroundColor(resources.getColor(R.color.color_black))
                    v_four.setBackgroundColor(resources.getColor(R.color.color_black))
                    v_five.setBackgroundColor(resources.getColor(R.color.color_black))
                    v_six.setBackgroundColor(resources.getColor(R.color.gray))
                    v_seven.setBackgroundColor(resources.getColor(R.color.gray))
                    v_eight.setBackgroundColor(resources.getColor(R.color.gray))
                    v_nine.setBackgroundColor(resources.getColor(R.color.gray))
                    v_ten.setBackgroundColor(resources.getColor(R.color.gray))

                    bgvolume = 0.10f

                } else if (onProgrvolume.toDouble() > 0.035 && onProgrvolume.toDouble() <= 0.042) {
                    v_one.setBackgroundColor(resources.getColor(R.color.color_black))
                    v_two.setBackgroundColor(resources.getColor(R.color.color_black))
                    v_three.setBackgroundColor(resources.getColor(R.color.color_black))
                    v_four.setBackgroundColor(resources.getColor(R.color.color_black))
                    v_five.setBackgroundColor(resources.getColor(R.color.color_black))
                    v_six.setBackgroundColor(resources.getColor(R.color.color_black))
                    v_seven.setBackgroundColor(resources.getColor(R.color.gray))
                    v_eight.setBackgroundColor(resources.getColor(R.color.gray))
                    v_nine.setBackgroundColor(resources.getColor(R.color.gray))
                    v_ten.setBackgroundColor(resources.getColor(R.color.gray))

                    bgvolume = 0.12f

                } else if (onProgrvolume.toDouble() > 0.042 && onProgrvolume.toDouble() <= 0.049) {
                    v_one.setBackgroundColor(resources.getColor(R.color.color_black))
                    v_two.setBackgroundColor(resources.getColor(R.color.color_black))
                    v_three.setBackgroundColor(resources.getColor(R.color.color_black))
                    v_four.setBackgroundColor(resources.getColor(R.color.color_black))
                    v_five.setBackgroundColor(resources.getColor(R.color.color_black))
                    v_six.setBackgroundColor(resources.getColor(R.color.color_black))
                    v_seven.setBackgroundColor(resources.getColor(R.color.color_black))
                    v_eight.setBackgroundColor(resources.getColor(R.color.gray))
                    v_nine.setBackgroundColor(resources.getColor(R.color.gray))
                    v_ten.setBackgroundColor(resources.getColor(R.color.gray))

                    bgvolume = 0.14f

                } else if (onProgrvolume.toDouble() > 0.049 && onProgrvolume.toDouble() <= 0.056) {
                    v_one.setBackgroundColor(resources.getColor(R.color.color_black))
                    v_two.setBackgroundColor(resources.getColor(R.color.color_black))
                    v_three.setBackgroundColor(resources.getColor(R.color.color_black))
                    v_four.setBackgroundColor(resources.getColor(R.color.color_black))
                    v_five.setBackgroundColor(resources.getColor(R.color.color_black))
                    v_six.setBackgroundColor(resources.getColor(R.color.color_black))
                    v_seven.setBackgroundColor(resources.getColor(R.color.color_black))
                    v_eight.setBackgroundColor(resources.getColor(R.color.color_black))
                    v_nine.setBackgroundColor(resources.getColor(R.color.gray))
                    v_ten.setBackgroundColor(resources.getColor(R.color.gray))

                    bgvolume = 0.16f

                } else if (onProgrvolume.toDouble() > 0.056 && onProgrvolume.toDouble() <= 0.063) {
                    v_one.setBackgroundColor(resources.getColor(R.color.color_black))
                    v_two.setBackgroundColor(resources.getColor(R.color.color_black))
                    v_three.setBackgroundColor(resources.getColor(R.color.color_black))
                    v_four.setBackgroundColor(resources.getColor(R.color.color_black))
                    v_five.setBackgroundColor(resources.getColor(R.color.color_black))
                    v_six.setBackgroundColor(resources.getColor(R.color.color_black))
                    v_seven.setBackgroundColor(resources.getColor(R.color.color_black))
                    v_eight.setBackgroundColor(resources.getColor(R.color.color_black))
                    v_nine.setBackgroundColor(resources.getColor(R.color.color_black))
                    v_ten.setBackgroundColor(resources.getColor(R.color.gray))

                    bgvolume = 0.18f

                } else if (onProgrvolume.toDouble() > 0.063 && onProgrvolume.toDouble() <= 0.07) {
                    v_one.setBackgroundColor(resources.getColor(R.color.color_black))
                    v_two.setBackgroundColor(resources.getColor(R.color.color_black))
                    v_three.setBackgroundColor(resources.getColor(R.color.color_black))
                    v_four.setBackgroundColor(resources.getColor(R.color.color_black))
                    v_five.setBackgroundColor(resources.getColor(R.color.color_black))
                    v_six.setBackgroundColor(resources.getColor(R.color.color_black))
                    v_seven.setBackgroundColor(resources.getColor(R.color.color_black))
                    v_eight.setBackgroundColor(resources.getColor(R.color.color_black))
                    v_nine.setBackgroundColor(resources.getColor(R.color.color_black))
                    v_ten.setBackgroundColor(resources.getColor(R.color.color_black))

                    bgvolume = 0.2f

                } else if (onProgrvolume <= 0) {

                    // Progress 0 lands here because v is exactly 0: everything goes gray and the
                    // stored volume is silent.
                    v_one.setBackgroundColor(resources.getColor(R.color.gray))
                    v_two.setBackgroundColor(resources.getColor(R.color.gray))
                    v_three.setBackgroundColor(resources.getColor(R.color.gray))
                    v_four.setBackgroundColor(resources.getColor(R.color.gray))
                    v_five.setBackgroundColor(resources.getColor(R.color.gray))
                    v_six.setBackgroundColor(resources.getColor(R.color.gray))
                    v_seven.setBackgroundColor(resources.getColor(R.color.gray))
                    v_eight.setBackgroundColor(resources.getColor(R.color.gray))
                    v_nine.setBackgroundColor(resources.getColor(R.color.gray))
                    v_ten.setBackgroundColor(resources.getColor(R.color.gray))

                    bgvolume = 0.0f

                } else if (onProgrvolume >= 0.07) {
                    // Covers 0.07 and everything above it, including infinity at progress 100, and
                    // caps the volume at 0.2.
                    v_one.setBackgroundColor(resources.getColor(R.color.color_black))
                    v_two.setBackgroundColor(resources.getColor(R.color.color_black))
                    v_three.setBackgroundColor(resources.getColor(R.color.color_black))
                    v_four.setBackgroundColor(resources.getColor(R.color.color_black))
                    v_five.setBackgroundColor(resources.getColor(R.color.color_black))
                    v_six.setBackgroundColor(resources.getColor(R.color.color_black))
                    v_seven.setBackgroundColor(resources.getColor(R.color.color_black))
                    v_eight.setBackgroundColor(resources.getColor(R.color.color_black))
                    v_nine.setBackgroundColor(resources.getColor(R.color.color_black))
                    v_ten.setBackgroundColor(resources.getColor(R.color.color_black))

                    bgvolume = 0.2f

                }
            }

            override fun onStartTrackingTouch(seek: SeekBar) {
                Log.d("onStartTrackingTouch", seek.progress.toString())
            }

            override fun onStopTrackingTouch(seek: SeekBar) {
                Log.d("onStopTrackingTouch", seek.progress.toString())

            }
        })

        // Tints both the track and the thumb with the same light icon color.
        sbTrack.progressDrawable.setColorFilter(
            ContextCompat.getColor(this, R.color.color_icon_light),
            PorterDuff.Mode.SRC_IN
        )
        sbTrack.thumb.setColorFilter(
            ContextCompat.getColor(this, R.color.color_icon_light),
            PorterDuff.Mode.SRC_IN
        )


        // Play, pause and close all go through onClick, which switches on the view id.
        ivPlay.setOnClickListener(this)
        ivPause.setOnClickListener(this)
        ivHeaderLeft.setOnClickListener(this)

        // Starts the bar empty to match the "0:00" label.
        sbTrack.progress = 0

        // The length dialog is not shown while the activity is finishing, since a window cannot be
        // attached then.
        tvSelfTimerTime.setOnClickListener(View.OnClickListener {
            if (!isFinishing) {
                openListViewDialog()
            }
        })
    }

    /**
     * Shows the session length choices: a header entry followed by 5, 10, ... 60, each with the
     * time suffix. Picking a length resets the session to its start.
     */
    private fun openListViewDialog() {
        val builder = AlertDialog.Builder(this)
        val arrayAdapter =
            ArrayAdapter<String>(this, android.R.layout.select_dialog_item)
        arrayAdapter.add(getString(R.string.str_choose_time))
        // i * 5 for i = 1..12 gives twelve choices from 5 to 60 minutes.
        for (i in 1..12) {
            arrayAdapter.add(((i * 5).toString() + " " + getString(R.string.str_time)))
        }

        // An entry that contains the literal word is ignored. Any other entry is parsed from its
        // leading number, e.g. "15 " + suffix gives selectedMin = 15 and a total label of "15:00".
        builder.setAdapter(arrayAdapter) { dialog, which ->
            val strName = arrayAdapter.getItem(which)
            if (!strName!!.contains("Διαλέξτε")){
                tvSelfTimerTime.text = strName!!
                selectedMin = strName.split(" ")[0].toInt()
                tvTotalTime.text = "$selectedMin:00"
                tvTime.text = "0:00"
                remainingTime = 0
                // A running timer is cancelled so that it cannot keep ticking against the new
                // length. Clearing remainingTime, i and isLoadFromStart makes the next play start
                // the new length from zero with the start bell.
                if (isRunning) {
                    mCountDownTimer!!.cancel()
                }
                ivPlay.visibility = View.VISIBLE
                ivPause.visibility = View.GONE
                sbTrack.progress = 0
                i = 0
                isLoadFromStart = true
            }

        }
        builder.show()
    }

    /**
     * Requests the "All" sleep list with the stored token and customer id. On a 200 response whose
     * status equals the success string, it replaces soundArrayList and shows the first title.
     */
    private fun getSleepDetail() {

        val mApiService: MindFulNessAPI = ApiUtils.getAPIService()
        mApiService.sleepListByKey("All", authToken!!, customerId).enqueue(object : Callback<Sleep> {
            override fun onResponse(call: Call<Sleep>, response: Response<Sleep>) {
                // Responses with any other code, or with a different status, are dropped without
                // any message; only a transport failure shows the toast.
                if (response.code() == 200) {
                    val p1MeditationResponse: Sleep = response.body()!!
                    val SUCCESS = p1MeditationResponse.status
                    if ((SUCCESS == getString(R.string.str_success))) {
                        // The cast assumes the server list is an ArrayList; an empty list keeps
                        // the label unchanged.
                        soundArrayList = p1MeditationResponse.sleep!!.sound as ArrayList<SoundModel>


                        if (soundArrayList.size > 0) {
                            tv_soundname.text = soundArrayList[0].title
                        }

                    }
                }
            }

            override fun onFailure(call: Call<Sleep>, t: Throwable) {
                Toast.makeText(this@SelfTimerActivity, getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT).show()
            }
        })

    }


    /**
     * Caps the system font scale at 1.0 so that large accessibility fonts don't overflow the fixed
     * layout; scales of 1.0 or less pass through untouched.
     */
    private fun adjustFontScale(configuration: Configuration) {
        configuration.apply {
            if (fontScale > 1.0) {
                fontScale = 1.0f
                val metrics = resources.displayMetrics
                val wm = getSystemService(WINDOW_SERVICE) as WindowManager
                wm.defaultDisplay.getMetrics(metrics)
                // scaledDensity is recomputed from the clamped scale, e.g. density 2.0 with scale
                // 1.0 gives 2.0, before the configuration is pushed to the base context's
                // resources.
                metrics.scaledDensity = configuration.fontScale * metrics.density
                baseContext.resources.updateConfiguration(configuration, metrics)
            }
        }
    }


    /**
     * Shows the inline selection panel with a fresh adapter over the list it receives; selection
     * closes the panel through getselecteditem.
     */
    private fun DilogSound(soundArrayList: ArrayList<SoundModel>) {

        rv_sound.layoutManager = LinearLayoutManager(this)
        lay_sound_selection.visibility = View.VISIBLE
        rv_sound.adapter = SAdapter(soundArrayList, this)

    }


    /**
     * Starts a 1-second CountDownTimer and stores it in mCountDownTimer so that pause, stop and
     * the dialog can cancel it. The displayed clock and the halfway bell are measured against the
     * full session length rather than totalMillis.
     */
    fun startCountDownTimer(totalMillis: Long) {

        // play passes either the remaining milliseconds
        // or min * selectedMin.
        object : CountDownTimer(totalMillis, 1000) {
            override fun onTick(millisUntilFinished: Long) {

                // Marked on each tick instead of at start, so isRunning turns true only once the
                // first tick arrives.
                isRunning = true
                // Elapsed time within this run of the timer only; it restarts from 0 after each
                // resume.
                currentTime = totalMillis - millisUntilFinished
                // Keeping the previous value lets the halfway check detect the tick that crosses
                // the midpoint, including across a pause, since remainingTime survives it.
                val previousRemaining = remainingTime
                remainingTime = millisUntilFinished

                // Only the first tick of a fresh session rings the start bell and zeroes the
                // counter; resumed runs skip this because isLoadFromStart is false.
                if (isLoadFromStart) {
                    i = 0
                    playSounds(R.raw.start_bell)
                    isLoadFromStart = false
                }
                // Halfway bell: for 5 minutes the midpoint is 150000 ms, so a tick moving from
                // 150500 to 149500 rings it once. On a fresh start previousRemaining is 0, which
                // cannot trigger it.
                if (previousRemaining > min * selectedMin / 2 && millisUntilFinished <= min * selectedMin / 2) {
                    playSounds(R.raw.middle_bell)
                }

                // Elapsed time is measured against the full session length, not totalMillis, so after
                // a resume from remainingTime the clock continues instead of restarting. Example:
                // a 5 minute session with 120000 ms left gives 300000 - 120000 = 180000 ms, shown
                // as "03:00".
                var hms = String.format("%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(min * selectedMin - millisUntilFinished),
                    TimeUnit.MILLISECONDS.toSeconds(min * selectedMin - millisUntilFinished) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(min * selectedMin - millisUntilFinished))
                )
                tvTime.text = "" + hms


                Log.v("Log_tag", "Tick of Progress" + i + millisUntilFinished)
                // The bar advances one tick per second out of the session's seconds. For 5
                // minutes, 300 s, 150 ticks give 150 * 100 / 300 = 50.
                i++
                sbTrack.progress = (i * 100 / (min * selectedMin / 1000)).toInt()


            }

            /**
             * Shows the full length, e.g. "05:00" for 5 minutes, fills the bar, rings the closing
             * bell and resets the state so the next play starts a new session.
             */
            override fun onFinish() {
                isRunning = false
                var hms = String.format("%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(min * selectedMin),
                    TimeUnit.MILLISECONDS.toSeconds(min * selectedMin) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(min * selectedMin))
                )
                tvTime.text = "" + hms


                i++
                sbTrack.progress = 100
                playSounds(R.raw.start_bell)
                // With remainingTime at 0 and this flag set, the next play runs the full length
                // and rings the start bell again.
                isLoadFromStart = true
                ivPlay.visibility = View.VISIBLE
                ivPause.visibility = View.GONE
                remainingTime = 0
                ivBavgroundRed.visibility = View.GONE
                ivBavgroundGray.visibility = View.VISIBLE


                // Only stops the background sound if it is playing; the player is kept, so tv_ok
                // can release and replace it later.
                if (bacgroundmediaPlayer!!.isPlaying) {
                    bacgroundmediaPlayer.stop()
                }


            }
        }.also { mCountDownTimer = it }.start()
    }

    val millSec = 1000
    /**
     * Length of one minute in milliseconds; min * selectedMin is the session length used by play,
     * the clock and the halfway check.
     */
    val min = 60 * 1000L
    /**
     * Session length in minutes, 5 by default, changed only by the length dialog.
     */
    var selectedMin = 5


    /**
     * Plays a raw sound on its own short-lived player, so bells can overlap with each other and
     * with the background sound.
     */
    fun playSounds(toneName: Int) {
        var meadiaPlayer = MediaPlayer.create(this, toneName)
        // Each bell player frees itself when it completes, so no field has to keep a reference to
        // it.
        meadiaPlayer.setOnCompletionListener {
            it.reset()
            it.release()

        }
        meadiaPlayer.start()
    }


    /**
     * Resumes with the milliseconds left after a pause, or starts the full session, e.g. 5 * 60000
     * = 300000 ms.
     */
    private fun play() {
        if (remainingTime > 0) {
            startCountDownTimer(remainingTime)
        } else {
            startCountDownTimer((min * selectedMin).toLong())
        }
    }

    /**
     * Cancels without resetting remainingTime, so the next play resumes from the last tick.
     */
    private fun pause() {
        mCountDownTimer!!.cancel()
    }

    /**
     * Tears down the timer and both players, then closes the screen. Each step sits inside one
     * try, so an exception skips the rest of the cleanup but finish still runs.
     */
    private fun stop() {
        try {
            // runCatching swallows the exception stop() can throw on a player that was never
            // prepared, so release is still reached.
            runCatching { mediaPlayer!!.stop() }
            mediaPlayer!!.release()
            mediaPlayer = null
            if (isRunning) {
                mCountDownTimer!!.cancel()
            }
            // The background player is stopped only when playing but is always released
            // afterwards.
            if (bacgroundmediaPlayer!!.isPlaying) {
                bacgroundmediaPlayer.stop()
            }

            bacgroundmediaPlayer.release()

        } catch (ex: java.lang.Exception) {

        }

        // finish runs even if an earlier cleanup call threw.
        finish()
    }


    /**
     * The system back handling runs first and then the same cleanup as the close button.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        stop()
    }


    /**
     * Play and pause swap their icons so that only one of the two is visible; the close icon tears
     * the screen down.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.ivPlay -> {
                play()
                ivPlay.visibility = View.GONE
                ivPause.visibility = View.VISIBLE
            }
            R.id.ivPause -> {
                pause()
                ivPlay.visibility = View.VISIBLE
                ivPause.visibility = View.GONE
            }

            R.id.ivHeaderLeft -> stop()

        }
    }


    /**
     * Called from SAdapter when a row is allowed: it stores the index and title and hides the
     * panel. Playback waits for tv_ok.
     */
    fun getselecteditem(position: Int, title: String?) {

        selectedbgSound = position
        tv_soundname.text = title
        lay_sound_selection.visibility = View.GONE

    }


    /**
     * Lists background sounds. Rows are locked unless a subscription flag is set or the item's
     * paidFree value equals "free" ignoring case, and a tap on a locked row opens
     * SubScriptionActivity.
     */
    class SAdapter(
        val soundArrayList: ArrayList<SoundModel>?,
        val context: Context
    ) :
        RecyclerView.Adapter<SAdapter.ViewHolder>() {
        override fun getItemCount(): Int {
            return soundArrayList!!.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val rootView =
                LayoutInflater.from(context)
                    .inflate(R.layout.item_view_dilog_slection, parent, false)

            return ViewHolder(rootView, context)
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Returning the position as the view type gives every row its own type, which together
         * with setIsRecyclable(false) keeps rows from sharing holders.
         */
        override fun getItemViewType(position: Int): Int {
            return position
        }

        /**
         * The lock icon and the gray text mark rows that need a subscription; subscribed users see
         * every row unlocked in black.
         */
        override fun onBindViewHolder(viewHolderUser: ViewHolder, possion: Int) {

            val fontBold = Typeface.createFromAsset(context.assets, "OpenSans-Bold.ttf")
            val fontRegular = Typeface.createFromAsset(context.assets, "OpenSans-Regular.ttf")
            val fontThin = Typeface.createFromAsset(context.assets, "OpenSans-Light.ttf")

            viewHolderUser.setIsRecyclable(false)
            viewHolderUser.tvsoundItemName.text = soundArrayList!![possion].title



            if (MyApplication.prefs!!.compSubPurchase || MyApplication.prefs!!.subPurchase) {
                viewHolderUser.lock.visibility = View.GONE
                viewHolderUser.tvsoundItemName.setTextColor(context.getResources().getColor(R.color.color_black))
            } else {
                if (soundArrayList[possion].paidFree.equals("free",true)) {
                    viewHolderUser.lock.visibility = View.GONE
                    viewHolderUser.tvsoundItemName.setTextColor(context.getResources().getColor(R.color.color_black))
                } else {
                    viewHolderUser.lock.visibility = View.VISIBLE
                    viewHolderUser.tvsoundItemName.setTextColor(context.getResources().getColor(R.color.gray))
                }
            }


            // The click check repeats the bind check, so a tap has the same outcome as the lock
            // shown: a callback when allowed, otherwise the subscription screen.
            viewHolderUser.itemView.setOnClickListener {

                if (MyApplication.prefs!!.compSubPurchase || MyApplication.prefs!!.subPurchase) {
                    // The callback only fires when the context is this activity; with any other
                    // context an allowed tap does nothing.
                    if (context is SelfTimerActivity) {
                        context.getselecteditem(possion,soundArrayList!![possion].title)
                    }
                } else {
                    if (soundArrayList!![possion].paidFree.equals("Free",true)) {
                        if (context is SelfTimerActivity) {
                            context.getselecteditem(possion,soundArrayList[possion].title)
                        }
                    } else {
                        val intent = Intent(context, SubScriptionActivity::class.java)
                        context.startActivity(intent)
                    }
                }



            }


        }


        /**
         * Looks up the row's title and lock views once per holder; the context parameter is not
         * stored.
         */
        class ViewHolder(view: View, context: Context) :
            RecyclerView.ViewHolder(view) {
            val tvsoundItemName = view.findViewById<TextView>(R.id.sound_text)
            val lock = view.findViewById<ImageView>(R.id.iv_lock)

        }


    }


    /**
     * Log tag constant.
     */
    companion object {
        private const val TAG = "DAMIT"
    }
}
