/*
 * Plays one audio track taken from a sound, sleep or story model in the intent, with an optional
 * looping background sound under it. It also lets the user download the track for offline play or
 * delete that download. onCreate reads the model, fills the screen and looks up a stored download
 * row by file name. It then calls mediaConfig, which uses either the local file or the remote path
 * as the data source and starts playback once the player is prepared. A repeating runnable keeps
 * the track bar and time label in step with the main player, while click handlers seek, pause,
 * download and manage the background sound, whose list arrives from the server and is shown
 * through the nested adapter.
 */
package com.daltetia.greece.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.downloader.OnDownloadListener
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
import com.daltetia.greece.interfaces.ApiUtils
import com.daltetia.greece.interfaces.MindFulNessAPI
import com.daltetia.greece.model.DownloadFileModel
import com.daltetia.greece.model.Sleep
import com.daltetia.greece.model.SleepModel
import com.daltetia.greece.model.SoundModel
import com.daltetia.greece.model.StoryModel
import com.daltetia.greece.utils.AppDatabase
import com.daltetia.greece.utils.CircleProgressView
import com.daltetia.greece.utils.ManagePermissions

import java.io.File
import java.util.concurrent.TimeUnit

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Serves as the click listener for the transport and header buttons, the change listener for the
 * track seek bar and the buffering listener of the main player, so all of those callbacks below
 * belong to this one screen.
 */
class PlaySleepActivity : AppCompatActivity(), View.OnClickListener, SeekBar.OnSeekBarChangeListener,
    MediaPlayer.OnBufferingUpdateListener {

	/**
	 * Looping player for the chosen background sound. It starts empty in onCreate and is swapped
	 * for a new player each time a sound is confirmed, with the old one released only after the
	 * new one exists.
	 */
	private lateinit var bacgroundmediaPlayer: MediaPlayer
	/**
	 * Filled from preferences in onCreate under a non-null assertion, so the screen needs a stored
	 * customer id at startup; it is sent with the sound list request.
	 */
	private var customerId = ""
	private val BASE_URL = "http://backend.example/api/"
	private var authToken: String? = ""
	/**
	 * Background sounds returned by getSleepDetail. The list is empty until that response arrives,
	 * and while it is empty the confirm handler does nothing.
	 */
	private lateinit var soundArrayList: ArrayList<SoundModel>
	/**
	 * Remote location of the main track; its last path segment becomes the file name used for the
	 * download and the stored row.
	 */
	private var audioPath: String? = null
	/**
	 * Id returned by the downloader. 0 means no download was started on this screen, and every
	 * cancel or restart check tests against 0 before it asks the downloader for a status.
	 */
	private var downloadId: Int = 0
	/**
	 * Request code passed to the permission helper and matched again in
	 * onRequestPermissionsResult.
	 */
	private val permissionsRequestCode = 123
	private var title: String? = null
	private var subTitle: String? = ""
	private lateinit var headerSubTitle: String
	private var imageUrl: String? = null
	private var filename: String? = null
	/**
	 * Stored with the download row to record which of the three models the track came from:
	 * "soundModel", "sleepModel" or "storyModel".
	 */
	private lateinit var modelName: String
	private var fileId: Int? = null
	private var sleepModel: SleepModel? = null
	private var soundModel: SoundModel? = null
	private var storyModel: StoryModel? = null
	/**
	 * Minutes chosen in the time dialog; it starts at 10 to match the label set in onCreate.
	 */
	private var selectedMin = 10
	/**
	 * Volume applied to the background player when a sound is confirmed. The volume bar moves it
	 * in steps of 0.02 from 0 to 0.2, and the default of 0.1 equals the fifth step.
	 */
	private var bgvolume = 0.1f

	private lateinit var managePermissions: ManagePermissions
	/**
	 * Track length in milliseconds, read once the main player is prepared and used as the track
	 * bar maximum.
	 */
	private var mediaFileLengthInMilliseconds: Long = 0
	private lateinit var db: AppDatabase
	/**
	 * Row describing this track, built in onCreate only when audioPath is non-null and inserted
	 * into the database when a download completes.
	 */
	private lateinit var downloadFileModel: DownloadFileModel
	/**
	 * Row already stored for this file name, or null. When it is set, the track plays from local
	 * storage and the header button offers deletion instead of a download.
	 */
	private var downloadFileModelOld: DownloadFileModel? = null

	/**
	 * Main-looper handler used only to hide the download note after a delay.
	 */
	private var handler: Handler = Handler(Looper.getMainLooper())

	/**
	 * Order matters here. The font scale is capped before the layout is inflated, and the sound
	 * list request goes out early so it can finish while the screen is set up. Both players exist
	 * before any click handler or mediaConfig can touch them. The intent must carry extras, and
	 * when neither the soundModel nor the sleepModel key is present, the storyModel extra is
	 * required.
	 */
	@SuppressLint("SetTextI18n")
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// adjustFontScale runs before setContentView so the views are inflated with the capped
		// scale.
		adjustFontScale(resources.configuration)
		setContentView(R.layout.activity_play_sleep)
		customerId = MyApplication.prefs!!.customerId!!
		soundArrayList = ArrayList()
		authToken = MyApplication.prefs!!.authToken
		// The request is asynchronous, so soundArrayList stays empty until its callback replaces
		// it; nothing below waits for it.
		getSleepDetail()
		// Storage permission, asked through the helper built below only on API 23 to 32.
		val permission = listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
		db = AppDatabase.getDatabase(this)
		val typeBold = Typeface.createFromAsset(assets, "OpenSans-Bold.ttf")
		val typeface = Typeface.createFromAsset(assets, "OpenSans-Regular.ttf")
		val typeFaceLight = Typeface.createFromAsset(assets, "OpenSans-Light.ttf")
		// Only one model is kept, and the first matching key wins in the order soundModel,
		// sleepModel, storyModel. The background music row is shown for sound and story tracks and
		// hidden for sleep tracks.
		if (intent.extras!!.containsKey("soundModel")) {
			soundModel = intent.extras!!.getSerializable("soundModel") as SoundModel

			findViewById<RelativeLayout>(R.id.lay_bg_music).visibility = View.VISIBLE
		} else if (intent.extras!!.containsKey("sleepModel")) {
			sleepModel = intent.extras!!.getSerializable("sleepModel") as SleepModel

			findViewById<RelativeLayout>(R.id.lay_bg_music).visibility = View.GONE
		} else {
			storyModel = intent.extras!!.getSerializable("storyModel") as StoryModel

			findViewById<RelativeLayout>(R.id.lay_bg_music).visibility = View.VISIBLE

			// The note appears only while this preference is still true, because showDowenlodeNote
			// sets it false. The posted runnable fades the note out 8000 ms later.
			if (MyApplication.prefs!!.is_sleep_downloaded_popup) {
				showDowenlodeNote()
				val hideinfo = Runnable { hideDowenlodeNote() }
				handler.postDelayed(hideinfo, 8000)
			}
		}
		seekBarVolume = findViewById(R.id.seek_volime)
		// Main player; its buffering updates come back to onBufferingUpdate, which draws the
		// secondary progress.
		mediaPlayer = MediaPlayer()
		mediaPlayer!!.setOnBufferingUpdateListener(this)
		bacgroundmediaPlayer = MediaPlayer()

		// Copies the chosen model's fields into shared state. The header subtitle goes through
		// toString, so a null subtitle becomes the text null.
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

		findViewById<TextView>(R.id.tvHeader).typeface = typeBold
		findViewById<TextView>(R.id.tvPlayTitle).typeface = typeface
		findViewById<TextView>(R.id.tvLoading).typeface = typeface
		findViewById<TextView>(R.id.tvTime).typeface = typeFaceLight
		findViewById<TextView>(R.id.tvTotalTime).typeface = typeFaceLight
		findViewById<TextView>(R.id.tvMinutes).typeface = typeFaceLight
		findViewById<TextView>(R.id.tvDuration).typeface = typeFaceLight
		findViewById<TextView>(R.id.tvPlaySubTitle).typeface = typeface

		// The timer row and divider lines start hidden. The minutes label and total time show the
		// 10 minute default until the player reports the real length.
		findViewById<LinearLayout>(R.id.llTimerView).visibility = View.GONE
		findViewById<View>(R.id.viewUpperLine).visibility = View.GONE
		findViewById<View>(R.id.viewBottomLine).visibility = View.GONE
		findViewById<TextView>(R.id.tvHeader).setTextColor(ContextCompat.getColor(this, R.color.color_white))
		findViewById<TextView>(R.id.tvHeader).text = getText(R.string.str_sleep)
		findViewById<TextView>(R.id.tvPlayTitle).text = title
		findViewById<TextView>(R.id.tvPlaySubTitle).text = headerSubTitle
		findViewById<TextView>(R.id.tvMinutes).text = "10" + getString(R.string.str_time)
		findViewById<TextView>(R.id.tvTotalTime).text = "0:00"
		// Opens the background sound panel only when there is a network connection, since the
		// sound files are loaded from their remote paths.
		findViewById<ImageView>(R.id.ivBavgroundGray).setOnClickListener {
			if (checkInternetConnection()) {
				findViewById<ImageView>(R.id.ivBavgroundGray).visibility = View.GONE
				findViewById<ProgressBar>(R.id.progressBgmusicp).visibility = View.GONE
				findViewById<ImageView>(R.id.ivBavgroundRed).visibility = View.VISIBLE
				findViewById<RelativeLayout>(R.id.lay_bacground_musicp).visibility = View.VISIBLE
				findViewById<RelativeLayout>(R.id.lay_bacground_musicp).startAnimation(
					AnimationUtils.loadAnimation(this, R.anim.fade_in)
				)
			} else {
				Toast.makeText(this, getString(R.string.str_check_internet_connection), Toast.LENGTH_SHORT).show()
			}
		}
		// Closes the background panel and stops any sound that is playing. In both branches the
		// gray button comes back so the panel can be reopened.
		findViewById<ImageView>(R.id.ivBavgroundRed).setOnClickListener {
			try {
				if (bacgroundmediaPlayer.isPlaying) {
					bacgroundmediaPlayer.stop()
					findViewById<ImageView>(R.id.ivBavgroundGray).visibility = View.VISIBLE
					findViewById<ImageView>(R.id.ivBavgroundRed).visibility = View.GONE
					findViewById<RelativeLayout>(R.id.lay_bacground_musicp).visibility = View.GONE
				} else {
					findViewById<ImageView>(R.id.ivBavgroundGray).visibility = View.VISIBLE
					findViewById<ImageView>(R.id.ivBavgroundRed).visibility = View.GONE
					findViewById<RelativeLayout>(R.id.lay_bacground_musicp).visibility = View.GONE
					findViewById<RelativeLayout>(R.id.lay_bacground_musicp).startAnimation(
						AnimationUtils.loadAnimation(this, R.anim.fade_out)
					)
				}
			} catch (e: Exception) {
				e.printStackTrace()
			}
		}
		// Both the arrow and the sound name open the picker with the current list, which stays
		// empty until getSleepDetail has answered.
		findViewById<ImageView>(R.id.iv_dowenp).setOnClickListener { DilogSound(soundArrayList) }
		findViewById<TextView>(R.id.tv_soundname).setOnClickListener { DilogSound(soundArrayList) }
		// Tapping the picker overlay itself dismisses it.
		findViewById<RelativeLayout>(R.id.lay_sound_selection).setOnClickListener {
			findViewById<RelativeLayout>(R.id.lay_sound_selection).visibility = View.GONE
		}
		// Confirms the picked sound. After a 100 ms delay it builds a new looping player from the
		// entry at selectedbgSound, starts it at bgvolume and fades the panel out; any exception
		// is printed.
		findViewById<TextView>(R.id.tv_ok).setOnClickListener {
			try {
				runOnUiThread {
					if (soundArrayList.size > 0) {
						findViewById<ProgressBar>(R.id.progressBgmusicp).visibility = View.VISIBLE
						Handler(Looper.getMainLooper()).postDelayed({
							runOnUiThread {
								try {
									val myUri = Uri.parse(soundArrayList[selectedbgSound].audioFile)
									if (bacgroundmediaPlayer.isPlaying) {
										bacgroundmediaPlayer.stop()
									}
									// The old player is kept until the new one has been created,
									// and it is released after the swap.
									val previousPlayer = bacgroundmediaPlayer
									bacgroundmediaPlayer = MediaPlayer.create(this, myUri)
									previousPlayer.release()
									bacgroundmediaPlayer.isLooping = true
									bacgroundmediaPlayer.start()
									// The background volume is applied only here, so moving the
									// volume bar takes effect the next time a sound is confirmed.
									bacgroundmediaPlayer.setVolume(bgvolume, bgvolume)
									findViewById<RelativeLayout>(R.id.lay_bacground_musicp).visibility = View.GONE
									findViewById<RelativeLayout>(R.id.lay_bacground_musicp).startAnimation(
										AnimationUtils.loadAnimation(this, R.anim.fade_out)
									)
								} catch (e: Exception) {
									e.printStackTrace()
								}
							}
						}, 100)
					}
				}
			} catch (e: Exception) {
				e.printStackTrace()
			}
		}

		// Maps the bar position onto ten indicator bars and a background volume between 0 and 0.2.
		seekBarVolume.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
			override fun onProgressChanged(seek: SeekBar, progress: Int, fromUser: Boolean) {
				Log.d("volumeprogress", progress.toString())
				val max = 1f
				val minVolume = 0f
				val numberOfSteps = 100
				// logarithmic scale of the remaining steps, base numberOfSteps
				val log1 = (Math.log((numberOfSteps - progress).toDouble()) / Math.log(numberOfSteps.toDouble())).toFloat()
				try {
					Log.d("onProgrvolume", (max - log1).toString())
				} catch (e: Exception) {
					e.printStackTrace()
				}
				// Progress 0 gives 1 - 1 = 0, the all-gray case with volume 0. Progress 1 gives
				// about 0.0022 and progress 3 about 0.0066, both in the first band. Progress 4
				// gives about 0.0089, which is the second band. Progress 50 gives about 0.15,
				// already above 0.07, so from there on every bar is black. Progress 100 makes the
				// logarithm negative infinity, so volume becomes positive infinity and also
				// reaches the top branch.
				val volume = max - log1
				// Bands are 0.007 wide and are tested in order with inclusive upper bounds. Band n
				// turns the first n bars black and sets bgvolume to n times 0.02, so the first
				// band gives 0.02 and the tenth gives 0.2. A value of exactly 0.07 falls in the
				// tenth band, which gives the same result as the final branch.
				if (volume > minVolume && volume <= .007) {
					findViewById<View>(R.id.v_one).setBackgroundColor(resources.getColor(R.color.color_black))
					findViewById<View>(R.id.v_two).setBackgroundColor(resources.getColor(R.color.gray))
					findViewById<View>(R.id.v_three).setBackgroundColor(resources.getColor(R.color.gray))
					findViewById<View>(R.id.v_four).setBackgroundColor(resources.getColor(R.color.gray))
					findViewById<View>(R.id.v_five).setBackgroundColor(resources.getColor(R.color.gray))
					findViewById<View>(R.id.v_six).setBackgroundColor(resources.getColor(R.color.gray))
					findViewById<View>(R.id.v_seven).setBackgroundColor(resources.getColor(R.color.gray))
					findViewById<View>(R.id.v_eight).setBackgroundColor(resources.getColor(R.color.gray))
					findViewById<View>(R.id.v_nine).setBackgroundColor(resources.getColor(R.color.gray))
					findViewById<View>(R.id.v_ten).setBackgroundColor(resources.getColor(R.color.gray))
					bgvolume = 0.02f
				} else if (volume > .007 && volume <= .014) {
					findViewById<View>(R.id.v_one).setBackgroundColor(resources.getColor(R.color.color_black))
					findViewById<View>(R.id.v_two).setBackgroundColor(resources.getColor(R.color.color_black))
					findViewById<View>(R.id.v_three).setBackgroundColor(resources.getColor(R.color.gray))
					findViewById<View>(R.id.v_four).setBackgroundColor(resources.getColor(R.color.gray))
					findViewById<View>(R.id.v_five).setBackgroundColor(resources.getColor(R.color.gray))
					findViewById<View>(R.id.v_six).setBackgroundColor(resources.getColor(R.color.gray))
					findViewById<View>(R.id.v_seven).setBackgroundColor(resources.getColor(R.color.gray))
					findViewById<View>(R.id.v_eight).setBackgroundColor(resources.getColor(R.color.gray))
					findViewById<View>(R.id.v_nine).setBackgroundColor(resources.getColor(R.color.gray))
					findViewById<View>(R.id.v_ten).setBackgroundColor(resources.getColor(R.color.gray))
					bgvolume = 0.04f
				} else if (volume > .014 && volume <= .021) {
					findViewById<View>(R.id.v_one).setBackgroundColor(resources.getColor(R.color.color_black))
					findViewById<View>(R.id.v_two).setBackgroundColor(resources.getColor(R.color.color_black))
					findViewById<View>(R.id.v_three).setBackgroundColor(resources.getColor(R.color.color_black))
					findViewById<View>(R.id.v_four).setBackgroundColor(resources.getColor(R.color.gray))
					findViewById<View>(R.id.v_five).setBackgroundColor(resources.getColor(R.color.gray))
					findViewById<View>(R.id.v_six).setBackgroundColor(resources.getColor(R.color.gray))
					findViewById<View>(R.id.v_seven).setBackgroundColor(resources.getColor(R.color.gray))
					findViewById<View>(R.id.v_eight).setBackgroundColor(resources.getColor(R.color.gray))
					findViewById<View>(R.id.v_nine).setBackgroundColor(resources.getColor(R.color.gray))
					findViewById<View>(R.id.v_ten).setBackgroundColor(resources.getColor(R.color.gray))
					bgvolume = 0.06f
				} else if (volume > .021 && volume <= .028) {
					findViewById<View>(R.id.v_one).setBackgroundColor(resources.getColor(R.color.color_black))
					findViewById<View>(R.id.v_two).setBackgroundColor(resources.getColor(R.color.color_black))
					findViewById<View>(R.id.v_three).setBackgroundColor(resources.getColor(R.color.color_black))
					findViewById<View>(R.id.v_four).setBackgroundColor(resources.getColor(R.color.color_black))
					findViewById<View>(R.id.v_five).setBackgroundColor(resources.getColor(R.color.gray))
					findViewById<View>(R.id.v_six).setBackgroundColor(resources.getColor(R.color.gray))
					findViewById<View>(R.id.v_seven).setBackgroundColor(resources.getColor(R.color.gray))
					findViewById<View>(R.id.v_eight).setBackgroundColor(resources.getColor(R.color.gray))
					findViewById<View>(R.id.v_nine).setBackgroundColor(resources.getColor(R.color.gray))
					findViewById<View>(R.id.v_ten).setBackgroundColor(resources.getColor(R.color.gray))
					bgvolume = 0.08f
				} else if (volume > .028 && volume <= .035) {
					findViewById<View>(R.id.v_one).setBackgroundColor(resources.getColor(R.color.color_black))
					findViewById<View>(R.id.v_two).setBackgroundColor(resources.getColor(R.color.color_black))
					findViewById<View>(R.id.v_three).setBackgroundColor(resources.getColor(R.color.color_black))
					findViewById<View>(R.id.v_four).setBackgroundColor(resources.getColor(R.color.color_black))
					findViewById<View>(R.id.v_five).setBackgroundColor(resources.getColor(R.color.color_black))
					findViewById<View>(R.id.v_six).setBackgroundColor(resources.getColor(R.color.gray))
					findViewById<View>(R.id.v_seven).setBackgroundColor(resources.getColor(R.color.gray))
					findViewById<View>(R.id.v_eight).setBackgroundColor(resources.getColor(R.color.gray))
					findViewById<View>(R.id.v_nine).setBackgroundColor(resources.getColor(R.color.gray))
					findViewById<View>(R.id.v_ten).setBackgroundColor(resources.getColor(R.color.gray))
					bgvolume = .1f
				} else if (volume > .035 && volume <= .042) {
					findViewById<View>(R.id.v_one).setBackgroundColor(resources.getColor(R.color.color_black))
					findViewById<View>(R.id.v_two).setBackgroundColor(resources.getColor(R.color.color_black))
					findViewById<View>(R.id.v_three).setBackgroundColor(resources.getColor(R.color.color_black))
					findViewById<View>(R.id.v_four).setBackgroundColor(resources.getColor(R.color.color_black))
					findViewById<View>(R.id.v_five).setBackgroundColor(resources.getColor(R.color.color_black))
					findViewById<View>(R.id.v_six).setBackgroundColor(resources.getColor(R.color.color_black))
					findViewById<View>(R.id.v_seven).setBackgroundColor(resources.getColor(R.color.gray))
					findViewById<View>(R.id.v_eight).setBackgroundColor(resources.getColor(R.color.gray))
					findViewById<View>(R.id.v_nine).setBackgroundColor(resources.getColor(R.color.gray))
					findViewById<View>(R.id.v_ten).setBackgroundColor(resources.getColor(R.color.gray))
					bgvolume = .12f
				} else if (volume > .042 && volume <= .049) {
					findViewById<View>(R.id.v_one).setBackgroundColor(resources.getColor(R.color.color_black))
					findViewById<View>(R.id.v_two).setBackgroundColor(resources.getColor(R.color.color_black))
					findViewById<View>(R.id.v_three).setBackgroundColor(resources.getColor(R.color.color_black))
					findViewById<View>(R.id.v_four).setBackgroundColor(resources.getColor(R.color.color_black))
					findViewById<View>(R.id.v_five).setBackgroundColor(resources.getColor(R.color.color_black))
					findViewById<View>(R.id.v_six).setBackgroundColor(resources.getColor(R.color.color_black))
					findViewById<View>(R.id.v_seven).setBackgroundColor(resources.getColor(R.color.color_black))
					findViewById<View>(R.id.v_eight).setBackgroundColor(resources.getColor(R.color.gray))
					findViewById<View>(R.id.v_nine).setBackgroundColor(resources.getColor(R.color.gray))
					findViewById<View>(R.id.v_ten).setBackgroundColor(resources.getColor(R.color.gray))
					bgvolume = .14f
				} else if (volume > .049 && volume <= .056) {
					findViewById<View>(R.id.v_one).setBackgroundColor(resources.getColor(R.color.color_black))
					findViewById<View>(R.id.v_two).setBackgroundColor(resources.getColor(R.color.color_black))
					findViewById<View>(R.id.v_three).setBackgroundColor(resources.getColor(R.color.color_black))
					findViewById<View>(R.id.v_four).setBackgroundColor(resources.getColor(R.color.color_black))
					findViewById<View>(R.id.v_five).setBackgroundColor(resources.getColor(R.color.color_black))
					findViewById<View>(R.id.v_six).setBackgroundColor(resources.getColor(R.color.color_black))
					findViewById<View>(R.id.v_seven).setBackgroundColor(resources.getColor(R.color.color_black))
					findViewById<View>(R.id.v_eight).setBackgroundColor(resources.getColor(R.color.color_black))
					findViewById<View>(R.id.v_nine).setBackgroundColor(resources.getColor(R.color.gray))
					findViewById<View>(R.id.v_ten).setBackgroundColor(resources.getColor(R.color.gray))
					bgvolume = .16f
				} else if (volume > .056 && volume <= .063) {
					findViewById<View>(R.id.v_one).setBackgroundColor(resources.getColor(R.color.color_black))
					findViewById<View>(R.id.v_two).setBackgroundColor(resources.getColor(R.color.color_black))
					findViewById<View>(R.id.v_three).setBackgroundColor(resources.getColor(R.color.color_black))
					findViewById<View>(R.id.v_four).setBackgroundColor(resources.getColor(R.color.color_black))
					findViewById<View>(R.id.v_five).setBackgroundColor(resources.getColor(R.color.color_black))
					findViewById<View>(R.id.v_six).setBackgroundColor(resources.getColor(R.color.color_black))
					findViewById<View>(R.id.v_seven).setBackgroundColor(resources.getColor(R.color.color_black))
					findViewById<View>(R.id.v_eight).setBackgroundColor(resources.getColor(R.color.color_black))
					findViewById<View>(R.id.v_nine).setBackgroundColor(resources.getColor(R.color.color_black))
					findViewById<View>(R.id.v_ten).setBackgroundColor(resources.getColor(R.color.gray))
					bgvolume = .18f
				} else if (volume > .063 && volume <= .07) {
					findViewById<View>(R.id.v_one).setBackgroundColor(resources.getColor(R.color.color_black))
					findViewById<View>(R.id.v_two).setBackgroundColor(resources.getColor(R.color.color_black))
					findViewById<View>(R.id.v_three).setBackgroundColor(resources.getColor(R.color.color_black))
					findViewById<View>(R.id.v_four).setBackgroundColor(resources.getColor(R.color.color_black))
					findViewById<View>(R.id.v_five).setBackgroundColor(resources.getColor(R.color.color_black))
					findViewById<View>(R.id.v_six).setBackgroundColor(resources.getColor(R.color.color_black))
					findViewById<View>(R.id.v_seven).setBackgroundColor(resources.getColor(R.color.color_black))
					findViewById<View>(R.id.v_eight).setBackgroundColor(resources.getColor(R.color.color_black))
					findViewById<View>(R.id.v_nine).setBackgroundColor(resources.getColor(R.color.color_black))
					findViewById<View>(R.id.v_ten).setBackgroundColor(resources.getColor(R.color.color_black))
					bgvolume = .2f
				} else if (volume <= minVolume) {
					findViewById<View>(R.id.v_one).setBackgroundColor(resources.getColor(R.color.gray))
					findViewById<View>(R.id.v_two).setBackgroundColor(resources.getColor(R.color.gray))
					findViewById<View>(R.id.v_three).setBackgroundColor(resources.getColor(R.color.gray))
					findViewById<View>(R.id.v_four).setBackgroundColor(resources.getColor(R.color.gray))
					findViewById<View>(R.id.v_five).setBackgroundColor(resources.getColor(R.color.gray))
					findViewById<View>(R.id.v_six).setBackgroundColor(resources.getColor(R.color.gray))
					findViewById<View>(R.id.v_seven).setBackgroundColor(resources.getColor(R.color.gray))
					findViewById<View>(R.id.v_eight).setBackgroundColor(resources.getColor(R.color.gray))
					findViewById<View>(R.id.v_nine).setBackgroundColor(resources.getColor(R.color.gray))
					findViewById<View>(R.id.v_ten).setBackgroundColor(resources.getColor(R.color.gray))
					bgvolume = 0f
				} else if (volume >= .070) {
					findViewById<View>(R.id.v_one).setBackgroundColor(resources.getColor(R.color.color_black))
					findViewById<View>(R.id.v_two).setBackgroundColor(resources.getColor(R.color.color_black))
					findViewById<View>(R.id.v_three).setBackgroundColor(resources.getColor(R.color.color_black))
					findViewById<View>(R.id.v_four).setBackgroundColor(resources.getColor(R.color.color_black))
					findViewById<View>(R.id.v_five).setBackgroundColor(resources.getColor(R.color.color_black))
					findViewById<View>(R.id.v_six).setBackgroundColor(resources.getColor(R.color.color_black))
					findViewById<View>(R.id.v_seven).setBackgroundColor(resources.getColor(R.color.color_black))
					findViewById<View>(R.id.v_eight).setBackgroundColor(resources.getColor(R.color.color_black))
					findViewById<View>(R.id.v_nine).setBackgroundColor(resources.getColor(R.color.color_black))
					findViewById<View>(R.id.v_ten).setBackgroundColor(resources.getColor(R.color.color_black))
					bgvolume = .2f
				}
			}

			override fun onStartTrackingTouch(seek: SeekBar) {
				Log.d("onStartTrackingTouch", seek.progress.toString())
			}

			override fun onStopTrackingTouch(seek: SeekBar) {
				Log.d("onStopTrackingTouch", seek.progress.toString())
			}
		})

		// Loads the cover image with a solid placeholder color and a cross-fade.
		// DiskCacheStrategy.ALL keeps both the original data and the decoded result on disk.
		Glide.with(this).load(imageUrl).placeholder(
			ColorDrawable(
				ContextCompat.getColor(this, R.color.ic_blue_gray_500)
			)
		).transition(DrawableTransitionOptions.withCrossFade()).diskCacheStrategy(
			DiskCacheStrategy.ALL
		).into(findViewById<ImageView>(R.id.ivPlayBackground))
		findViewById<ImageView>(R.id.ivHeaderRight).setImageResource(R.drawable.ic_download_light)
		findViewById<ImageView>(R.id.ivHeaderRight).requestLayout()
		findViewById<ImageView>(R.id.ivHeaderLeft).setImageResource(R.drawable.ic_close_light)
		findViewById<ImageView>(R.id.ivHeaderLeft).requestLayout()

		// mutate gives this seek bar its own copy of the progress drawable, so the white tint does
		// not spread to other views that share the same drawable state.
		val mProgressDrawable = findViewById<SeekBar>(R.id.sbTrack).progressDrawable.mutate()
		mProgressDrawable.setColorFilter(
			Color.WHITE, PorterDuff.Mode.SRC_IN
		)
		findViewById<SeekBar>(R.id.sbTrack).progressDrawable = mProgressDrawable
		findViewById<SeekBar>(R.id.sbTrack).thumb.setColorFilter(
			ContextCompat.getColor(
				this, R.color.color_icon_light
			), PorterDuff.Mode.SRC_IN
		)

		// User drags on the track bar reach onProgressChanged below.
		findViewById<SeekBar>(R.id.sbTrack).setOnSeekBarChangeListener(this)

		findViewById<ProgressBar>(R.id.progressBar).indeterminateDrawable.setColorFilter(
			ContextCompat.getColor(
				this, R.color.color_white
			), PorterDuff.Mode.SRC_IN
		)


		// These clicks go to onClick. The transport buttons stay unclickable until the player is
		// prepared.
		findViewById<ImageView>(R.id.ivBackword).setOnClickListener(this)
		findViewById<ImageView>(R.id.ivForward).setOnClickListener(this)
		findViewById<ImageView>(R.id.ivPlay).setOnClickListener(this)
		findViewById<CircleProgressView>(R.id.circleProgressNormal).setOnClickListener(this)
		findViewById<ImageView>(R.id.ivHeaderRight).setOnClickListener(this)
		findViewById<ImageView>(R.id.ivHeaderLeft).setOnClickListener(this)


		// Opens the time dialog unless the activity is already finishing.
		findViewById<TextView>(R.id.tvMinutes).setOnClickListener {
			if (!isFinishing) {
				openListViewDialog()
			}
		}

		// These become clickable in the prepared listener of mediaConfig.
		findViewById<ImageView>(R.id.ivPlay).isClickable = false
		findViewById<ImageView>(R.id.ivForward).isClickable = false
		findViewById<ImageView>(R.id.ivBackword).isClickable = false

		// Takes the file name from the last path segment: a path ending in "/audio/track.mp3"
		// gives "track.mp3". A path with no slash is used whole, because lastIndexOf returns -1
		// and the substring then starts at 0. The stored directory is the app data directory plus
		// a slash, so directory plus file name is the same path downloadAudio writes to.
		if (audioPath != null) {
			filename = audioPath!!.substring(audioPath!!.lastIndexOf('/') + 1)
			downloadFileModel = DownloadFileModel()
			downloadFileModel.fileId = fileId
			downloadFileModel.fileName = filename!!
			downloadFileModel.fileType = "audio"
			downloadFileModel.title = title
			downloadFileModel.subTitle = subTitle
			downloadFileModel.imageFile = imageUrl.toString()
			downloadFileModel.modelName = modelName
			downloadFileModel.audioFilePath =
				applicationInfo.dataDir + "/"
		}
		// The helper is used only on API 23 to 32, where storage permission is requested through
		// it.
		managePermissions = ManagePermissions(this, permission, permissionsRequestCode)

		// A row found under this file name marks the track as already downloaded and switches the
		// header icon to the done state.
		if (filename != null) {
			downloadFileModelOld = db.downloadDao().loadDownloadFile(filename!!)
		}
		if (downloadFileModelOld != null) {
			findViewById<ImageView>(R.id.ivHeaderRight).visibility = View.VISIBLE
			findViewById<ImageView>(R.id.ivHeaderRight).setImageResource(R.drawable.ic_download_done_white)
		}
		// Playback starts when online, or when offline with a downloaded copy. Offline without a
		// copy, only a message is shown and the player stays idle.
		if (checkInternetConnection()) {
			mediaConfig()
		} else {
			if (downloadFileModelOld == null) {
				Toast.makeText(this, getString(R.string.str_check_internet_connection), Toast.LENGTH_SHORT).show()
			} else {
				mediaConfig()
			}
		}
	}

	/**
	 * Caps the user's font scale at 1.0 for this activity. It lowers the configuration's scale,
	 * sets scaledDensity to 1.0 times density and updates the base resources with both. A scale of
	 * 1.0 or less is left as it is.
	 */
	private fun adjustFontScale(configuration: Configuration) {

		if (configuration.fontScale > 1.0) {

			configuration.fontScale = 1.0f
			val metrics: DisplayMetrics = resources.displayMetrics
			val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
			wm.defaultDisplay.getMetrics(metrics)
			metrics.scaledDensity = configuration.fontScale * metrics.density
			baseContext.resources.updateConfiguration(configuration, metrics)
		}
	}

	/**
	 * Seeks only on user drags while the track is playing. A drag while paused moves the bar but
	 * not the player. The update runnable's own progress changes are ignored through fromUser.
	 */
	override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
		try {
			if (mediaPlayer != null && fromUser) {
				if (mediaPlayer!!.isPlaying) {
					mediaPlayer!!.seekTo(progress)
				}
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	override fun onStartTrackingTouch(seekBar: SeekBar) {}

	override fun onStopTrackingTouch(seekBar: SeekBar) {}

	/**
	 * seekPer is the track length in milliseconds divided by 100, so percent times seekPer
	 * converts the buffered share to the bar's millisecond scale. For a 200000 ms track seekPer is
	 * 2000, and 50 percent buffered draws to 100000, half the bar. Before preparation seekPer is
	 * 0, so nothing is drawn.
	 */
	override fun onBufferingUpdate(mp: MediaPlayer, percent: Int) {
		findViewById<SeekBar>(R.id.sbTrack).secondaryProgress = percent * seekPer
		Log.e("@@@", percent.toString() + " * " + seekPer)
	}

	/**
	 * Returns true only when there is an active network and it reports itself connected; it uses
	 * the older NetworkInfo API.
	 */
	private fun checkInternetConnection(): Boolean {
		val conManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
		val networkInfo = conManager.activeNetworkInfo
		return networkInfo != null && networkInfo.isConnected
	}

	/*
   method to fetch sleep detail from server
   */
	private fun getSleepDetail() {
		// Asks for the full list with the key "All", the stored token and the customer id. The
		// list is replaced only when the response code is 200 and the status equals the success
		// string. The first sound's title then fills the name label, matching the default
		// selectedbgSound of 0. Network failures show a generic message, and other responses are
		// ignored.
		val mService: MindFulNessAPI = ApiUtils.getAPIService()
		mService.sleepListByKey("All", authToken!!, customerId).enqueue(object : Callback<Sleep> {
			override fun onResponse(
				call: Call<Sleep>,
				response: Response<Sleep>
			) {
				if (response.code() == 200) {
					val commonResponse: Sleep? = response.body()
					if (commonResponse!!.status == getString(R.string.str_success)) {
						// Reassigning the field means later picker openings and the confirm
						// handler work with the server list.
						soundArrayList = commonResponse.sleep!!.sound as ArrayList<SoundModel>
						if (soundArrayList.size > 0) {
							findViewById<TextView>(R.id.tv_soundname).text = soundArrayList[0].title
						}
					}
				}
			}

			override fun onFailure(call: Call<Sleep>, t: Throwable) {
				Toast.makeText(this@PlaySleepActivity, getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT)
					.show()
			}

		})
	}

	/**
	 * Shows the picker overlay with a new adapter on each opening, so the rows reflect
	 * soundArrayList at the time of the tap.
	 */
	private fun DilogSound(soundArrayList: ArrayList<SoundModel>) {
		findViewById<RecyclerView>(R.id.rv_sound).layoutManager = LinearLayoutManager(this)
		findViewById<RelativeLayout>(R.id.lay_sound_selection).visibility = View.VISIBLE
		findViewById<RecyclerView>(R.id.rv_sound).adapter = SAdapter(soundArrayList, this)
	}

	/**
	 * Leaving the foreground cancels a running download and brings back the download button. No
	 * row is stored for a cancelled download, because the row is inserted only on completion.
	 */
	override fun onStop() {
		super.onStop()
		if (downloadId != 0) {
			// The downloader status is compared by name, so only a download in the running state
			// is cancelled; any other status is left alone.
			if (PRDownloader.getStatus(downloadId).toString().equals("RUNNING", ignoreCase = true)) {
				PRDownloader.cancel(downloadId)
				findViewById<CircleProgressView>(R.id.circleProgressNormal).visibility =
					View.GONE
				findViewById<ImageView>(R.id.ivHeaderRight).visibility = View.VISIBLE
			}
		}
	}

	/*
  Method to open dropdown for selection time limit
  */
	private fun openListViewDialog() {
		// The list has one header entry followed by twelve entries from 5 to 60 minutes in steps
		// of 5.
		val builder = AlertDialog.Builder(this)
		val arrayAdapter = ArrayAdapter<String>(this, android.R.layout.select_dialog_item)
		arrayAdapter.add(getString(R.string.str_choose_time))
		for (i in 1..12) {
			arrayAdapter.add((i * 5).toString() + " " + getString(R.string.str_time))
		}

		builder.setAdapter(arrayAdapter) { dialog, which ->
			val strName = arrayAdapter.getItem(which)!!
			// Entries that contain the fixed escaped text are ignored. The loop entries start with
			// a number before the first space, so choosing the 15 entry sets selectedMin to 15 and
			// the total label to "15:00".
			if (!strName.contains("\u0394\u03b9\u03b1\u03bb\u03ad\u03be\u03c4\u03b5")) {
				val arr = strName.split(" ")
				selectedMin = arr[0].toInt()
				findViewById<TextView>(R.id.tvMinutes).text = strName
				findViewById<TextView>(R.id.tvTotalTime).text = selectedMin.toString() + ":00"
			}
		}
		// Skipped while finishing so no dialog is attached to a closing window.
		if (!isFinishing) {
			builder.show()
		}
	}

	/**
	 * Configures the main player and starts asynchronous preparation. setDataSource needs a player
	 * in the idle state, which holds for the fresh player from onCreate and for the player reset
	 * by the error listener, which calls this method again. The prepared listener starts playback,
	 * enables the transport buttons, sets the bar maximum and seekPer and starts the seek bar
	 * update loop.
	 */
	private fun mediaConfig() {
		this.runOnUiThread {
			run {
				try {
					mediaPlayer!!.isLooping = false
					findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
					findViewById<TextView>(R.id.tvLoading).visibility = View.VISIBLE
					mediaPlayer!!.setAudioStreamType(AudioManager.STREAM_MUSIC)
					mediaPlayer!!.setOnPreparedListener {
						mediaPlayer!!.start()
						findViewById<ImageView>(R.id.ivPlay).isClickable = true
						findViewById<ImageView>(R.id.ivForward).isClickable = true
						findViewById<ImageView>(R.id.ivBackword).isClickable = true
						mediaFileLengthInMilliseconds = mediaPlayer!!.duration.toLong()
						// Formats milliseconds as minutes and remaining seconds: 125000 ms gives 2
						// minutes and 125 - 120 = 5 seconds, shown as "02:05". Minutes do not wrap
						// at 60, so tracks of 100 minutes or more show three minute digits.
						val durationTime = java.lang.String.format(
							"%02d:%02d",
							TimeUnit.MILLISECONDS.toMinutes(mediaFileLengthInMilliseconds),
							TimeUnit.MILLISECONDS.toSeconds(mediaFileLengthInMilliseconds) - TimeUnit.MINUTES.toSeconds(
								TimeUnit.MILLISECONDS.toMinutes(
									mediaFileLengthInMilliseconds
								)
							)
						)
						findViewById<TextView>(R.id.tvTotalTime).text = durationTime
						findViewById<SeekBar>(R.id.sbTrack).max = mediaFileLengthInMilliseconds.toInt()

						// Integer division: a 200000 ms track gives 2000, the milliseconds per
						// buffered percent used by onBufferingUpdate.
						seekPer = mediaFileLengthInMilliseconds.toInt() / 100;

						findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
						findViewById<TextView>(R.id.tvLoading).visibility = View.GONE
						findViewById<ImageView>(R.id.ivPlay).setImageResource(R.drawable.ic_pause_white)
						// Starts the self-repeating mUpdateSeekbar right away.
						mSeekbarUpdateHandler.postDelayed(mUpdateSeekbar, 0)
					}
					// The reset player is prepared again. Returning true keeps MediaPlayer from
					// calling the completion listener on the player being prepared.
					mediaPlayer!!.setOnErrorListener { mp, what, extra ->
						Log.i(
							TAG, "mp: $mp" + "\nwhat: " + what + "\nextra: " + extra
						)
						// reset returns the player to idle so that mediaConfig can set a data
						// source again.
						mp.reset()
						mediaConfig()
						true
					}
					// A stored download row means the local file is played, even when online.
					// Otherwise the remote audioPath is streamed. When offline with no download,
					// no data source is set, so prepareAsync throws. That exception is caught
					// below, which hides the loading indicator and shows a message.
					if (downloadFileModelOld == null) {
						if (checkInternetConnection()) {
							mediaPlayer!!.setDataSource(audioPath)
						} else {
							Toast.makeText(
								this@PlaySleepActivity,
								getString(R.string.str_check_internet_connection),
								Toast.LENGTH_SHORT
							).show()
						}
					} else {
						val contentURI: Uri =
							Uri.fromFile(File(downloadFileModelOld!!.audioFilePath + downloadFileModelOld!!.fileName))
						Log.d("FILE PATH", contentURI.toString())
						mediaPlayer!!.setDataSource(this@PlaySleepActivity, contentURI)
					}
					mediaPlayer!!.prepareAsync()
					// When the track ends it is rewound to 0 and shown as paused, and any
					// background sound is stopped, so the next play tap starts from the beginning.
					mediaPlayer!!.setOnCompletionListener { mp: MediaPlayer? ->
						findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
						findViewById<TextView>(R.id.tvLoading).visibility = View.GONE
						findViewById<ImageView>(R.id.ivPlay).setImageResource(R.drawable.ic_play_arrow_light)
						mediaPlayer!!.seekTo(0)
						if (bacgroundmediaPlayer.isPlaying) {
							bacgroundmediaPlayer.stop()
						}

					}
				} catch (e: Exception) {
					e.message
					// Any failure during setup hides the loading indicator and shows a generic
					// message instead of ending the screen.
					findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
					findViewById<TextView>(R.id.tvLoading).visibility = View.GONE
					Toast.makeText(this@PlaySleepActivity, getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT).show()
				}
			}
		}
	}

	/**
	 * Resumes from the current position and restarts the update loop that pause removed.
	 */
	private fun play() {
		mediaPlayer!!.start()
		findViewById<ImageView>(R.id.ivPlay).setImageResource(R.drawable.ic_pause_white)
		mSeekbarUpdateHandler.postDelayed(mUpdateSeekbar, 0)
	}

	/**
	 * Keeps the position and stops the update loop so the labels stay still while paused.
	 */
	private fun pause() {
		mediaPlayer!!.pause()
		findViewById<ImageView>(R.id.ivPlay).setImageResource(R.drawable.ic_play_arrow_light)
		mSeekbarUpdateHandler.removeCallbacks(mUpdateSeekbar)
	}

	/**
	 * Tears down both players. The update loop is removed first so the runnable does not read a
	 * released player; then each player that is playing is stopped, both are released and
	 * mediaPlayer is set to null. Errors are printed and swallowed.
	 */
	private fun stop() {
		this.runOnUiThread {
			try {
				mSeekbarUpdateHandler.removeCallbacks(mUpdateSeekbar)

				if (mediaPlayer!!.isPlaying) {
					mediaPlayer!!.stop()
				}
				if (bacgroundmediaPlayer.isPlaying) {
					bacgroundmediaPlayer.stop()
				}
				if (null != mediaPlayer) {
					mediaPlayer!!.release()
					mediaPlayer = null
				}
				bacgroundmediaPlayer.release()

			} catch (e: Exception) {
				e.printStackTrace()
			}
		}
	}

	/*
   Method to get the response of MultiplePermission Request
     */
	override fun onRequestPermissionsResult(
		requestCode: Int,
		permissions: Array<String>,
		grantResults: IntArray
	) {
		// Only the storage request made through managePermissions on API 23 to 32 arrives here.
		// The download starts if the helper reports the permission as granted.
		if (requestCode == permissionsRequestCode) {
			val isPermissionsGranted = managePermissions
				.processPermissionsResult(requestCode, permissions, grantResults)

			if (isPermissionsGranted) {
				downloadAudio()
			}
		}
	}

	/**
	 * Picks how to ask for permission by API level. From API 33, Dexter asks for READ_MEDIA_AUDIO;
	 * a download starts only when every permission is granted and no earlier download is still
	 * running, and a permanent denial opens the app settings. On API 23 to 32 the download starts
	 * at once if storage permission is held, and otherwise continues in
	 * onRequestPermissionsResult. Below API 23 no runtime check is made.
	 */
	private fun checkDownloadPermmission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			Dexter.withContext(this)
				.withPermissions(Manifest.permission.READ_MEDIA_AUDIO).withListener(
					object : MultiplePermissionsListener {
						override fun onPermissionsChecked(report: MultiplePermissionsReport) {
							if (report.areAllPermissionsGranted()) {
								if (downloadId != 0) {
									if (!PRDownloader.getStatus(downloadId).toString().equals("RUNNING", ignoreCase = true))
										downloadAudio()
								} else {
									downloadAudio()
								}
							}

							if (report.isAnyPermissionPermanentlyDenied) {
								// navigate to the app's settings screen
								openSettings()
							}
						}

						override fun onPermissionRationaleShouldBeShown(
							permissions: MutableList<PermissionRequest>, token: PermissionToken
						) {
							// Continues the request without showing an explanation, so the system
							// dialog is shown.
							token.continuePermissionRequest()
						}
					}).onSameThread().check()
		} else if (Build.VERSION.SDK_INT >= 23) {
			if (ContextCompat.checkSelfPermission(
					this, Manifest.permission.WRITE_EXTERNAL_STORAGE
				) == PackageManager.PERMISSION_GRANTED
			) {
				downloadAudio()
			} else {
				managePermissions.checkPermissions()
			}
		} else {
			downloadAudio()
		}
	}

	/**
	 * Opens this app's details page in the system settings, where a permanently denied permission
	 * can be granted by hand.
	 */
	private fun openSettings() {
		val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
		val uri = Uri.fromParts("package", packageName, null)
		intent.data = uri
		startActivityForResult(intent, 101)
	}

	/**
	 * Downloads audioPath into the app data directory under filename and shows a progress circle
	 * in place of the header button. On success it stores the row built in onCreate and reloads it
	 * as downloadFileModelOld, which turns the header button into a delete action. The player
	 * keeps its current source until mediaConfig runs again. On error the circle is cleared and
	 * the button comes back.
	 */
	private fun downloadAudio() {
		val dir = this.applicationInfo.dataDir
		findViewById<CircleProgressView>(R.id.circleProgressNormal).visibility = View.VISIBLE
		findViewById<ImageView>(R.id.ivHeaderRight).visibility = View.GONE
		downloadId = PRDownloader.download(
			audioPath, dir, filename
		).build().setOnStartOrResumeListener { }
			.setOnPauseListener { }
			.setOnCancelListener { }
			.setOnProgressListener { progress: Progress ->
				if (progress.totalBytes <= 0) return@setOnProgressListener
				// Percent of bytes received: 512000 of 2048000 gives 51200000 / 2048000 = 25. The
				// guard above skips totals of zero or less, so there is no division by zero.
				val per = (progress.currentBytes * 100 / progress.totalBytes)
				findViewById<CircleProgressView>(R.id.circleProgressNormal).setProgress(per.toInt())
			}.start(object : OnDownloadListener {
				override fun onDownloadComplete() {
					findViewById<CircleProgressView>(R.id.circleProgressNormal).visibility = View.GONE
					findViewById<CircleProgressView>(R.id.circleProgressNormalDark).visibility =
						View.GONE
					findViewById<CircleProgressView>(R.id.circleProgressNormal).setProgress(0)
					findViewById<CircleProgressView>(R.id.circleProgressNormalDark).setProgress(0)
					findViewById<ImageView>(R.id.ivHeaderRight).visibility = View.VISIBLE
					findViewById<ImageView>(R.id.ivHeaderRight).setImageResource(R.drawable.ic_download_done_white)
					db.downloadDao().insertDownloadFile(downloadFileModel)
					MyApplication.prefs!!.is_story_data_change = true
					// Computes the file name the same way as onCreate before reloading the stored
					// row.
					filename = audioPath!!.substring(audioPath!!.lastIndexOf('/') + 1)
					if (filename != null) {
						downloadFileModelOld = db.downloadDao().loadDownloadFile(filename!!)
					}
					MyApplication.prefs!!.downloadId = 0
				}

				override fun onError(error: com.downloader.Error) {
					Log.e("@@@", error.toString() + "@@@")
					findViewById<CircleProgressView>(R.id.circleProgressNormal).setProgress(0)
					findViewById<CircleProgressView>(R.id.circleProgressNormal).visibility = View.GONE
					findViewById<ImageView>(R.id.ivHeaderRight).visibility = View.VISIBLE
					MyApplication.prefs!!.downloadId = 0
				}
			})
		// This stores the id right after start. The completion and error callbacks reset it to 0.
		MyApplication.prefs!!.downloadId = downloadId
	}

	/**
	 * super finishes the activity, and stop then releases both players.
	 */
	override fun onBackPressed() {
		super.onBackPressed()
		stop()
	}

	/**
	 * Releases both players before the activity is torn down.
	 */
	override fun onDestroy() {
		stop()
		super.onDestroy()
	}

	/**
	 * Handles the clicks registered in onCreate, chosen by view id.
	 */
	override fun onClick(v: View) {
		when (v.id) {
			R.id.ivHeaderLeft -> {
				onBackPressed()
			}
			// With a stored download, the button asks about deletion in a snackbar set to 2000 ms
			// that also closes when tapped. Confirming removes the file and its row only when the
			// file exists, then resets the icon so the next tap downloads again. Without a stored
			// download, the tap starts the permission and download flow, but only when online.
			R.id.ivHeaderRight -> {
				if (downloadFileModelOld != null) {
					val snackBar = Snackbar.make(
						findViewById<RelativeLayout>(R.id.parentLayout),
						getString(R.string.str_delete_a_file),
						Snackbar.LENGTH_INDEFINITE
					).setDuration(2000).setAction(
							getString(R.string.str_yes),
							object : View.OnClickListener {
								override fun onClick(view: View?) {

									val myFile = File(downloadFileModelOld!!.audioFilePath + downloadFileModelOld!!.fileName)
									if (myFile.exists()) {
										myFile.delete()
										db.downloadDao().delete(downloadFileModelOld!!)
										downloadFileModelOld = null
										findViewById<CircleProgressView>(R.id.circleProgressNormal).setProgress(0)
										findViewById<ImageView>(R.id.ivHeaderRight).setImageResource(R.drawable.ic_download_light)
									} else {
										Toast.makeText(this@PlaySleepActivity, "file not found", Toast.LENGTH_SHORT).show()
									}
								}
							})

					snackBar.view.setOnClickListener {
						snackBar.dismiss()
					}
					snackBar.show()
				} else {
					if (audioPath != null && downloadFileModelOld == null) {
						if (checkInternetConnection()) {
							checkDownloadPermmission()
						} else {
							Toast.makeText(
								this@PlaySleepActivity,
								getString(R.string.str_check_internet_connection),
								Toast.LENGTH_SHORT
							)
								.show()
						}
					}
				}

			}
			// Rewinds 15000 ms: from 40000 ms the player seeks to 25000 and shows "00:25", while
			// from 9000 ms the target would be negative, so it seeks to 0 and shows "00:00". The
			// bar and label are set here directly, so they change before the next tick of the
			// update loop.
			R.id.ivBackword -> {
				try {
					val currentPosition: Int = mediaPlayer!!.currentPosition
					val currentDuration = (currentPosition - seekBackwardTime).toLong()
					if (currentPosition - seekBackwardTime >= 0) {
						mediaPlayer!!.seekTo(currentPosition - seekBackwardTime)
						findViewById<SeekBar>(R.id.sbTrack).progress = currentPosition - seekBackwardTime
						val durationTime: String = java.lang.String.format(
							"%02d:%02d",
							TimeUnit.MILLISECONDS.toMinutes(currentDuration),
							TimeUnit.MILLISECONDS.toSeconds(currentDuration) - TimeUnit.MINUTES.toSeconds(
								TimeUnit.MILLISECONDS.toMinutes(
									currentDuration
								)
							)
						)
						findViewById<TextView>(R.id.tvTime).text = durationTime
					} else {
						// backward to starting position
						mediaPlayer!!.seekTo(0)
						findViewById<SeekBar>(R.id.sbTrack).progress = 0
						val playDuration: String = java.lang.String.format(
							"%02d:%02d",
							TimeUnit.MILLISECONDS.toMinutes(0),
							TimeUnit.MILLISECONDS.toSeconds(0) - TimeUnit.MINUTES.toSeconds(
								TimeUnit.MILLISECONDS.toMinutes(
									0
								)
							)
						)
						findViewById<TextView>(R.id.tvTime).text = playDuration
					}
				} catch (e: Exception) {
					e.printStackTrace()
				}
			}
			// Skips ahead 15000 ms when that stays within the duration, for example from 100000 to
			// 115000 on a 200000 ms track. Otherwise it seeks to the exact end.
			R.id.ivForward -> {
				try {
					val currentPosition: Int = mediaPlayer!!.currentPosition
					if (currentPosition + seekForwardTime <= mediaPlayer!!.duration) {
						mediaPlayer!!.seekTo(currentPosition + seekForwardTime)
						val currentDuration = (currentPosition + seekBackwardTime).toLong()
						findViewById<SeekBar>(R.id.sbTrack).progress = currentDuration.toInt()
						val durationTime = java.lang.String.format(
							"%02d:%02d",
							TimeUnit.MILLISECONDS.toMinutes(currentDuration),
							TimeUnit.MILLISECONDS.toSeconds(currentDuration) - TimeUnit.MINUTES.toSeconds(
								TimeUnit.MILLISECONDS.toMinutes(
									currentDuration
								)
							)
						)
						findViewById<TextView>(R.id.tvTime).text = durationTime
					} else {
						// forward to end position
						mediaPlayer!!.seekTo(mediaPlayer!!.duration)
						val currentDuration = mediaPlayer!!.duration.toLong()
						findViewById<SeekBar>(R.id.sbTrack).progress = currentDuration.toInt()
						val durationTime = java.lang.String.format(
							"%02d:%02d",
							TimeUnit.MILLISECONDS.toMinutes(currentDuration),
							TimeUnit.MILLISECONDS.toSeconds(currentDuration) - TimeUnit.MINUTES.toSeconds(
								TimeUnit.MILLISECONDS.toMinutes(
									currentDuration
								)
							)
						)
						findViewById<TextView>(R.id.tvTime).text = durationTime
					}
				} catch (e: Exception) {
					e.printStackTrace()
				}
			}
			// Toggles between pause and play. Before preparation, taps do not reach this branch
			// because the button is unclickable.
			R.id.ivPlay -> {
				try {
					if (mediaPlayer!!.isPlaying) {
						pause()
					} else {
						play()
					}
				} catch (e: Exception) {
					e.printStackTrace()
				}
			}
			// Tapping the progress circle cancels a running download and brings back the download
			// button; in any other state the tap does nothing.
			R.id.circleProgressNormal -> {
				try {
					if (downloadId != 0) {
						if (PRDownloader.getStatus(downloadId).toString().equals("RUNNING", ignoreCase = true)) {
							PRDownloader.cancel(downloadId)
							findViewById<CircleProgressView>(R.id.circleProgressNormal).setProgress(0)
							findViewById<CircleProgressView>(R.id.circleProgressNormal).visibility =
								View.GONE
							findViewById<ImageView>(R.id.ivHeaderRight).visibility =
								View.VISIBLE
						}
					}
				} catch (e: Exception) {
					e.printStackTrace()
				}
			}
		}
	}

	/**
	 * Main player, created in onCreate and set to null only by stop.
	 */
	private var mediaPlayer: MediaPlayer? = null
	/**
	 * Milliseconds per buffered percent, set when the player is prepared and 0 before that.
	 */
	private var seekPer = 0

	/**
	 * Both skip lengths are 15000 ms, which is 15 seconds.
	 */
	private val seekForwardTime = 15000

	private val seekBackwardTime = 15000

	/**
	 * Handler() with no looper binds to the thread that constructs the activity, which is the main
	 * thread, so the runnable may update views.
	 */
	val mSeekbarUpdateHandler: Handler = Handler()

	/**
	 * Every 50 ms it copies the player position into the bar and the time label, then posts itself
	 * again. The loop runs until pause or stop removes it.
	 */
	val mUpdateSeekbar: Runnable = object : Runnable {
		override fun run() {
			val currentDuration = mediaPlayer!!.currentPosition.toLong()
			findViewById<SeekBar>(R.id.sbTrack).progress = mediaPlayer!!.currentPosition
			val playDuration = java.lang.String.format(
				"%02d:%02d",
				TimeUnit.MILLISECONDS.toMinutes(currentDuration),
				TimeUnit.MILLISECONDS.toSeconds(currentDuration) - TimeUnit.MINUTES.toSeconds(
					TimeUnit.MILLISECONDS.toMinutes(
						currentDuration
					)
				)
			)
			findViewById<TextView>(R.id.tvTime).text = playDuration
			mSeekbarUpdateHandler.postDelayed(this, 50)
		}
	}

	/**
	 * Clears the preference before showing the note, so later story openings skip it. The fade-in
	 * runs only when the note is not already visible.
	 */
	fun showDowenlodeNote() {
		MyApplication.prefs!!.is_sleep_downloaded_popup = false
		if (findViewById<ImageView>(R.id.iv_note_bacground_sound).visibility != View.VISIBLE) {
			findViewById<ImageView>(R.id.iv_note_bacground_sound).visibility = View.VISIBLE
			findViewById<ImageView>(R.id.iv_note_bacground_sound).startAnimation(
				AnimationUtils.loadAnimation(
					this,
					R.anim.fade_in
				)
			)
		}
	}

	/**
	 * Starts the fade-out animation when the note is visible; it runs from the runnable that
	 * onCreate posts with an 8000 ms delay.
	 */
	fun hideDowenlodeNote() {
		try {
			if (findViewById<ImageView>(R.id.iv_note_bacground_sound).visibility == View.VISIBLE) {
				findViewById<ImageView>(R.id.iv_note_bacground_sound).startAnimation(
					AnimationUtils.loadAnimation(
						this,
						R.anim.fade_out
					)
				)
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}


	/**
	 * Index into soundArrayList used by the confirm handler. It stays 0 until the user picks a
	 * sound, which matches the first title shown after loading.
	 */
	private var selectedbgSound = 0
	/**
	 * Called by the adapter when an allowed row is tapped. It records the index, shows the title
	 * and closes the picker; the playing sound changes only when the confirm button is pressed.
	 */
	fun getselecteditem(position: Int, title: String?) {
		selectedbgSound = position
		findViewById<TextView>(R.id.tv_soundname).text = title
		findViewById<RelativeLayout>(R.id.lay_sound_selection).visibility = View.GONE
	}

	/**
	 * Volume bar, assigned in onCreate before its listener is attached.
	 */
	private lateinit var seekBarVolume: SeekBar

	/**
	 * Lists the background sounds and shows a lock on paid entries when neither subscription flag
	 * is set. Tapping an allowed entry calls back into the activity through the context, and
	 * tapping a locked one opens the subscription screen. Selections are reported only when the
	 * context is a PlaySleepActivity.
	 */
	class SAdapter(val soundArrayList: ArrayList<SoundModel>?, val context: Context) :
		RecyclerView.Adapter<SAdapter.ViewHolder>() {
		// Inflates the custom layout for each item
		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
			val view = LayoutInflater.from(context).inflate(R.layout.item_view_dilog_slection, parent, false)
			return ViewHolder(view, context)
		}

		// This method returns the number of items
		// we have added in our items array
		override fun getItemCount(): Int {
			return soundArrayList!!.size
		}

		// This method matches each item in our list
		// with a corresponding view that we have
		// created in xml file
		override fun onBindViewHolder(holder: ViewHolder, position: Int) {
			val typeface = context.assets
			val normal = Typeface.createFromAsset(typeface, "OpenSans-Bold.ttf")
			val bold = Typeface.createFromAsset(typeface, "OpenSans-Regular.ttf")
			val typeFaceLight = Typeface.createFromAsset(typeface, "OpenSans-Light.ttf")
			// Together with getItemViewType returning the position, this keeps rows from being
			// reused, so each row's lock and color are set for its own position only.
			holder.setIsRecyclable(false)
			holder.tvsoundItemName.text = soundArrayList!![position].title
			// Either subscription flag unlocks every row. Otherwise only entries whose paidFree
			// equals "free", ignoring case, are shown unlocked, with black text.
			if (MyApplication.prefs!!.compSubPurchase || MyApplication.prefs!!.subPurchase){
				holder.lock.visibility = View.GONE
				holder.tvsoundItemName.setTextColor(context.resources.getColor(R.color.color_black))
			} else{
				if (soundArrayList[position].paidFree.equals("free", ignoreCase = true)){
					holder.lock.visibility = View.GONE
					holder.tvsoundItemName.setTextColor(context.resources.getColor(R.color.color_black))
				} else{
					holder.lock.visibility = View.VISIBLE
					holder.tvsoundItemName.setTextColor(context.resources.getColor(R.color.gray))
				}
			}

			// The same rule decides each tap: unlocked rows report their position and title to the
			// activity, and locked rows open SubScriptionActivity.
			holder.itemView.setOnClickListener {
				if (MyApplication.prefs!!.compSubPurchase || MyApplication.prefs!!.subPurchase){
					if (context is PlaySleepActivity) {
						context.getselecteditem(position, soundArrayList[position].title)
					}
				} else {
					if (soundArrayList[position].paidFree.equals("free", ignoreCase = true)){
						if (context is PlaySleepActivity) {
							context.getselecteditem(position, soundArrayList[position].title)
						}
					} else{
						val intent = Intent(context, SubScriptionActivity::class.java)
						context.startActivity(intent)
					}
				}

			}
		}

		/**
		 * Holds the name text and lock icon looked up in each inflated row.
		 */
		class ViewHolder(itemView: View, context: Context) : RecyclerView.ViewHolder(itemView) {
			val tvsoundItemName: TextView = itemView.findViewById(R.id.sound_text)
			val lock: ImageView = itemView.findViewById(R.id.iv_lock)
		}

		override fun getItemId(position: Int): Long {
			return position.toLong()
		}

		override fun getItemViewType(position: Int): Int {
			return position
		}
	}

	companion object {
		/**
		 * Log tag used by the player error listener in mediaConfig.
		 */
		private const val TAG = "DAMIT"
	}
}
