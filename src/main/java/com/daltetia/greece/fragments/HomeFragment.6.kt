package com.daltetia.greece.fragments

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.daltetia.greece.MyApplication
import com.daltetia.greece.R
import com.daltetia.greece.adapter.CourseAdapter
import com.daltetia.greece.adapter.CustomPagerAdapter
import com.daltetia.greece.adapter.LessionAdapter
import com.daltetia.greece.adapter.SleepAdapter
import com.daltetia.greece.model.CourseHomeModel
import com.daltetia.greece.model.DownloadFileModel
import com.daltetia.greece.model.FeaturedModel
import com.daltetia.greece.model.LessonHomeModel
import com.daltetia.greece.model.MeditationModel
import com.daltetia.greece.model.MeditationStateModel
import com.daltetia.greece.model.SleepModel
import com.daltetia.greece.utils.AppDatabase
import me.relex.circleindicator.CircleIndicator
import pl.pzienowicz.autoscrollviewpager.AutoScrollViewPager

class HomeFragment : Fragment(), LessionAdapter.OnLessonAdapterInteractionListener, View.OnClickListener,
    SleepAdapter.OnSleepAdapterInteractionListener, CustomPagerAdapter.AutoViewPagerItemClickListner,
    CourseAdapter.OnCourseAdapterInteractionListener, SwipeRefreshLayout.OnRefreshListener, PurchasesUpdatedListener,
    BillingClientStateListener {
    private var lessionArrayList: java.util.ArrayList<LessonHomeModel>? = null
    private var meditationModelArrayList: java.util.ArrayList<MeditationModel>? = null
    private var courseModelArrayList: java.util.ArrayList<CourseHomeModel>? = null
    private var featureModelArrayList: java.util.ArrayList<FeaturedModel>? = null
    private var sleepArrayList: ArrayList<SleepModel>? = null
    private lateinit var db: AppDatabase
    private var meditationStateModel: MeditationStateModel? = null
    private var meditationModel: MeditationModel? = null
    private var audioPath: String? = null
    private var pos = 0
    private var currentStreak = 0
    private var longestStreak = 0
    private lateinit var downloadFileModel: DownloadFileModel
    private var downloadFileModelOld: DownloadFileModel? = null
    private var filename: String? = null
    private var fileId: Int? = null

    // Reloads the home lists from the local database and refreshes the streak,
    // meditation, download and featured views.
    private fun loadDataFromDB() {
        // The lists are reused across reloads, so they are emptied before refilling to avoid
        // duplicate rows. All five must already be non-null.
        if (meditationModelArrayList!!.size > 0) {
            meditationModelArrayList!!.clear()
        }
        if (featureModelArrayList!!.size > 0) {
            featureModelArrayList!!.clear()
        }
        if (lessionArrayList!!.size > 0) {
            lessionArrayList!!.clear()
        }
        if (courseModelArrayList!!.size > 0) {
            courseModelArrayList!!.clear()
        }
        if (sleepArrayList!!.size > 0) {
            sleepArrayList!!.clear()
        }
        // The cast throws ClassCastException unless the DAO result is an ArrayList at runtime.
        meditationModelArrayList!!.addAll(db.meditationDao().all as ArrayList<MeditationModel>)
        lessionArrayList!!.addAll(db.lessionHomeDao().all as ArrayList<LessonHomeModel>)
        courseModelArrayList!!.addAll(db.courseHomeDao().all as ArrayList<CourseHomeModel>)
        featureModelArrayList!!.addAll(db.featureDao().all as ArrayList<FeaturedModel>)

        sleepArrayList!!.addAll(db.sleepDao().all as ArrayList<SleepModel>)


        // View lookups and requireContext need the fragment to be attached. Without this check,
        // view!! or requireContext would throw.
        if (isAdded) {
            view!!.findViewById<RelativeLayout>(R.id.rlMeditation).visibility = View.VISIBLE

            val meditationStateModelList: List<MeditationStateModel> = db.meditationStateDao().all
            // With an empty state table, meditationStateModel keeps whatever an earlier load
            // assigned.
            if (meditationStateModelList.isNotEmpty()) {
                meditationStateModel = meditationStateModelList[0]
            }

            // The safe call on a null field yields "null" as text, so the second test catches a
            // missing streak. meditationStateModel itself must already be set.
            if (meditationStateModel!!.currentStreak == 0 || meditationStateModel?.currentStreak.toString() == "null") {
                view!!.findViewById<TextView>(R.id.tvCurrentStreakNo).text = "0"
                view!!.findViewById<ProgressBar>(R.id.progressBarCurrent).progress = 0
            } else {

                val currentStreak = meditationStateModel?.currentStreak
                view!!.findViewById<TextView>(R.id.tvCurrentStreakNo).text = "" + currentStreak
                // Integer division scales the streak against 60, e.g. 15 gives 25 and 30 gives 50.
                // Streaks above 60 give values over 100.
                val progress = currentStreak!! * 100 / 60
                view!!.findViewById<ProgressBar>(R.id.progressBarCurrent).progress = progress
            }
        }
        // Picks the entry after the one whose meditateId matches the stored id. pos stops
        // advancing at the last index, and a match that leaves pos there resets it to 0. With no
        // match, pos stays at the last index.
        var meditaionId = MyApplication.prefs!!.meditaionId
        if (meditationModelArrayList!!.size > 0) {
            if (meditaionId != 0) {
                pos = 0
                for (model in meditationModelArrayList!!) {
                    if (pos != meditationModelArrayList!!.size - 1) {
                        pos++
                    }
                    if (model.meditateId != null) {
                        if (meditaionId == model.meditateId) {
                            if (pos == meditationModelArrayList!!.size - 1) {
                                pos = 0
                            }
                            break
                        }
                    }
                }
                meditationModel = meditationModelArrayList!![pos]
                if (isAdded) {
                    view!!.findViewById<TextView>(R.id.tvMaditationDay).text = meditationModel!!.title
                    setMeditationButtonColor(meditationModel!!.color)
                }
            } else {
                meditationModel = meditationModelArrayList!![0]
                if (isAdded) {
                    view!!.findViewById<TextView>(R.id.tvMaditationDay).text = meditationModelArrayList!![0].title
                    setMeditationButtonColor(meditationModelArrayList!![0].color)
                }
            }

            if (meditationModel != null) {
                audioPath = meditationModel!!.audioFile
                if (meditationModel!!.audioFile != null) {
                    if (isAdded) {
                        // Keeps the last path segment, e.g. "a/b/calm.mp3" gives "calm.mp3". A
                        // path with no '/' is kept whole, since lastIndexOf returns -1.
                        filename =
                            audioPath!!.substring(audioPath!!.lastIndexOf('/') + 1)
                        downloadFileModel = DownloadFileModel()
                        downloadFileModel.fileId = fileId
                        downloadFileModel.fileName = filename!!
                        downloadFileModel.title = meditationModel!!.title
                        downloadFileModel.subTitle = meditationModel!!.subTitle
                        downloadFileModel.fileType = "audio"
                        downloadFileModel.imageFile = ""
                        downloadFileModel.modelName = "meditationModel"
                        // The target folder is the download_path string followed by the package
                        // name and a trailing slash.
                        downloadFileModel.audioFilePath = requireContext().getString(R.string.download_path) + requireContext().packageName + "/"
                    }
                }

            }

            // filename is a field, so it still holds the value from an earlier load when the
            // current meditation has no audio file.
            if (filename != null) {
                downloadFileModelOld = db.downloadDao().loadDownloadFile(filename!!)
            }


            if (isAdded) {
                val ivDownload = view!!.findViewById<ImageView>(R.id.ivDownload)
                // A row in the download table for this file name marks it as already downloaded.
                if (downloadFileModelOld != null) {
                    ivDownload.setImageResource(R.drawable.ic_download_done_white)
                } else {
                    ivDownload.setImageResource(R.drawable.ic_download_light)
                }
                // Without either subscription flag, a non-"Free" meditation gets the lock icon in
                // place of the download state, and clicks are disabled.
                if (!MyApplication.prefs!!.subPurchase && !MyApplication.prefs!!.compSubPurchase) {
                    if (meditationModelArrayList!![pos].type != "Free") {
                        ivDownload.setImageResource(R.drawable.ic_lock_light)
                        ivDownload.setClickable(false)
                    } else {
                        ivDownload.setClickable(true)
                    }
                } else {
                    ivDownload.setClickable(true)
                }
            }
        }

        if (isAdded) {
            if (meditationStateModel != null) {
                // Either a null longestStreak or a null state model makes this text "null", so
                // both show 0.
                if (meditationStateModel?.longestStreak.toString() == "null") {
                    view!!.findViewById<TextView>(R.id.tvLongestStreakNo).text = "0"
                    view!!.findViewById<ProgressBar>(R.id.progressBarLongest).progress = 0
                } else {
                    val longestStreak = meditationStateModel?.longestStreak
                    view!!.findViewById<TextView>(R.id.tvLongestStreakNo).text = "" + longestStreak
                    val progress = longestStreak!! * 100 / 60
                    view!!.findViewById<ProgressBar>(R.id.progressBarLongest).progress = progress
                }
                if (meditationStateModel?.minuteMeditated.toString() == "null") {
                    view!!.findViewById<TextView>(R.id.tvMinutesCount).text = "0"
                } else {
                    view!!.findViewById<TextView>(R.id.tvMinutesCount).text = meditationStateModel?.minuteMeditated.toString()
                }

                if (meditationStateModel?.totalSessions.toString() == "null") {
                    view!!.findViewById<TextView>(R.id.tvTotalSessionsCount).text = "0"
                } else {
                    view!!.findViewById<TextView>(R.id.tvTotalSessionsCount).text = "" + meditationStateModel?.totalSessions
                }
            }


            // Any failure while setting up the featured pager is printed and swallowed, so the
            // rest of the load is not affected.
            try {
                val viewPager = view!!.findViewById<AutoScrollViewPager>(R.id.viewPager)
                viewPager.adapter = CustomPagerAdapter(requireActivity(), this, featureModelArrayList!!)
                // Advances every 5000 ms and cycles back after the last featured item.
                viewPager.setInterval(5000)
                viewPager.setDirection(AutoScrollViewPager.Direction.RIGHT)
                viewPager.setCycle(true)
                viewPager.setBorderAnimation(true)
                viewPager.setSlideBorderMode(AutoScrollViewPager.SlideBorderMode.TO_PARENT)
                viewPager.startAutoScroll()
                view!!.findViewById<CircleIndicator>(R.id.indicator).setViewPager(viewPager)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }


    }
}
