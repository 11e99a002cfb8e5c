/*
 * Plays the video of a chapter or a course preview, passed in the intent extras, and lets the user
 * download that video into the app data directory or delete the downloaded copy. onCreate reads
 * the model, builds a DownloadFileModel and looks up an existing download row by file name. It
 * then wires the header views and calls initializePlayer, which prefers the local copy when a row
 * exists. A main-looper handler runs updateData every second, and updateData calls updateChapter
 * to report completion once playback passes 80% of the duration. Downloads go from
 * checkDownloadPermmission to downloadAudio, which records the row only when the download
 * completes and keeps the request id in prefs until cancel, error or completion resets it to 0.
 */
package com.daltetia.greece.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.downloader.OnCancelListener
import com.downloader.OnDownloadListener
import com.downloader.OnPauseListener
import com.downloader.OnProgressListener
import com.downloader.OnStartOrResumeListener
import com.downloader.PRDownloader
import com.downloader.Progress
import com.google.android.material.snackbar.Snackbar
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.daltetia.greece.MyApplication
import com.daltetia.greece.Prefs
import com.daltetia.greece.R
import com.daltetia.greece.bvpkotlin.BetterVideoPlayer
import com.daltetia.greece.bvpkotlin.VideoCallback
import com.daltetia.greece.interfaces.ApiUtils
import com.daltetia.greece.model.ChapterModel
import com.daltetia.greece.model.CourseModel
import com.daltetia.greece.model.DownloadFileModel
import com.daltetia.greece.model.UpdateChapter
import com.daltetia.greece.utils.AppDatabase
import com.daltetia.greece.utils.ManagePermissions

import java.io.File
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_video_player.*
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements View.OnClickListener so the close, download/delete and progress views all dispatch to
 * onClick, which branches on the view id.
 */
class VideoPlayerActivity : AppCompatActivity(), View.OnClickListener {

    private lateinit var  intentData: Bundle
    /**
     * Holds "chapterModel" or "courseModel", whichever extra key was found; it is copied into the
     * saved DownloadFileModel.
     */
    private lateinit var  modelName: String
    private var chapterModel: ChapterModel?=null
    private var courseModel: CourseModel?=null
    /**
     * Last path segment of videoPath; it serves as the local file name and as the key for
     * loadDownloadFile.
     */
    private lateinit var  filename: String
    private var title: String? = null
    private var videoPath: String? = null
    private lateinit var managePermissions: ManagePermissions
    private lateinit var downloadFileModel: DownloadFileModel
    private lateinit var db: AppDatabase
    /**
     * Non-null means a downloaded copy is recorded. initializePlayer then plays the local file,
     * and the right header button offers deletion instead of download.
     */
    private var downloadFileModelOld: DownloadFileModel? = null
    /**
     * Last duration read while the player was playing; it stays 0 until playback starts, so the
     * 80% threshold is 0 before then.
     */
    private var mediaFileLengthInMilliseconds: Int = 0
    private var fileId: Int? = null
    var videoWatchedTime: Long = 0
    /**
     * Last playback position sampled by updateData, in milliseconds.
     */
    private var currentPossion: Int = 0
    /**
     * Id returned by PRDownloader; 0 means no download has been started in this activity.
     */
    private var downloadId: Int? = 0
    /**
     * Becomes true only after the server answers updatechapter with HTTP 200; until then
     * updateData keeps calling updateChapter.
     */
    var isDataUpdated: Boolean = false
    private var isSaveChapter: Boolean = false
    /**
     * Stays empty for course previews, which makes updateChapter return without sending anything.
     */
    private var chapterId: String = ""
    private var courseId: String = ""
    /**
     * Passed to ManagePermissions and matched again in onRequestPermissionsResult to pick out this
     * activity's storage request.
     */
    private val PermissionsRequestCode = 123

    private var subTitle:String?=""

    @SuppressLint("MissingPermission")
    override fun onCreate(savedInstanceState: Bundle?) {


        super.onCreate(savedInstanceState)
        val configuration = resources.configuration
        // Runs before setContentView so the layout is inflated with a font scale capped at 1.0.
        adjustFontScale(configuration)
        setContentView(R.layout.activity_video_player)

        // Keeps the screen from turning off while this activity is in front.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Used only on the API 23–32 path of checkDownloadPermmission, through managePermissions.
        val PermissionsNeeded = listOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        db = AppDatabase.getDatabase(this)
        managePermissions = ManagePermissions(this, PermissionsNeeded, PermissionsRequestCode)
        try {
            // With no extras this throws, the catch below only logs it, and videoPath stays null.
            intentData = intent.extras!!


            // Defaults so that both model fields are non-null even when neither extra key is
            // present.
            chapterModel= ChapterModel()
            courseModel= CourseModel()

            if (intentData.containsKey("chapterModel")) {
                chapterModel = intentData.get("chapterModel") as ChapterModel
                title = chapterModel?.title
                subTitle = chapterModel?.subTitle
                // Kotlin's toString on a null value gives the text "null", so videoPath is never
                // null once the chapter key is found.
                videoPath = chapterModel?.fileUrl.toString()
                chapterId = chapterModel?.chapterId.toString()
                courseId = chapterModel?.courseId.toString()
                modelName = "chapterModel"
            } else if (intentData.containsKey("courseModel")) {
                courseModel = intentData.get("courseModel") as CourseModel
                title = courseModel?.title
                subTitle = courseModel?.subTitle
                // Same as for chapters: a missing previewFile becomes the text "null", not a null
                // path.
                videoPath = courseModel?.previewFile.toString()
                modelName = "courseModel"
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }


        // Updating the media player progress
        mainHandler.post(object : Runnable {
            override fun run() {
                updateData()
                try {
                    mainHandler.postDelayed(this, 1000)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })

        val txtSubject1 = Typeface.createFromAsset(getAssets(), "OpenSans-Bold.ttf")
        tvHeader.setTypeface(txtSubject1)
        tvHeader.text = getString(R.string.str_courses)
        tvHeader.setTextColor(ContextCompat.getColor(this, R.color.color_white))
        ivHeaderLeft1.setImageResource(R.drawable.ic_close_light)
        ivHeaderRight1.setImageResource(R.drawable.ic_download_light)



        if (videoPath != null) {
            // Takes the text after the last '/': "a/b/lesson1.mp4" gives "lesson1.mp4". With no
            // '/', lastIndexOf returns -1 and the whole string is kept.
            val fileName = videoPath!!.substring(videoPath!!.lastIndexOf('/') + 1)
            filename = fileName

            downloadFileModel = DownloadFileModel()
            downloadFileModel.fileId = fileId
            downloadFileModel.fileName = filename
            downloadFileModel.fileType = "video"
            downloadFileModel.title = title
            downloadFileModel.subTitle = subTitle
            downloadFileModel.modelName = modelName
            // The data directory plus a trailing slash. downloadAudio writes to the same
            // directory, so audioFilePath + fileName is the downloaded file's path.
            downloadFileModel.audioFilePath = applicationInfo.dataDir + "/"

        }

        if (!filename.isEmpty()) {
            // A saved row for this file name means the video was downloaded before.
            downloadFileModelOld = db.downloadDao().loadDownloadFile(filename)

        }
        // The done icon marks an existing download; tapping it asks whether to delete the file.
        if (downloadFileModelOld != null) {
            ivHeaderRight1.visibility = View.VISIBLE
            ivHeaderRight1.setImageResource(R.drawable.ic_download_done_white)
        }
        ivHeaderLeft1.setOnClickListener(this)
        ivHeaderRight1.setOnClickListener(this)
        circleProgressNormal1.setOnClickListener(this)

        //check internet connection
        if (!checkInternetConnection()) {
            Toast.makeText(this, getString(R.string.str_check_internet_connection), Toast.LENGTH_SHORT).show()
            initializePlayer()

        } else {
            initializePlayer()


        }

    }

    /**
     * Property initializers run during construction, so the handler already exists when onCreate
     * posts to it.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    private fun initializePlayer() {
        // A recorded download takes precedence over streaming from videoPath.
        if (downloadFileModelOld != null) {
            val uri = Uri.parse(downloadFileModelOld!!.audioFilePath + downloadFileModelOld!!.fileName)

            player.setSource(uri);
        } else {
            val uri = Uri.parse(videoPath.toString())
            player.setSource(uri);

        }

        player.setAutoPlay(true);
        player.setLoop(false);

        player.showControls();

        // Controls hide when playback starts and show again on pause, preparing and completion.
        player.setCallback(object : VideoCallback {
            override fun onStarted(player: BetterVideoPlayer) {
                Log.i("VIDEO", "Started");
                player.hideControls()
            }

            override fun onPaused(player: BetterVideoPlayer) {
                Log.i("VIDEO", "Paused");
                player.showControls()
            }

            override fun onPreparing(player: BetterVideoPlayer) {
                Log.i("VIDEO", "Preparing");
                player.showControls()
            }

            override fun onPrepared(player: BetterVideoPlayer) {
                Log.i("VIDEO", "Prepared");
            }

            override fun onBuffering(percent: Int) {
                Log.i("VIDEO", "Buffering " + percent);
            }

            override fun onError(player: BetterVideoPlayer, e: Exception) {
                Log.i("VIDEO", "Error " + e.message);
            }

            override fun onCompletion(player: BetterVideoPlayer) {
                Log.i("VIDEO", "Completed");
                // Reports completion when the video ends, whether or not isDataUpdated is already
                // true, so the server may receive the same chapter twice.
                MainScope().async { updateChapter() }
                player.showControls()

            }

            override fun onToggleControls(player: BetterVideoPlayer, isShowing: Boolean) {
            }
        });

    }


    /**
     * Only scales above 1.0 are changed. For example, 1.3 becomes 1.0 and scaledDensity becomes
     * equal to density, so sp text renders like dp text.
     */
    private fun adjustFontScale(configuration: Configuration) {
        if (configuration.fontScale > 1.0) {
            configuration.fontScale = 1.0f
            val metrics = resources.displayMetrics
            val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
            wm.defaultDisplay.getMetrics(metrics)
            metrics.scaledDensity = configuration.fontScale * metrics.density
            baseContext.resources.updateConfiguration(configuration, metrics)
        }

    }

    override fun onBackPressed() {

        super.onBackPressed()
        // The close branch of onClick runs after super, so its position read and finish also
        // happen on the back key.
        ivHeaderLeft1!!.performClick()


    }

    // Tracks the playback position and marks the chapter completed once 80% has been watched
    private fun updateData() {
        try {
            // Duration and position are refreshed only while playing; when paused, the last
            // sampled values are kept.
            if (player.isPlaying()) {
                mediaFileLengthInMilliseconds = player.getDuration() //total time

                try {
                    Log.d("Duration", "Current : " + player.getCurrentPosition())
                    Log.d("Duration", "tot : " + player.getDuration())

                    currentPossion = player.getCurrentPosition()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // The threshold is 80%, despite the variable name. A 600000 ms video gives 480000, so
            // a position of 480001 triggers the update.
            val sb = 80
            val quarterLengthInMilliseconds = mediaFileLengthInMilliseconds * sb / 100
            if (!isSaveChapter) {
                // Before the first play both values are 0, and 0 > 0 is false, so nothing is sent
                // early.
                if (currentPossion > quarterLengthInMilliseconds) {
                    if (!isDataUpdated) {
                        // Until a 200 response sets isDataUpdated, every one-second tick past the
                        // threshold enqueues another request.
                        MainScope().async { updateChapter() }
                    }
                    Log.d("Duration", "% : $quarterLengthInMilliseconds")

                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    // Sends the chapter (and, for the last chapter, the course) completion to the server
    fun updateChapter() {
        // Course previews carry no chapterId, so only chapter videos are reported.
        if (chapterId.isEmpty()) return

        // The course counts as complete when this chapter is the last one missing. With
        // chaptersize 10 and completedchaptersize 9, 10 <= 10 holds. The local flag is written
        // before the request is sent.
        var isCourseCompleted: Boolean =
            if ((MyApplication.prefs!!.chaptersize <= MyApplication.prefs!!.completedchaptersize + 1)) {
                Prefs(this).iscorcecomplete = true;

                true
            } else false

        var gsonObject: JsonObject = JsonObject()
        try {
            val jsonObj = JSONObject()
            jsonObj.put("courseId", courseId)
            jsonObj.put("chapterId", chapterId)
            jsonObj.put("userId", MyApplication.prefs!!.customerId)
            jsonObj.put("courseCompleted", isCourseCompleted)
            jsonObj.put("chapterCompleted", true)
            // Converts the org.json object into the Gson JsonObject that the Retrofit call takes
            // as its body. If a put fails, the empty JsonObject is sent instead.
            gsonObject = JsonParser().parse(jsonObj.toString()) as JsonObject

            Log.d("okh", "AS PARAMETER  $gsonObject")


        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val call = ApiUtils.getAPIService().updatechapter(gsonObject)
        call.enqueue(object : Callback<UpdateChapter> {
            override fun onResponse(call: Call<UpdateChapter>, response: Response<UpdateChapter>) {

                // Only HTTP 200 marks the update as done; other codes and onFailure leave
                // isDataUpdated false, so updateData tries again on a later tick.
                if (response.code() == 200) {
                    isDataUpdated = true
                    Log.d("okh", "onResponse 200")


                }


            }

            override fun onFailure(call: Call<UpdateChapter>, t: Throwable) {
                Log.d("okh", "onFailure")

            }
        })
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            com.daltetia.greece.meditation.R.id.circleProgressNormal1 -> {

                // cancel a running download
                if (downloadId != null && downloadId != 0) {
                    val downloadId1 = downloadId!!
                    // Compares the status name as text and cancels only while the download is
                    // running. It then hides the progress view and brings the download button
                    // back.
                    if (PRDownloader.getStatus(downloadId1).toString().equals("running", ignoreCase = true)) {
                        PRDownloader.cancel(downloadId1)
                        circleProgressNormal1.progress = 0
                        circleProgressNormal1.visibility = View.GONE
                        ivHeaderRight1.visibility = View.VISIBLE
                    }
                }
            }

            com.daltetia.greece.meditation.R.id.ivHeaderLeft1 -> {
                try {
                    var totalSeconde = 0L
                    if (player.isPlaying()) {
                        try {
                            val totalTime = player.getCurrentPosition()
                            totalSeconde = TimeUnit.MILLISECONDS.toSeconds(totalTime.toLong())
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }

                    try {
                        mainHandler.removeMessages(0);
                    } catch (e: Throwable) { }
                    finish()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // With a recorded download the right header button offers deletion; otherwise it
            // starts the download flow.
            com.daltetia.greece.meditation.R.id.ivHeaderRight1 -> if (downloadFileModelOld != null) {
                // The indefinite length is overridden by setDuration, so the prompt stays for 2000
                // ms unless it is tapped.
                val snackbar = Snackbar.make(player, getString(R.string.str_delete_a_file), Snackbar.LENGTH_INDEFINITE)
                    .setDuration(2000)
                    .setAction(getString(R.string.str_yes)) {
                        val file = File(downloadFileModelOld!!.audioFilePath + downloadFileModelOld!!.fileName)
                        // The database row and downloadFileModelOld are cleared only when the file
                        // exists; otherwise the row stays and a toast is shown.
                        if (file.exists()) {
                            file.delete()
                            db.downloadDao().delete(downloadFileModelOld!!)
                            downloadFileModelOld = null
                            circleProgressNormal1.setProgress(0)
                            ivHeaderRight1.setImageResource(R.drawable.ic_download_light)

                        } else {
                            Toast.makeText(this@VideoPlayerActivity, "file not found", Toast.LENGTH_SHORT).show()
                        }
                    }
                // Tapping anywhere on the snackbar outside the action closes it without deleting.
                snackbar.view.setOnClickListener { snackbar.dismiss() }
                snackbar.show()

            } else {
                if (checkInternetConnection()) {
                    checkDownloadPermmission()

                } else {
                    Toast.makeText(this, getString(R.string.str_check_internet_connection), Toast.LENGTH_SHORT).show()
                }
            }

        }

    }

    private fun checkInternetConnection(): Boolean {
        val manager = this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val netInfo = manager.activeNetworkInfo
        // True only when an active network exists and reports itself connected.
        return netInfo != null && netInfo.isConnected
    }

    private fun checkDownloadPermmission() {
        when {
            // API 33 and later asks for READ_MEDIA_VIDEO through Dexter. API 23–32 checks
            // WRITE_EXTERNAL_STORAGE at runtime. Older versions granted it at install, so the
            // download starts directly.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
                Dexter.withContext(this)
                    .withPermissions(
                        Manifest.permission.READ_MEDIA_VIDEO
                    )
                    .withListener(object : MultiplePermissionsListener {
                        override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                            if (report.areAllPermissionsGranted()) {
                                downloadAudio()
                            }

                            // check for permanent denial of any permission
                            if (report.isAnyPermissionPermanentlyDenied) {
                                openSettings();
                            }
                        }

                        override fun onPermissionRationaleShouldBeShown(
                            permissions: MutableList<PermissionRequest>,
                            token: PermissionToken,
                        ) {
                            // Continues straight to the system dialog without showing any
                            // rationale.
                            token.continuePermissionRequest();
                        }
                    }).onSameThread()
                    .check();
            }

            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> {

                if (ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    downloadAudio()
                } else {
                    // The answer arrives in onRequestPermissionsResult, which starts the download
                    // if it was granted.
                    managePermissions.checkPermissions();
                }
            }

            else -> {
                downloadAudio()
            }
        }

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode ==PermissionsRequestCode) {
            // ManagePermissions decides from the grant results whether the requested permission
            // was granted.
            if (managePermissions.processPermissionsResult(requestCode, permissions, grantResults)) {
                downloadAudio()
            }
        }
    }

    private fun openSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // Opens this app's details page in system settings, where the user can grant the
        // permission by hand.
        val uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        startActivityForResult(intent, 101)
    }

    @SuppressLint("SetTextI18n")
    private fun downloadAudio() {
        // The same directory that was stored as audioFilePath in onCreate, so the saved row points
        // at this file.
        val dirPath = this.applicationInfo.dataDir
        circleProgressNormal1.visibility = View.VISIBLE
        ivHeaderRight1.visibility = View.GONE
        // start returns the request id, and the cancel click and prefs use that id.
        downloadId = PRDownloader.download(videoPath, dirPath, filename).build()
            .setOnStartOrResumeListener(object : OnStartOrResumeListener {
                override fun onStartOrResume() {

                }
            })
            .setOnPauseListener(object : OnPauseListener {
                override fun onPause() {

                }
            })
            .setOnCancelListener(object : OnCancelListener {
                override fun onCancel() {
                    MyApplication.prefs!!.downloadId = 0
                }
            })
            .setOnProgressListener(object : OnProgressListener {
                override fun onProgress(progress: Progress) {

                    // Percent done: 2500000 of 10000000 bytes gives 25. Zero or unknown total
                    // bytes give 0, which avoids dividing by zero.
                    val per = if (progress.totalBytes > 0) progress.currentBytes * 100 / progress.totalBytes else 0L


                    circleProgressNormal1.setProgress(per.toInt())


                }
            }).start(object : OnDownloadListener {
                override fun onError(error: com.downloader.Error) {
                    Log.e("@@@", "$error@@@")
                    circleProgressNormal1.progress = 0
                    circleProgressNormal1.visibility = View.GONE
                    ivHeaderRight1.visibility = View.VISIBLE
                    MyApplication.prefs!!.downloadId = 0
                }

                override fun onDownloadComplete() {

                    // Set progress invisible and download button visible
                    circleProgressNormal1.visibility = View.GONE
                    ivHeaderRight1.visibility = View.VISIBLE
                    ivHeaderRight1.setImageResource(R.drawable.ic_download_done_white)
                    //Save download file instance into table file
                    db.downloadDao().insertDownloadFile(downloadFileModel)

                    // Switches the right header button into delete mode for later clicks.
                    downloadFileModelOld = downloadFileModel
                    MyApplication.prefs!!.downloadId = 0

                    try {
                        // Closes the screen after the download if nothing is playing; any
                        // exception from the player is ignored.
                        if (!player.isPlaying()) {
                            finish()
                        }
                    } catch (e: Exception) {
                    }

                }
            })
        // Stores the id in prefs; the cancel, error and completion listeners set it back to 0.
        MyApplication.prefs!!.downloadId = downloadId!!
    }

}
