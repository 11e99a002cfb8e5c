package com.daltetia.greece.fragments

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.downloader.OnCancelListener
import com.downloader.OnDownloadListener
import com.downloader.OnPauseListener
import com.downloader.OnProgressListener
import com.downloader.OnStartOrResumeListener
import com.downloader.PRDownloader
import com.downloader.Progress
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.daltetia.greece.MyApplication
import com.daltetia.greece.Prefs
import com.daltetia.greece.R
import com.daltetia.greece.activity.PlaySleepActivity
import com.daltetia.greece.adapter.CourseAdapter
import com.daltetia.greece.adapter.CustomPagerAdapter
import com.daltetia.greece.adapter.LessionAdapter
import com.daltetia.greece.adapter.SleepAdapter
import com.daltetia.greece.model.DownloadFileModel
import com.daltetia.greece.model.MeditationStateModel
import com.daltetia.greece.model.SleepModel
import com.daltetia.greece.utils.AppDatabase
import com.daltetia.greece.utils.CircleProgressView
import com.daltetia.greece.utils.ManagePermissions
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class HomeFragment : Fragment(), LessionAdapter.OnLessonAdapterInteractionListener,
                     View.OnClickListener,
                     SleepAdapter.OnSleepAdapterInteractionListener,
                     CustomPagerAdapter.AutoViewPagerItemClickListner,
                     CourseAdapter.OnCourseAdapterInteractionListener,
                     SwipeRefreshLayout.OnRefreshListener,
                     PurchasesUpdatedListener,
                     BillingClientStateListener{
    companion object

    private val PermissionsRequestCode = 0
    private lateinit var managePermissions: ManagePermissions
    private lateinit var db: AppDatabase
    private var alertDialogHuwaieDevice: AlertDialog? = null
    private var alertDialogOtherDevice: AlertDialog? = null

    private lateinit var downloadFileModel: DownloadFileModel
    private var downloadFileModelOld: DownloadFileModel? = null

    /**
     * 0 means no download has been started. Otherwise it holds the id returned by PRDownloader,
     * used for status checks.
     */
    private var downloadId: Int = 0
    private var audioPath: String? = null
    private var filename: String? = null
    private var currentStreak = 0
    private var longestStreak = 0
    private var totalSession = 0
    private var totalMin = 0
    private var meditationStateModel: MeditationStateModel? = null

    private fun checkDateOfMeditation() {
        var yesterdayParts:List<String> = ArrayList()
        var todayAsString:String = ""
        var prevDateTime:String = ""
        try {
            if (meditationStateModel != null) {
                // A null Int? prints as "null", so each of these checks is a null test and the !!
                // that follows cannot throw.
                if (meditationStateModel?.currentStreak.toString() != "null") {
                    currentStreak = meditationStateModel?.currentStreak!!
                }
                if (meditationStateModel?.longestStreak.toString() != "null") {
                    longestStreak = meditationStateModel?.longestStreak!!
                }
                if (meditationStateModel?.totalSessions.toString() != "null") {
                    totalSession = meditationStateModel?.totalSessions!!
                }
                if (meditationStateModel?.minuteMeditated.toString() != "null") {
                    totalMin = meditationStateModel?.minuteMeditated!!
                }
                if (meditationStateModel?.userDateTime.toString() != "null") {
                    prevDateTime = meditationStateModel?.userDateTime!!
                }
            }

            MyApplication.prefs!!.meditaionId

            val c = Calendar.getInstance()
            val currentDateTime: Date = c.time
            // currentDateTime was taken before this shift, so it still holds the present moment
            // while c now points one day back.
            c.add(Calendar.DAY_OF_YEAR, -1)
            var yesterdayDate: Date = c.time
            // Only the "dd/MM/yyyy" part is compared later, so a session at any hour of yesterday
            // or today keeps the streak.
            val sdf = SimpleDateFormat("dd/MM/yyyy HH:mm:ss")
            todayAsString = sdf.format(currentDateTime)
            var yesterdayAsString: String = sdf.format(yesterdayDate)
            yesterdayParts = yesterdayAsString.split(" ")

            // An empty prevDateTime means no session time is stored. The streak is reset and the
            // method returns before any date comparison.
            if(prevDateTime.isNullOrEmpty()){
                val currentMeditationStateModel= db.meditationStateDao().getAll()
                if(currentMeditationStateModel.size>0){
                    // Only the first row returned by getAll() gets its streak zeroed and written
                    // back.
                    currentMeditationStateModel[0].currentStreak=0
                    db.meditationStateDao().insertAll(currentMeditationStateModel[0])
                }
                requireView().findViewById<TextView>(R.id.tvCurrentStreakNo).text = "0"
                requireView().findViewById<ProgressBar>(R.id.progressBarCurrent).progress = 0
                return
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
        try {
            // The previous session time is saved to prefs before the comparison, even if the
            // streak is later reset.
            MyApplication.prefs!!.prevDate=prevDateTime

            // The stored userDateTime must be in the same "dd/MM/yyyy HH:mm:ss" form as sdf. A
            // value without a space makes split(" ")[1] throw, and the empty catch then leaves the
            // streak as it was.
            val previousDate = prevDateTime.split(" ")[0]
            val previousTime = (prevDateTime.split(" ")[1]).split(":")

            val currentSystemDate = todayAsString.split(" ")[0]

            val prevDate = yesterdayParts[0]
            val prevTime = yesterdayParts[1].split(":")

              // The streak breaks when the last session was neither yesterday nor today
              if (previousDate != prevDate && !previousDate.equals(
                            currentSystemDate,
                            true
                    )) {
                val currentMeditationStateModel= db.meditationStateDao().getAll()
                if(currentMeditationStateModel.size>0){
                    currentMeditationStateModel[0].currentStreak=0
                    db.meditationStateDao().insertAll(currentMeditationStateModel[0])
                }
                requireView().findViewById<TextView>(R.id.tvCurrentStreakNo).text = "0"
                requireView().findViewById<ProgressBar>(R.id.progressBarCurrent).progress = 0
                // The today-played counter is cleared only when the streak breaks.
                MyApplication.prefs!!.todayplayed=0
              }
        } catch (e: Exception) {

        }
    }

    /**
     * Picks the permission path by API level. 33 and up asks for READ_MEDIA_AUDIO through Dexter.
     * 23 to 32 checks WRITE_EXTERNAL_STORAGE at runtime. Below 23 it downloads at once.
     */
    private fun checkDownloadPermmission(){
        if (Build.VERSION.SDK_INT >= 33) {
            Dexter.withContext(requireContext())
                .withPermissions(
                    android.Manifest.permission.READ_MEDIA_AUDIO
                )
                    .withListener(object : MultiplePermissionsListener {
                        override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                            // check if all permissions are granted
                            if (report.areAllPermissionsGranted()) {
                                // A downloadId of 0 means nothing was started, so download
                                // directly. Otherwise start again only if PRDownloader does not
                                // report that id as running, which avoids a second parallel
                                // download.
                                if (downloadId != 0) {
                                    if (!PRDownloader.getStatus(
                                                    downloadId
                                            ).toString().equals(
                                                    "running",
                                                    true
                                            )
                                    ) {
                                        downloadAudio()
                                    }
                                } else {
                                    downloadAudio()
                                }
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
                            // Lets the system dialog proceed without showing a custom rationale
                            // first.
                            token.continuePermissionRequest()
                        }
                    }).onSameThread().check()
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(
                            requireContext(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED
            ) {
                if (downloadId != 0) {
                    if (!PRDownloader.getStatus(
                                    downloadId
                            ).toString().equals(
                                    "running",
                                    true
                            )
                    ) {
                        downloadAudio()
                    }
                } else {
                    downloadAudio()
                }
            } else {
                // The answer arrives in onRequestPermissionsResult, which only acts on
                // PermissionsRequestCode.
                managePermissions.checkPermissions()
            }
        } else {
            if (downloadId != 0) {
                if (!PRDownloader.getStatus(
                                downloadId
                        ).toString().equals(
                                "running",
                                true
                        )
                ) {
                    downloadAudio()
                }
            } else {
                downloadAudio()
            }
        }

    }

    /**
     * Open settings screen
     */
    private fun openSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", requireContext().packageName, null)
        intent.data = uri
        startActivityForResult(intent, 101)
    }

    /**
     * check result from popup permission
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        // Results for any other request code are ignored here.
        if (requestCode == PermissionsRequestCode) {
            val isPermissionsGranted = managePermissions
                    .processPermissionsResult(requestCode, permissions, grantResults)

            if (isPermissionsGranted) {
                // Download the audio now
                if (downloadId != 0) {
                    if (!PRDownloader.getStatus(
                                    downloadId
                            ).toString().equals(
                                    "running",
                                    true
                            )
                    ) {
                        downloadAudio()
                    }
                } else {
                    downloadAudio()
                }
            }
        }
    }

   /**
    * Swaps the download icon for the progress circle before the request is built, so the UI shows
    * progress even before the first callback.
    */
   private fun downloadAudio() {
        val context = requireContext()
        requireView().findViewById<ImageView>(R.id.ivDownload)?.visibility = View.GONE
        requireView().findViewById<CircleProgressView>(R.id.circleProgressNormalHome)?.visibility = View.VISIBLE

        downloadId = PRDownloader.download(audioPath, context.applicationInfo.dataDir, filename).build()
                .setOnStartOrResumeListener (object : OnStartOrResumeListener {
                    override fun onStartOrResume() {
                        try {
                            if (isAdded) {
                                requireView().findViewById<ImageView>(R.id.ivDownload)?.visibility = View.GONE
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                })
                .setOnPauseListener(object : OnPauseListener {
                    override fun onPause() {
                    }
                })
                .setOnCancelListener(object : OnCancelListener {
                    override fun onCancel() {
                    }
                })
                .setOnProgressListener(object : OnProgressListener {
                    override fun onProgress(progress: Progress) {
                        try {
                            requireView().findViewById<ImageView>(R.id.ivDownload)?.visibility = View.GONE
                            // Integer percent on Longs: 2,500,000 of 10,000,000 bytes gives 25. A
                            // totalBytes of 0 makes the division throw, and the catch skips that
                            // update.
                            val progressPercent = progress.currentBytes * 100 / progress.totalBytes
                            if (isAdded) {
                                requireView().findViewById<CircleProgressView>(R.id.circleProgressNormalHome)?.progress =
                                    progressPercent.toInt()
                            }
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                    }

                })
                .start(object : OnDownloadListener {
                    override fun onError(error: com.downloader.Error?) {
                        Log.e("@@@", "$error@@@")
                    }

                    override fun onDownloadComplete() {
                      // The database insert and the clearing of the stored download id also run
                      // only while the fragment is attached.
                      if(isAdded){
                         requireView().findViewById<CircleProgressView>(R.id.circleProgressNormalHome)?.visibility = View.GONE
                         requireView().findViewById<CircleProgressView>(R.id.circleProgressNormalHome)?.progress = 0
                         requireView().findViewById<ImageView>(R.id.ivDownload)?.visibility = View.VISIBLE
                         requireView().findViewById<ImageView>(R.id.ivDownload)?.setImageResource(R.drawable.ic_download_done_white)
                        db.downloadDao().insertDownloadFile(downloadFileModel)
                        MyApplication.prefs!!.downloadId=0
                        // The last path segment of audioPath is the lookup key, e.g.
                        // ".../audio/track1.mp3" gives "track1.mp3".
                        filename = audioPath!!.substring(audioPath!!.lastIndexOf('/') + 1)
                          if(filename!=null){
                              downloadFileModelOld= db.downloadDao().loadDownloadFile(filename!!)
                          }
                    }}
                })
          // Saved right after start() returns. onDownloadComplete sets it back to 0.
          MyApplication.prefs!!.downloadId=downloadId
    }

    private lateinit var colorCodes: List<String>

    /**
     * Expects two comma-separated colours such as "#FF8A00,#E52E71", and only the first two are
     * used. A null or comma-less value keeps the previous colorCodes. If none was ever set, the
     * lateinit access throws. A bad colour makes Color.parseColor throw.
     */
    private fun setMeditationButtonColor(colorCode: String?) {

        if (colorCode != null && colorCode.contains(",")) {
            colorCodes = colorCode.split(",")
        }
        val colors = intArrayOf(
                Color.parseColor(colorCodes[0]),
                Color.parseColor(colorCodes[1]))
        val gradient = GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT, colors)

        // A 100px radius rounds the ends fully for any view up to 200px tall.
        gradient.cornerRadius = 100f

        requireView().findViewById<RelativeLayout>(R.id.rlMeditation).background = gradient
    }

   override fun onSleepAdapterInteractionListener(sleepModel: SleepModel) {

       // timer must be non-null here or the !! throws. Timer items take a separate path and skip
       // the brand and power checks.
       if(sleepModel.timer!!){
           openPlatSleepWithTimer(sleepModel)
       }else{
        val context = requireContext()
        val prefs = Prefs(context)
        val brand = prefs.brand
        val brandHuawei = prefs.isfirsthuwaie
        val brandOthers = prefs.isfirst
        // The brand must match the lowercase string "huawei" exactly.
        if (brand == "huawei") {
            // On Huawei, a blank isfirsthuwaie flag shows the dialog instead of starting playback.
            // Both dialogs must already exist or the !! throws.
            if (brandHuawei == null || brandHuawei.isBlank()) {
                // Not cancelable, so the dialog can only be left through its own buttons.
                alertDialogHuwaieDevice!!.setCancelable(false)
                alertDialogHuwaieDevice!!.show()
            } else {
                startActivity(
                        Intent(
                                requireContext(),
                                PlaySleepActivity::class.java
                        ).putExtra("sleepModel", sleepModel)
                )
            }

        } else {
            // On other brands, the dialog is shown only when the isfirst flag is blank and
            // power-save mode is on. Otherwise playback starts directly.
            if (brandOthers == null || brandOthers.isBlank()) {
                val powerManager =
                        requireContext().getSystemService(Context.POWER_SERVICE) as PowerManager
                if (powerManager.isPowerSaveMode()) {
                    Log.v("Brand", "Powersaving active: ")
                    alertDialogOtherDevice!!.setCancelable(false)
                    alertDialogOtherDevice!!.show()
                } else {
                    Log.v("Brand", "Powersaving deactive: ")
                    startActivity(
                            Intent(
                                    requireContext(),
                                    PlaySleepActivity::class.java
                            ).putExtra("sleepModel", sleepModel)
                    )
                }
            } else {
                startActivity(
                        Intent(
                                requireContext(),
                                PlaySleepActivity::class.java
                        ).putExtra("sleepModel", sleepModel)
                )
            }
        }
    }
    }
}
