/*
 * Plays one audio item on a loop for a number of minutes the user picks, and can save that audio
 * to the app's data directory for offline playback. onCreate reads one of three model extras from
 * the launching intent and copies its fields. It builds a download record and looks that record up
 * in the database. It then prepares a MediaPlayer from either the network URL or the saved local
 * copy. Play and pause start and cancel a CountDownTimer that drives the elapsed-time label and
 * the seek bar, and remainingTime carries a paused session into the next play. The header-right
 * icon either deletes the saved copy or asks for permission and starts a PRDownloader job, whose
 * id is kept in downloadId and in the app prefs.
 */
package com.daltetia.greece.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.downloader.OnCancelListener
import com.downloader.OnDownloadListener
import com.downloader.OnPauseListener
import com.downloader.OnProgressListener
import com.downloader.OnStartOrResumeListener
import com.downloader.PRDownloader
import com.downloader.Progress
import com.google.android.material.snackbar.Snackbar
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.daltetia.greece.MyApplication
import com.daltetia.greece.R
import com.daltetia.greece.model.DownloadFileModel
import com.daltetia.greece.model.SleepModel
import com.daltetia.greece.model.SoundModel
import com.daltetia.greece.model.StoryModel
import com.daltetia.greece.utils.AppDatabase
import com.daltetia.greece.utils.CircleProgressView
import com.daltetia.greece.utils.ManagePermissions
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Handles its own button clicks through onClick, which dispatches on the clicked view id. The
 * tvMinutes label is the one exception: it has a separate lambda listener that opens the minutes
 * dialog.
 */
class PlaySleepTimerActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Request code passed to ManagePermissions. onRequestPermissionsResult matches on it before it
     * starts a download.
     */
    private val PermissionsRequestCode = 123
    private lateinit var managePermissions: ManagePermissions

    /**
     * Built again on every play by startCountDownTimer. Code cancels it only when isRunning is
     * true, so a timer that has never ticked is not cancelled through that guard.
     */
    var mCountDownTimer: CountDownTimer? = null
    var mediaPlayer: MediaPlayer? = null
    /**
     * Length of the countdown in minutes. The default of 10 matches the "10" and "10:00" labels
     * set in onCreate. The dialog can set it to any multiple of 5 from 5 to 60.
     */
    var selectedMin = 10
    /**
     * When true, the first tick of the next timer resets the tick counter and starts the player.
     * onFinish and a new dialog choice set it back to true.
     */
    var isLoadFromStart = true
    var audioPath: String? = null
    private var filename: String? = null
    private var fileId: Int? = null
    private var subTitle = ""
    private lateinit var headerSubTitle: String
    private lateinit var modelName: String
    private var imageUrl: String? = null
    /**
     * Counts timer ticks for the seek bar. It is reset only on a fresh start, so a resumed session
     * keeps counting from where it paused.
     */
    var i = 0
    val oneMin = 1 * 60
    val millSec = 1000
    /**
     * Milliseconds in one minute: 60 × 1000 = 60000. Every countdown length is min × selectedMin,
     * for example 600000 for 10 minutes.
     */
    val min = oneMin * millSec
    /**
     * Set from the player's duration once preparation completes.
     */
    private var mediaFileLengthInMilliseconds: Long = 0
    private val seekForwardTime = 15000
    private val seekBackwardTime = 15000
    /**
     * Set to true on every tick and to false in onFinish. pause, stop and the dialog read it
     * before they call cancel on the timer.
     */
    var isRunning = false
    private var title: String? = null
    /**
     * Elapsed milliseconds of the current timer run, measured against the value that run was
     * started with.
     */
    var currentTime = 0L

    private var soundModel: SoundModel? = null
    private var sleepModel: SleepModel? = null
    private var storyModel: StoryModel? = null
    private lateinit var db: AppDatabase
    /**
     * Id of the PRDownloader job started by this screen. A value of 0 means no job has been
     * started, and it gates the status checks in onClick and onStop.
     */
    private var downloadId = 0
    private lateinit var downloadFileModel: DownloadFileModel
    /**
     * Database record of an already saved copy. When it is non-null, playback uses the local file
     * and the header icon offers deletion instead of download.
     */
    private var downloadFileModelOld: DownloadFileModel? = null
    private lateinit var builderSingle: AlertDialog.Builder
    /**
     * Milliseconds left when the timer was last paused. A value of 0 makes play start a full
     * selectedMin session; values above 0 resume.
     */
    var remainingTime = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Font scaling is clamped before setContentView so the layout inflates with the adjusted
        // configuration.
        val config = resources.configuration
        adjustFontScale(config)
        setContentView(R.layout.activity_play_sleep)

        // Only used by ManagePermissions on the pre-Android-13 download path.
        val requiredPermissions = listOf<String>(
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        db = AppDatabase.getDatabase(this@PlaySleepTimerActivity)
        val fontBold = Typeface.createFromAsset(assets, "OpenSans-Bold.ttf")
        val fontSemiBold = Typeface.createFromAsset(assets, "OpenSans-Regular.ttf")
        val fontLight = Typeface.createFromAsset(assets, "OpenSans-Light.ttf")

        // The intent must carry extras. soundModel wins over sleepModel. If neither key is
        // present, storyModel is read and cast, so a missing storyModel would fail that cast.
        if (intent.extras!!.containsKey("soundModel")) {
            soundModel = intent.extras!!.get("soundModel") as SoundModel
            // Only sound items hide the gray background overlay.
            findViewById<ImageView>(R.id.ivBavgroundGray).visibility = View.GONE
        } else if (intent.extras!!.containsKey("sleepModel")) {
            sleepModel = intent.extras!!.get("sleepModel") as SleepModel
        } else {
            storyModel = intent.extras!!.get("storyModel") as StoryModel
        }

        // Exactly one model is non-null here. Its fields feed the labels, the player and the
        // download record. modelName stores which extra key the item came from.
        if (soundModel != null) {
            title = soundModel!!.title
            subTitle = soundModel!!.subTitle
            audioPath = soundModel!!.audioFile
            imageUrl = soundModel!!.imageFile
            headerSubTitle = soundModel!!.subTitle.toString()
            modelName = "soundModel"
        } else if (sleepModel != null) {
            title = sleepModel!!.title
            subTitle = sleepModel!!.subTitle
            audioPath = sleepModel!!.audioFile
            imageUrl = sleepModel!!.imageFile
            headerSubTitle = sleepModel!!.subTitle.toString()
            modelName = "sleepModel"
        } else {
            title = storyModel!!.title
            subTitle = storyModel!!.subTitle
            audioPath = storyModel!!.audioFile
            imageUrl = storyModel!!.imageFile
            headerSubTitle = storyModel!!.subTitle.toString()
            modelName = "storyModel"
        }
        // Must run after the model fields are copied, because it reads audioPath, title, subTitle,
        // imageUrl and modelName into downloadFileModel and derives filename.
        checkFileInDB()

        findViewById<TextView>(R.id.tvHeader).setTypeface(fontBold)
        findViewById<TextView>(R.id.tvLoading).setTypeface(fontSemiBold)
        findViewById<TextView>(R.id.tvPlayTitle).setTypeface(fontSemiBold)
        findViewById<TextView>(R.id.tvTime).setTypeface(fontLight)
        findViewById<TextView>(R.id.tvTotalTime).setTypeface(fontLight)
        findViewById<TextView>(R.id.tvMinutes).setTypeface(fontLight)
        findViewById<TextView>(R.id.tvPlaySubTitle).setTypeface(fontSemiBold)
        findViewById<TextView>(R.id.tvDuration).setTypeface(fontLight)

        findViewById<TextView>(R.id.tvHeader)
            .setTextColor(ContextCompat.getColor(this@PlaySleepTimerActivity, R.color.color_white))
        findViewById<TextView>(R.id.tvHeader).text =
            getText(R.string.str_sleep)
        findViewById<TextView>(R.id.tvPlayTitle).text = title
        findViewById<TextView>(R.id.tvPlaySubTitle).text = headerSubTitle
        // These initial labels mirror the default selectedMin of 10.
        findViewById<TextView>(R.id.tvMinutes).text =
            "10${getString(R.string.str_time)}"
        findViewById<TextView>(R.id.tvTotalTime).text = "10:00"

        Glide.with(this@PlaySleepTimerActivity)
            .load(imageUrl)
            .placeholder(ColorDrawable(ContextCompat.getColor(this@PlaySleepTimerActivity, R.color.ic_blue_gray_500)))
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(findViewById<ImageView>(R.id.ivPlayBackground))

        findViewById<ImageView>(R.id.ivHeaderRight).setImageResource(R.drawable.ic_download_light)
        findViewById<ImageView>(R.id.ivHeaderRight).requestLayout()

        findViewById<ImageView>(R.id.ivHeaderLeft).setImageResource(R.drawable.ic_close_light)
        findViewById<ImageView>(R.id.ivHeaderLeft).requestLayout()

        // Both the track and the thumb are tinted with the same light icon color.
        findViewById<SeekBar>(R.id.sbTrack).progressDrawable.colorFilter =
            PorterDuffColorFilter(
                ContextCompat.getColor(this@PlaySleepTimerActivity, R.color.color_icon_light),
                PorterDuff.Mode.SRC_IN
            )
        findViewById<SeekBar>(R.id.sbTrack).thumb.colorFilter =
            PorterDuffColorFilter(
                ContextCompat.getColor(this@PlaySleepTimerActivity, R.color.color_icon_light),
                PorterDuff.Mode.SRC_IN
            )
        // The touch listener returns true, which consumes every touch event, so the user cannot
        // drag the bar. Only the timer ticks and the seek buttons move it.
        findViewById<SeekBar>(R.id.sbTrack).setOnTouchListener { v, event -> true }
        findViewById<ProgressBar>(R.id.progressBar).indeterminateDrawable.colorFilter =
            PorterDuffColorFilter(
                ContextCompat.getColor(this@PlaySleepTimerActivity, R.color.color_white),
                PorterDuff.Mode.SRC_IN
            )

        // Builds builderSingle once. The tvMinutes listener below shows it, so the builder has to
        // exist before that label can be tapped.
        openListViewDialog()

        findViewById<ImageView>(R.id.ivBackword).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivForward).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivPlay).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivPause).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivHeaderRight).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivHeaderLeft).setOnClickListener(this)
        findViewById<CircleProgressView>(R.id.circleProgressNormal).setOnClickListener(this)

        findViewById<TextView>(R.id.tvMinutes).setOnClickListener {
            if (!this@PlaySleepTimerActivity.isFinishing)
                builderSingle.show()
        }

        // Playback controls stay unclickable until the player's prepared listener in mediaConfig
        // enables them.
        findViewById<ImageView>(R.id.ivPlay).isClickable = false
        findViewById<ImageView>(R.id.ivForward).isClickable = false
        findViewById<ImageView>(R.id.ivBackword).isClickable = false

        // Seek buttons are hidden on this screen even though their click handlers are registered.
        findViewById<ImageView>(R.id.ivForward).visibility = View.GONE
        findViewById<ImageView>(R.id.ivBackword).visibility = View.GONE

        managePermissions = ManagePermissions(this, requiredPermissions, PermissionsRequestCode)

        // filename is null when the model has no audio path; in that case no lookup happens and
        // downloadFileModelOld stays null.
        if (filename != null)
        downloadFileModelOld = db.downloadDao().loadDownloadFile(filename!!)

        // A saved copy exists, so the header icon switches to the done state, and a tap on it now
        // offers deletion.
        if (downloadFileModelOld != null) {
            findViewById<ImageView>(R.id.ivHeaderRight).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.ivHeaderRight).setImageResource(R.drawable.ic_download_done_white)
        }

        // Online: prepare from the URL. Offline with a saved copy: prepare from the file. Offline
        // with no copy: only a toast is shown, no player is created, and the play button stays
        // unclickable.
        if (checkInternetConnection())
            mediaConfig()//audio config
        else {
            if (downloadFileModelOld == null)
                Toast.makeText(
                    this,
                    getString(R.string.str_check_internet_connection),
                    Toast.LENGTH_SHORT
                ).show()
            else
                mediaConfig()
        }
    }

    /**
     * Caps the font scale at 1, so a system setting of 1.3 renders at 1.0. scaledDensity is
     * recomputed as 1 × density and pushed into the base context's resources. Scales at or below 1
     * are left unchanged.
     */
    private fun adjustFontScale(configuration: Configuration) {
        if (configuration.fontScale > 1) {
            configuration.fontScale = 1f
            val metrics = resources.displayMetrics
            val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
            wm.defaultDisplay.getMetrics(metrics)
            metrics.scaledDensity = configuration.fontScale * metrics.density
            baseContext.resources.updateConfiguration(configuration, metrics)
        }
    }

    /**
     * filename is the text after the last slash, so ".../audio/rain.mp3" gives "rain.mp3".
     * audioFilePath is the data directory plus "/", the same directory downloadAudio writes to, so
     * audioFilePath + fileName names the saved file. When audioPath is null, downloadFileModel is
     * left uninitialized; the download branch in onClick requires a non-null audioPath.
     */
    private fun checkFileInDB() {
        if (audioPath != null) {
            filename = audioPath!!.substring(audioPath!!.lastIndexOf('/') + 1)
            downloadFileModel = DownloadFileModel()
            downloadFileModel.fileId = fileId
            downloadFileModel.title = title
            downloadFileModel.subTitle = subTitle
            downloadFileModel.fileName = filename!!
            downloadFileModel.fileType = "audio"
            downloadFileModel.imageFile = imageUrl.toString()
            downloadFileModel.modelName = modelName
            downloadFileModel.audioFilePath =
                applicationInfo.dataDir + "/"
        }
    }

    /**
     * activeNetworkInfo is null when no network is active. The result is true only for a non-null
     * network that reports itself as connected.
     */
    private fun checkInternetConnection(): Boolean {
        var connected = false
        val connectivityManager =
            getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val nInfo = connectivityManager.activeNetworkInfo
        connected = nInfo != null && nInfo.isConnected
        return connected
    }

    /**
     * The adapter holds 13 rows: the choose-time prompt, then 5, 10, up to 60 minutes, each
     * followed by the time suffix. For example, i = 3 produces "15 " plus the suffix. Any
     * exception while the builder is being set up is logged and swallowed.
     */
    private fun openListViewDialog() {
        try {
            builderSingle = AlertDialog.Builder(this)
            val arrayAdapter = ArrayAdapter<String>(this, android.R.layout.select_dialog_item)
            arrayAdapter.add(getString(R.string.str_choose_time))
            for (i in 1..12) {
                arrayAdapter.add("${(i * 5)} ${getString(R.string.str_time)}")
            }

            builderSingle.setAdapter(arrayAdapter) { dialog, which ->
                val strName = arrayAdapter.getItem(which)
                // Controls are disabled again because the player is about to be reset and
                // re-prepared. The prepared listener enables them once more.
                findViewById<ImageView>(R.id.ivPlay).isClickable = false
                findViewById<ImageView>(R.id.ivForward).isClickable = false
                findViewById<ImageView>(R.id.ivBackword).isClickable = false

                // A row containing this fixed literal is not treated as a minute choice, so
                // nothing changes and cancel is not called for it.
                if (!strName!!.contains("\u0394\u03b9\u03b1\u03bb\u03ad\u03be\u03c4\u03b5") /*"Choose time"*/) {
                    // The minute count is the first space-separated token of the row, so "15 …"
                    // gives 15.
                    selectedMin = strName.split(" ")[0].toInt()
                    findViewById<TextView>(R.id.tvMinutes).text = strName
                    // For example, 15 minutes shows a total of "15:00" and an elapsed time of
                    // "0:00".
                    findViewById<TextView>(R.id.tvTotalTime).text = "$selectedMin:00"
                    findViewById<TextView>(R.id.tvTime).text = "0:00"
                    // Clearing this makes the next play start a full session of the new length
                    // instead of resuming the old one.
                    remainingTime = 0L

                    // Stops any running timer and playback, resets the UI and tick state, and then
                    // resets the player so mediaConfig can give it a new data source. If the
                    // player was never created, reset throws and the catch only logs the error.
                    try {
                        if (isRunning)
                            mCountDownTimer!!.cancel()
                        if (mediaPlayer != null) {
                            if (mediaPlayer!!.isPlaying)
                                mediaPlayer!!.stop()
                        }
                        findViewById<ImageView>(R.id.ivPlay).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.ivPause).visibility = View.GONE
                        findViewById<SeekBar>(R.id.sbTrack).progress = 0
                        i = 0
                        isLoadFromStart = true
                        mediaPlayer!!.reset()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // Repeats the same online, offline-with-copy and offline-without-copy choice
                    // used in onCreate. Any failure here is swallowed.
                    try {
                        if (checkInternetConnection())
                            mediaConfig()//audio config
                        else {
                            if (downloadFileModelOld == null)
                                Toast.makeText(
                                    this,
                                    getString(R.string.str_check_internet_connection),
                                    Toast.LENGTH_SHORT
                                )
                                    .show()
                            else
                                mediaConfig()
                        }
                    } catch (e: Exception) {
                    }
                    dialog.cancel()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * All player setup runs on the UI thread. An existing player, already reset by the dialog or
     * the error listener, is reused; otherwise a new one is created. Looping keeps the audio
     * repeating until the countdown ends it.
     */
    private fun mediaConfig() {
        runOnUiThread {
            try {
                if (mediaPlayer == null)
                    mediaPlayer = MediaPlayer()
                mediaPlayer!!.isLooping = true

                findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvLoading).visibility = View.VISIBLE
                mediaPlayer!!.setAudioStreamType(AudioManager.STREAM_MUSIC)
                // prepareAsync returns at once. This listener is where the controls become usable
                // and the track duration is recorded.
                mediaPlayer!!.setOnPreparedListener {
                    findViewById<ImageView>(R.id.ivPlay).isClickable = true
                    findViewById<ImageView>(R.id.ivForward).isClickable = true
                    findViewById<ImageView>(R.id.ivBackword).isClickable = true
                    mediaFileLengthInMilliseconds = mediaPlayer!!.duration.toLong()
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    findViewById<TextView>(R.id.tvLoading).visibility = View.GONE
                }

                // On an error the player is reset and the whole setup runs again with the same
                // source. Returning false means MediaPlayer also calls the completion listener.
                mediaPlayer!!.setOnErrorListener { mp, what, extra ->
                    Log.i(TAG, "mp: "+mp.toString()+"\nwhat: "+what+"\nextra: "+extra)
                    mediaPlayer!!.reset()
                    mediaConfig()
                    false
                }
                // With no saved copy and no connection, no data source is set. prepareAsync then
                // throws from the idle state, and the catch below hides the loading indicators.
                if (downloadFileModelOld == null) {
                    if (checkInternetConnection())
                        mediaPlayer!!.setDataSource(audioPath)
                    else
                        Toast.makeText(
                            this,
                            getString(R.string.str_check_internet_connection),
                            Toast.LENGTH_SHORT
                        )
                            .show()
                } else
                    mediaPlayer!!.setDataSource(
                        this,
                        Uri.parse(downloadFileModelOld!!.audioFilePath + downloadFileModelOld!!.fileName)
                    )
                // The prepared and error listeners are registered before this call so they are in
                // place when the asynchronous preparation reports back.
                mediaPlayer!!.prepareAsync()
                mediaPlayer!!.setOnCompletionListener {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    findViewById<TextView>(R.id.tvLoading).visibility = View.GONE
                    findViewById<ImageView>(R.id.ivPlay).setImageResource(R.drawable.ic_play_arrow_light)
                }
            } catch (e: Exception) {
                e.message
                e.printStackTrace()
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                findViewById<TextView>(R.id.tvLoading).visibility = View.GONE
            }
        }
    }

    /**
     * totalMillis is in milliseconds, and ticks come every 1000 ms. The displayed
     * time is always measured against the full selected length, so a resumed timer keeps counting
     * from where it paused.
     */
    fun startCountDownTimer(totalMillis: Long) {
        // Each run gets a fresh CountDownTimer that ticks once per second for the given number of
        // milliseconds.
        mCountDownTimer = object : CountDownTimer(totalMillis, 1000) {

            override fun onTick(millisUntilFinished: Long) {
                try {
                    isRunning = true
                    // currentTime counts from the value this run started with. remainingTime keeps
                    // the latest value so pause can resume from it.
                    currentTime = totalMillis - millisUntilFinished
                    remainingTime = millisUntilFinished

                    // On a fresh session the player is started again here. play has already
                    // started it, so this is a second start call on the same player.
                    if (isLoadFromStart) {
                        i = 0
                        if (audioPath != null)
                            mediaPlayer!!.start()
                        isLoadFromStart = false
                    }

                    // Elapsed time is always measured against the full length min × selectedMin.
                    // For example, with 10 minutes and 540000 ms left it shows "01:00". A run
                    // resumed with 300000 ms left starts at "05:00".
                    val time = String.format(
                        "%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(((min * selectedMin) - millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(((min * selectedMin) - millisUntilFinished)) -
                                TimeUnit.MINUTES.toSeconds(
                                    TimeUnit.MILLISECONDS.toMinutes(((min * selectedMin) - millisUntilFinished))
                                )
                    )

                    findViewById<TextView>(R.id.tvTime).text = time
                    Log.v("Log_tag", "Tick of Progress" + i + millisUntilFinished)
                    // Progress is i × 100 divided by the session length in seconds, using integer
                    // division. For 10 minutes that is 600 seconds, so tick 60 gives 10 and tick
                    // 600 gives 100.
                    i++
                    findViewById<SeekBar>(R.id.sbTrack).setProgress(i * 100 / (min * selectedMin / 1000))
                } catch (e: Exception) {
                }
            }

            // Shows the full length, for example "10:00" for 10 minutes. The player is paused and
            // rewound only if it was still playing, so play can start it again.
            override fun onFinish() {
                isRunning = false
                val time = String.format(
                    "%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes((min * selectedMin).toLong()),
                    TimeUnit.MILLISECONDS.toSeconds((min * selectedMin).toLong()) -
                            TimeUnit.MINUTES.toSeconds(
                                TimeUnit.MILLISECONDS.toMinutes((min * selectedMin).toLong())
                            )
                )
                try {
                    findViewById<TextView>(R.id.tvTime).text = time
                    findViewById<SeekBar>(R.id.sbTrack).progress = 100
                    // Resetting both values makes the next play start a full new session instead
                    // of resuming.
                    isLoadFromStart = true
                    remainingTime = 0L
                    findViewById<ImageView>(R.id.ivPlay).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.ivPause).visibility = View.GONE

                    if (mediaPlayer != null) {
                        if (mediaPlayer!!.isPlaying) {
                            mediaPlayer!!.pause()
                            mediaPlayer!!.seekTo(0)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        (mCountDownTimer as CountDownTimer).start()
    }
    /**
     * Starts the audio, then the timer from remainingTime if a paused session exists, or else from
     * the full selected length. The timer starts while a connection is reported or a downloaded
     * copy exists.
     */
    private fun play() {
        try {
            // The player is started before the connection check, so audio begins even when the
            // timer is then refused. If the player is missing or unprepared, the exception is
            // swallowed.
            mediaPlayer!!.start()
            if (checkInternetConnection() || downloadFileModelOld != null){
                // A positive remainingTime only remains after a pause in the middle of a session.
                // For example, pausing with 240000 ms left resumes with a 4-minute timer.
                if (remainingTime>0)
                startCountDownTimer(remainingTime)
                else
                startCountDownTimer((min * selectedMin).toLong())
            }
            else
                Toast.makeText(
                    this,
                    getString(R.string.str_check_internet_connection),
                    Toast.LENGTH_SHORT
                ).show()
        } catch (e: Exception) {
        }
    }
    /**
     * Keeps remainingTime from the last tick, so up to one second of progress can be counted again
     * on resume. Exceptions from a missing player are swallowed.
     */
    private fun pause() {
        try {
            if (isRunning)
                mCountDownTimer!!.cancel()
            mediaPlayer!!.pause()
        } catch (e: Exception) {
        }
    }
    /**
     * Stops and releases the player, cancels the timer, and closes the screen. The second null
     * check always passes because nothing between the two checks clears the player.
     */
    private fun stop() {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer!!.isPlaying) {
                    mediaPlayer!!.stop()
                }
                if (mediaPlayer != null) {
                    mediaPlayer!!.release()
                    mediaPlayer = null
                }
            }
            if (isRunning)
                mCountDownTimer!!.cancel()
        } catch (e: Exception) {
        }
        finish()
    }

    /**
     * The base implementation runs first, and then stop releases the player and timer and calls
     * finish.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        stop()
    }

    /**
     * The null-safe release covers exits that do not go through stop, for example when the system
     * destroys the screen.
     */
    override fun onDestroy() {
        mCountDownTimer?.cancel()
        mediaPlayer?.release()
        mediaPlayer = null
        super.onDestroy()
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Jumps 15000 ms forward when that stays within the track; otherwise it seeks to the
            // end. The label shows the target time, so a position of 30000 ms shows "00:45".
            R.id.ivForward -> {
                val currentPosition = mediaPlayer!!.currentPosition
                val currentPlaingTime = (currentPosition + seekBackwardTime).toLong()
                if (currentPosition + seekBackwardTime <= mediaPlayer!!.duration) {
                    mediaPlayer!!.seekTo(currentPosition + seekForwardTime)
                    findViewById<SeekBar>(R.id.sbTrack).progress =
                        (currentPosition + seekBackwardTime)
                    val time = String.format(
                        "%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(currentPlaingTime),
                        TimeUnit.MILLISECONDS.toSeconds(currentPlaingTime) -
                                TimeUnit.MINUTES.toSeconds(
                                    TimeUnit.MILLISECONDS.toMinutes(currentPlaingTime)
                                )
                    )
                    findViewById<TextView>(R.id.tvTime).text = time
                } else {
                    mediaPlayer!!.seekTo(mediaPlayer!!.duration)
                    findViewById<SeekBar>(R.id.sbTrack).progress =
                        mediaPlayer!!.duration.toLong().toInt()
                    val time = String.format(
                        "%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(mediaPlayer!!.duration.toLong()),
                        TimeUnit.MILLISECONDS.toSeconds(mediaPlayer!!.duration.toLong()) -
                                TimeUnit.MINUTES.toSeconds(
                                    TimeUnit.MILLISECONDS.toMinutes(mediaPlayer!!.duration.toLong())
                                )
                    )
                    findViewById<TextView>(R.id.tvTime).text = time
                }
            }
            // Jumps 15000 ms back when that stays at or above 0; otherwise it seeks to the start
            // and shows "00:00".
            R.id.ivBackword -> {
                val currentPosition = mediaPlayer!!.currentPosition
                val currentPlaingTime = mediaPlayer!!.currentPosition.toLong()
                if (currentPosition - seekBackwardTime >= 0) {
                    mediaPlayer!!.seekTo(currentPosition - seekForwardTime)
                    findViewById<SeekBar>(R.id.sbTrack).progress =
                        (currentPosition - seekBackwardTime)
                    val time = String.format(
                        "%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(currentPlaingTime),
                        TimeUnit.MILLISECONDS.toSeconds(currentPlaingTime) -
                                TimeUnit.MINUTES.toSeconds(
                                    TimeUnit.MILLISECONDS.toMinutes(currentPlaingTime)
                                )
                    )
                    findViewById<TextView>(R.id.tvTime).text = time
                } else {
                    mediaPlayer!!.seekTo(0)
                    findViewById<SeekBar>(R.id.sbTrack).progress = 0
                    val time = String.format(
                        "%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(0),
                        TimeUnit.MILLISECONDS.toSeconds(0) -
                                TimeUnit.MINUTES.toSeconds(
                                    TimeUnit.MILLISECONDS.toMinutes(0L)
                                )
                    )
                    findViewById<TextView>(R.id.tvTime).text = time
                }
            }
            // Pausing swaps the buttons so play becomes visible again. The next play resumes from
            // remainingTime.
            R.id.ivPause -> {
                pause()
                findViewById<ImageView>(R.id.ivPlay).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivPause).visibility = View.GONE
            }
            R.id.ivPlay -> {
                play()
                findViewById<ImageView>(R.id.ivPause).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivPlay).visibility = View.GONE
            }
            // Goes through onBackPressed, so the close icon also releases the player and timer.
            R.id.ivHeaderLeft -> {
                onBackPressed()
            }
            // With a saved copy, this asks whether to delete it; otherwise it starts the download
            // flow. The snackbar is created indefinite but setDuration(2000) shows it for 2
            // seconds.
            R.id.ivHeaderRight -> {
                if (downloadFileModelOld != null) {
                    val snackbar = Snackbar.make(
                        findViewById<RelativeLayout>(R.id.parentLayout), getString(R.string.str_delete_a_file),
                        Snackbar.LENGTH_INDEFINITE
                    )
                        .setDuration(2000)
                        .setAction(getString(R.string.str_yes), object : View.OnClickListener {
                            override fun onClick(view: View) {
                                // The file and its database record are removed only if the file
                                // exists. Clearing downloadFileModelOld makes the next mediaConfig
                                // stream from the URL. A player that is already prepared keeps its
                                // current source until it is re-prepared.
                                val fileNameWithPath = File(downloadFileModelOld!!.audioFilePath + downloadFileModelOld!!.fileName)
                                if (fileNameWithPath.exists()) {
                                    fileNameWithPath.delete()
                                    db.downloadDao().delete(downloadFileModelOld!!)
                                    downloadFileModelOld = null
                                    findViewById<CircleProgressView>(R.id.circleProgressNormal).setProgress(
                                        0
                                    )
                                    findViewById<ImageView>(R.id.ivHeaderRight).setImageResource(R.drawable.ic_download_light)
                                } else
                                    Toast.makeText(
                                        this@PlaySleepTimerActivity,
                                        "file not found",
                                        Toast.LENGTH_SHORT
                                    ).show()
                            }
                        })
                    // A tap anywhere on the snackbar body dismisses it without deleting anything.
                    snackbar.view.setOnClickListener(View.OnClickListener { snackbar.dismiss() })
                    snackbar.show()
                } else if (audioPath != null && downloadFileModelOld == null) {
                    if (checkInternetConnection()) {
                        checkDownloadPermmission()
                    } else
                        Toast.makeText(
                            this,
                            getString(R.string.str_check_internet_connection),
                            Toast.LENGTH_SHORT
                        ).show()
                }
            }

            // Tapping the progress ring cancels a download in progress. The status is compared by
            // name, ignoring case, against "running".
            R.id.circleProgressNormal -> {
                if (downloadId != 0) {
                    val status = PRDownloader.getStatus(downloadId)
                    if (status.toString().equals("running", true)) {
                        PRDownloader.cancel(downloadId)
                        findViewById<CircleProgressView>(R.id.circleProgressNormal).setProgress(0)
                        findViewById<CircleProgressView>(R.id.circleProgressNormal).visibility =
                            View.GONE
                        findViewById<ImageView>(R.id.ivHeaderRight).visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * A running download is cancelled whenever the screen leaves the foreground, and the download
     * icon is shown again.
     */
    override fun onStop() {
        super.onStop()
        if (downloadId != 0) {
            val status = PRDownloader.getStatus(downloadId)
            if (status.toString().equals("running", true)) {
                PRDownloader.cancel(downloadId)
                findViewById<CircleProgressView>(R.id.circleProgressNormal).visibility = View.GONE
                findViewById<ImageView>(R.id.ivHeaderRight).visibility = View.VISIBLE
            }
        }
    }

    /**
     * On Android 13 and later, Dexter asks for READ_MEDIA_AUDIO and downloads once it is granted,
     * unless the current job is still running. A permanent denial opens the app settings. On
     * Android 6 to 12, a granted WRITE_EXTERNAL_STORAGE downloads directly; otherwise
     * ManagePermissions asks, and the answer arrives in onRequestPermissionsResult. Below Android
     * 6 the download starts without any check.
     */
    private fun checkDownloadPermmission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Dexter.withContext(this)
                .withPermissions(
                    Manifest.permission.READ_MEDIA_AUDIO)
                .withListener(object : MultiplePermissionsListener {
                    override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                        // check if all permissions are granted
                        if (report.areAllPermissionsGranted()) {
                            if (downloadId != 0) {
                                val status = PRDownloader.getStatus(downloadId)
                                if (!status.toString().equals("running", true))
                                    downloadAudio()
                            } else
                                downloadAudio()

                        }
                        // check for permanent denial of any permission
                        if (report.isAnyPermissionPermanentlyDenied) {
                            openSettings()
                        }
                    }

                    override fun onPermissionRationaleShouldBeShown(
                        permissions: List<PermissionRequest>,
                        token: PermissionToken
                    ) {
                        // Lets the system permission dialog continue without showing a custom
                        // rationale first.
                        token.continuePermissionRequest()
                    }
                }).onSameThread()
                .check()
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Check if the WRITE_EXTERNAL_STORAGE permission has been granted
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                downloadAudio()
            } else {
                managePermissions.checkPermissions()
            }
        } else { downloadAudio() }
    }

    /**
     * Only this screen's request code is handled. A grant starts the download, and a denial does
     * nothing.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            PermissionsRequestCode -> {
                val isPermissionsGranted =
                    managePermissions.processPermissionsResult(requestCode, permissions, grantResults)
                if (isPermissionsGranted) {
                    downloadAudio()
                }
                return
            }
        }
    }

    /**
     * A "package" URI for this app's package opens its own details page in Settings.
     */
    private fun openSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri: Uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        startActivityForResult(intent, 101)
    }

    /**
     * Writes the file into the app's data directory under filename, which matches audioFilePath +
     * fileName in downloadFileModel. While the job runs, the ring replaces the header icon.
     */
    private fun downloadAudio() {
        val dirPath = applicationInfo.dataDir

        findViewById<CircleProgressView>(R.id.circleProgressNormal).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.ivHeaderRight).visibility = View.GONE

        downloadId = PRDownloader.download(audioPath, dirPath, filename)
            .build()
            .setOnStartOrResumeListener(object : OnStartOrResumeListener {
                override fun onStartOrResume() {
                }
            })
            .setOnPauseListener(object : OnPauseListener {
                override fun onPause() {
                }
            })
            .setOnCancelListener(object : OnCancelListener {
                // Cancellation clears the id kept in prefs but keeps the local downloadId, so
                // later status checks still query the cancelled job.
                override fun onCancel() {
                    MyApplication.prefs!!.downloadId = 0
                }
            })
            .setOnProgressListener(object : OnProgressListener {
                override fun onProgress(progress: Progress) {
                    // Skips updates while the total size is unknown or zero, which also avoids
                    // dividing by zero. 2500000 of 5000000 bytes gives 50.
                    if (progress.totalBytes <= 0) return
                    val progressPercent = (progress.currentBytes * 100) / progress.totalBytes
                    findViewById<CircleProgressView>(R.id.circleProgressNormal).setProgress(progressPercent.toInt())

                }
            })
            .start(object : OnDownloadListener {
                // A failure resets the ring, shows the download icon again and clears the id kept
                // in prefs.
                override fun onError(error: com.downloader.Error) {
                    Log.e("@@@", "${error}@@@")
                    findViewById<CircleProgressView>(R.id.circleProgressNormal).setProgress(0)
                    findViewById<CircleProgressView>(R.id.circleProgressNormal).visibility = View.GONE
                    findViewById<ImageView>(R.id.ivHeaderRight).visibility = View.VISIBLE
                    MyApplication.prefs!!.downloadId = 0
                }
                override fun onDownloadComplete() {
                    findViewById<CircleProgressView>(R.id.circleProgressNormal).visibility = View.GONE
                    findViewById<CircleProgressView>(R.id.circleProgressNormalDark).visibility = View.GONE

                    findViewById<CircleProgressView>(R.id.circleProgressNormal).setProgress(0)
                    findViewById<CircleProgressView>(R.id.circleProgressNormalDark).setProgress(0)
                    findViewById<ImageView>(R.id.ivHeaderRight).visibility = View.VISIBLE

                    findViewById<ImageView>(R.id.ivHeaderRight).setImageResource(R.drawable.ic_download_done_white)

                    MyApplication.prefs!!.is_sound_data_change = true
                    // Stores the record built by checkFileInDB and then reloads it by filename, so
                    // downloadFileModelOld holds the row as stored. From then on, the header icon
                    // offers deletion.
                    db.downloadDao().insertDownloadFile(downloadFileModel)
                    filename = audioPath!!.substring(audioPath!!.lastIndexOf('/') + 1)
                    if (filename != null)
                    downloadFileModelOld = db.downloadDao().loadDownloadFile(filename!!)
                    MyApplication.prefs!!.downloadId = 0
                }
            })
        // The stored id stays set until the download is cancelled, fails or completes, and each
        // path resets it to 0.
        MyApplication.prefs!!.downloadId = downloadId
    }

    companion object {
        /**
         * Tag used by the player error log.
         */
        private const val TAG = "DAMIT"
    }

}
