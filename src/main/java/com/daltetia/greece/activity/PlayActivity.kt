/*
 * Plays one audio item, chosen by which extra the intent carries, and records what listening to
 * the end means for that item. onCreate fills in the titles and background and looks up a
 * downloaded copy by file name. If there is a copy or the device is online, it calls mediaConfig,
 * which builds the MediaPlayer and prepares it asynchronously. Only when preparation finishes are
 * the play, skip and seek controls wired and playback started, and updateSeekbar then refreshes
 * the position every half second until pause, completion or onDestroy removes it. The first
 * completion calls onPlayedToEnd, which updates the local meditation state and preferences, or
 * reports a finished chapter to the server.
 */
package com.daltetia.greece.activity

import android.graphics.drawable.ColorDrawable
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.daltetia.greece.MyApplication
import com.daltetia.greece.R
import com.daltetia.greece.interfaces.ApiUtils
import com.daltetia.greece.model.ChapterModel
import com.daltetia.greece.model.ChooseMeditationModel
import com.daltetia.greece.model.CourseModel
import com.daltetia.greece.model.DownloadFileModel
import com.daltetia.greece.model.LessonModel
import com.daltetia.greece.model.MeditationModel
import com.daltetia.greece.model.MeditationPlayedModel
import com.daltetia.greece.model.MeditationStateModel
import com.daltetia.greece.model.UpdateChapter
import com.daltetia.greece.utils.AppDatabase

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.TimeUnit

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Audio player of a daily meditation ("meditationModel" MeditationModel + "meditationStateModel"), a home
 * lesson ("lessonModel"), a course preview ("courseModel") or an audio chapter ("chapterModel" +
 * "BackgroundImage"). A choose-meditation item (ChooseMeditationModel under "meditationModel") is played
 * through PlayChooseMeditationActivity, which is this screen.
 */
open class PlayActivity : AppCompatActivity(), View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * Null until mediaConfig runs, and never created when there is neither a downloaded copy nor a
	 * network; it is set back to null in onDestroy after release.
	 */
	private var mediaPlayer: MediaPlayer? = null
	private lateinit var db: AppDatabase
	private var audioPath: String? = null
	/**
	 * Row of an earlier download of the same file name; when it is set, playback reads the local
	 * file instead of streaming audioPath.
	 */
	private var downloadFileModelOld: DownloadFileModel? = null
	/**
	 * At most one of meditationModel, chooseMeditationModel and chapterModel is set, and none for
	 * lessons and course previews; onPlayedToEnd branches on them.
	 */
	private var meditationModel: MeditationModel? = null
	private var chooseMeditationModel: ChooseMeditationModel? = null
	private var chapterModel: ChapterModel? = null
	/**
	 * Guards onPlayedToEnd so that replaying after completion, which rewinds to the start, does
	 * not count the session or chapter a second time.
	 */
	private var isCompleted = false
	/**
	 * Skip step of the forward and back buttons, in milliseconds.
	 */
	private val seekTime = 15000
	/**
	 * Main-looper handler that runs updateSeekbar; the same handler removes it, so a pending tick
	 * can be cancelled.
	 */
	private val handler = Handler(Looper.getMainLooper())

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_play_sleep)
		db = AppDatabase.getDatabase(this)
		// A missing extras bundle throws here, since every branch below reads from it.
		val extras = intent.extras!!
		var title: String? = null
		var subTitle: String? = ""
		var imageUrl: String? = null
		// Default header; only the chapter and course-preview branches replace it with the courses
		// string.
		var header = getString(R.string.str_meditade)
		// The extra key decides the content, as in PlaySleepActivity.
		val model = extras.getSerializable("meditationModel")
		// A MeditationModel brings no image, so imageUrl stays null and Glide shows only the
		// blue-gray placeholder.
		if (model is MeditationModel) {
			meditationModel = model
			title = model.title
			subTitle = model.subTitle
			audioPath = model.audioFile
		} else if (model is ChooseMeditationModel) {
			chooseMeditationModel = model
			title = model.title
			subTitle = model.subTitle
			audioPath = model.audioFile
			imageUrl = model.getimageFile()
		} else if (extras.containsKey("lessonModel")) {
			val lessonModel = extras.getSerializable("lessonModel") as LessonModel
			title = lessonModel.lessonName
			audioPath = lessonModel.audioFile
			imageUrl = lessonModel.imageFile
		} else if (extras.containsKey("chapterModel")) {
			chapterModel = extras.getSerializable("chapterModel") as ChapterModel
			title = chapterModel!!.title
			subTitle = chapterModel!!.subTitle
			audioPath = chapterModel!!.fileUrl
			// Chapter artwork comes from a separate string extra, not from the ChapterModel.
			imageUrl = extras.getString("BackgroundImage")
			header = getString(R.string.str_courses)
		} else {
			val courseModel = extras.getSerializable("courseModel") as CourseModel
			title = courseModel.title
			subTitle = courseModel.subTitle
			audioPath = courseModel.previewFile
			imageUrl = courseModel.backgroundImage
			header = getString(R.string.str_courses)
		}

		// The layout is shared with the sleep player; the timer, divider lines and
		// background-music row are hidden here.
		findViewById<View>(R.id.llTimerView).visibility = View.GONE
		findViewById<View>(R.id.viewUpperLine).visibility = View.GONE
		findViewById<View>(R.id.viewBottomLine).visibility = View.GONE
		findViewById<View>(R.id.lay_bg_music).visibility = View.GONE
		findViewById<TextView>(R.id.tvHeader).text = header
		findViewById<TextView>(R.id.tvPlayTitle).text = title
		findViewById<TextView>(R.id.tvPlaySubTitle).text = subTitle
		// Both times start at zero and are filled in by the prepared listener and updateSeekbar.
		findViewById<TextView>(R.id.tvTime).text = "00:00"
		findViewById<TextView>(R.id.tvTotalTime).text = "00:00"
		Glide.with(this).load(imageUrl)
			.placeholder(ColorDrawable(ContextCompat.getColor(this, R.color.ic_blue_gray_500)))
			.into(findViewById<ImageView>(R.id.ivPlayBackground))

		findViewById<ImageView>(R.id.ivHeaderLeft).setOnClickListener(this)

		// For a path ending in /audio/track.mp3 the lookup key is track.mp3; a path with no '/'
		// gives lastIndexOf -1, so the whole string is the key. A null or empty path skips the
		// lookup and counts as not downloaded.
		if (!audioPath.isNullOrEmpty()) {
			// A downloaded copy is found by the file name, the part after the last '/'.
			downloadFileModelOld = db.downloadDao().loadDownloadFile(audioPath!!.substring(audioPath!!.lastIndexOf('/') + 1))
		}
		// Without a local copy, streaming needs a connection; offline the screen stays at 00:00
		// with no player, and only the back button works.
		if (downloadFileModelOld == null && !checkInternetConnection()) {
			Toast.makeText(this, getString(R.string.str_check_internet_connection), Toast.LENGTH_SHORT).show()
		} else {
			mediaConfig()
		}
	}

	/**
	 * The listeners are all registered before prepareAsync, so the prepared or error event cannot
	 * be missed; the spinner and loading text show until one of them or the catch hides them.
	 */
	private fun mediaConfig() {
		try {
			mediaPlayer = MediaPlayer()
			mediaPlayer!!.setAudioStreamType(AudioManager.STREAM_MUSIC)
			findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
			findViewById<TextView>(R.id.tvLoading).visibility = View.VISIBLE
			if (downloadFileModelOld != null) {
				// The file path is the plain concatenation of audioFilePath and fileName, with no
				// separator inserted.
				mediaPlayer!!.setDataSource(this, Uri.fromFile(File(downloadFileModelOld!!.audioFilePath + downloadFileModelOld!!.fileName)))
			} else {
				mediaPlayer!!.setDataSource(audioPath)
			}
			mediaPlayer!!.setOnPreparedListener {
				findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
				findViewById<TextView>(R.id.tvLoading).visibility = View.GONE
				// Seek bar units are milliseconds, so progress values pass straight to seekTo.
				findViewById<SeekBar>(R.id.sbTrack).max = it.duration
				findViewById<TextView>(R.id.tvTotalTime).text = formatTime(it.duration)
				// The controls work only once the player is prepared.
				findViewById<ImageView>(R.id.ivPlay).setOnClickListener(this)
				findViewById<ImageView>(R.id.ivForward).setOnClickListener(this)
				findViewById<ImageView>(R.id.ivBackword).setOnClickListener(this)
				findViewById<SeekBar>(R.id.sbTrack).setOnSeekBarChangeListener(this)
				play()
			}
			mediaPlayer!!.setOnCompletionListener {
				handler.removeCallbacks(updateSeekbar)
				findViewById<ImageView>(R.id.ivPlay).setImageResource(R.drawable.ic_play_arrow_light)
				if (!isCompleted) {
					isCompleted = true
					onPlayedToEnd(it.duration)
				}
				// Rewinds so the play button restarts from the beginning; isCompleted keeps that
				// second pass from being counted.
				it.seekTo(0)
			}
			// Returning true marks the error as handled, so MediaPlayer does not also call the
			// completion listener and nothing is counted.
			mediaPlayer!!.setOnErrorListener { _, what, extra ->
				Log.e("PlayActivity", "error $what $extra")
				findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
				findViewById<TextView>(R.id.tvLoading).visibility = View.GONE
				true
			}
			// Returns at once; the prepared or error listener runs later on the main thread.
			mediaPlayer!!.prepareAsync()
		} catch (e: Exception) {
			e.printStackTrace()
			findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
			findViewById<TextView>(R.id.tvLoading).visibility = View.GONE
			Toast.makeText(this, getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT).show()
		}
	}

	/**
	 * A meditation played to its end adds its minutes and a session to the local state, and the daily
	 * one also becomes the last played; an audio chapter is marked complete.
	 */
	private fun onPlayedToEnd(duration: Int) {
		// Both meditation kinds share the streak, minutes and session updates; only the daily
		// MeditationModel also records lastPlayed, a played row and the preference id.
		if (meditationModel != null || chooseMeditationModel != null) {
			val prefs = MyApplication.prefs!!
			val rows = db.meditationStateDao().getAll()
			// The first stored row wins. The intent's state is used only when the table is empty,
			// and a fresh MeditationStateModel only when that extra is absent too.
			val state = if (rows.isNotEmpty()) rows[0]
			else intent.getSerializableExtra("meditationStateModel") as MeditationStateModel? ?: MeditationStateModel()
			// Same form as HomeFragment.checkDateOfMeditation reads: only the date part is compared.
			val sdf = SimpleDateFormat("dd/MM/yyyy HH:mm:ss")
			val c = Calendar.getInstance()
			val now = sdf.format(c.time)
			c.add(Calendar.DAY_OF_YEAR, -1)
			// Yesterday comes from stepping the calendar back one day, so month and year
			// boundaries are handled by Calendar.
			val yesterday = sdf.format(c.time).split(" ")[0]
			// A null userDateTime becomes an empty string, which matches neither date and resets
			// the streak to 1.
			val lastDate = (state.userDateTime ?: "").split(" ")[0]
			val streak = state.currentStreak ?: 0
			// Last session today with a streak of 3 keeps 3, and a streak of 0 becomes 1; last
			// session yesterday with a streak of 3 gives 4; any older date gives 1.
			state.currentStreak = when (lastDate) {
				now.split(" ")[0] -> Math.max(streak, 1)
				yesterday -> streak + 1
				else -> 1
			}
			state.longestStreak = Math.max(state.longestStreak ?: 0, state.currentStreak!!)
			// Rounded to whole minutes: 600000 ms adds 10, 90000 ms (1.5) adds 2 and 20000 ms adds
			// 0.
			state.minuteMeditated = (state.minuteMeditated ?: 0) + Math.round(duration / 60000f)
			state.totalSessions = (state.totalSessions ?: 0) + 1
			// The full date-time is stored, but only its date part is compared on the next
			// completion.
			state.userDateTime = now
			if (meditationModel != null) {
				state.lastPlayed = meditationModel!!.meditateId
				val played = MeditationPlayedModel()
				played.meditationId = meditationModel!!.meditateId
				played.played = true
				db.meditationPlayedDao().insertAll(played)
				// A null meditateId is stored as 0 in the preference.
				prefs.meditaionId = meditationModel!!.meditateId ?: 0
			}
			db.meditationStateDao().insertAll(state)
			// todayplayed counts every finished meditation of either kind.
			prefs.todayplayed = prefs.todayplayed + 1
			prefs.isfromhome = "meditation"
		} else if (chapterModel != null) {
			updateChapter()
		}
	}

	// Marks the chapter (and, for the last chapter, the course) complete, as VideoPlayerActivity does
	private fun updateChapter() {
		val prefs = MyApplication.prefs!!
		// This chapter is counted as done before comparing: with 5 chapters and 4 completed, 5 <=
		// 5 marks the course complete; with 3 completed it does not.
		val isCourseCompleted = prefs.chaptersize <= prefs.completedchaptersize + 1
		if (isCourseCompleted) {
			prefs.iscorcecomplete = true
		}
		// Built with org.json and reparsed into a Gson JsonObject, the type that the updatechapter
		// call takes.
		val jsonObj = JSONObject()
		jsonObj.put("courseId", chapterModel!!.courseId.toString())
		jsonObj.put("chapterId", chapterModel!!.chapterId.toString())
		jsonObj.put("userId", prefs.customerId)
		jsonObj.put("courseCompleted", isCourseCompleted)
		jsonObj.put("chapterCompleted", true)
		val gsonObject = JsonParser().parse(jsonObj.toString()) as JsonObject
		// The reply and any failure are only logged; no local chapter row is changed here.
		ApiUtils.getAPIService().updatechapter(gsonObject).enqueue(object : Callback<UpdateChapter> {
			override fun onResponse(call: Call<UpdateChapter>, response: Response<UpdateChapter>) {
				Log.d("okh", "progressCourse " + response.code())
			}

			override fun onFailure(call: Call<UpdateChapter>, t: Throwable) {
				Log.d("okh", "onFailure")
			}
		})
	}

	/**
	 * Called from the prepared listener and the play button; posting updateSeekbar starts the
	 * half-second ticks.
	 */
	private fun play() {
		mediaPlayer!!.start()
		findViewById<ImageView>(R.id.ivPlay).setImageResource(R.drawable.ic_pause_white)
		handler.post(updateSeekbar)
	}

	private fun pause() {
		mediaPlayer!!.pause()
		findViewById<ImageView>(R.id.ivPlay).setImageResource(R.drawable.ic_play_arrow_light)
		handler.removeCallbacks(updateSeekbar)
	}

	/**
	 * Reschedules itself every 500 ms until it is removed on pause, completion or onDestroy; until
	 * then it keeps reading the player.
	 */
	private val updateSeekbar: Runnable = object : Runnable {
		override fun run() {
			val position = mediaPlayer!!.currentPosition
			findViewById<SeekBar>(R.id.sbTrack).progress = position
			findViewById<TextView>(R.id.tvTime).text = formatTime(position)
			handler.postDelayed(this, 500)
		}
	}

	/**
	 * Minutes are not capped at 59: 125000 ms gives 02:05 and 3725000 ms gives 62:05.
	 */
	private fun formatTime(ms: Int): String {
		val minutes = TimeUnit.MILLISECONDS.toMinutes(ms.toLong())
		return String.format("%02d:%02d", minutes, TimeUnit.MILLISECONDS.toSeconds(ms.toLong()) - minutes * 60)
	}

	private fun checkInternetConnection(): Boolean {
		// activeNetworkInfo is null when no network is active, which counts as offline.
		val networkInfo = (getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
		return networkInfo != null && networkInfo.isConnected
	}

	override fun onClick(v: View) {
		try {
			when (v.id) {
				R.id.ivHeaderLeft -> finish()
				// The play, forward and back ids get listeners only after preparation, so
				// mediaPlayer is set whenever they fire.
				R.id.ivPlay -> if (mediaPlayer!!.isPlaying) pause() else play()
				// Skips clamp to the track: forward from 50 s of a 60 s track lands at 60 s, and
				// back from 10 s lands at 0.
				R.id.ivForward -> mediaPlayer!!.seekTo(Math.min(mediaPlayer!!.currentPosition + seekTime, mediaPlayer!!.duration))
				R.id.ivBackword -> mediaPlayer!!.seekTo(Math.max(mediaPlayer!!.currentPosition - seekTime, 0))
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
		// fromUser filters out the progress that updateSeekbar sets, which would otherwise seek to
		// the current position on every tick.
		if (fromUser && mediaPlayer != null) {
			mediaPlayer!!.seekTo(progress)
		}
	}

	override fun onStartTrackingTouch(seekBar: SeekBar) {}

	override fun onStopTrackingTouch(seekBar: SeekBar) {}

	override fun onDestroy() {
		// The ticks are removed before release, because a pending one would read the position of a
		// released or null player.
		handler.removeCallbacks(updateSeekbar)
		mediaPlayer?.release()
		mediaPlayer = null
		super.onDestroy()
	}
}
