package com.daltetia.greece.fragments

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.downloader.PRDownloader
import com.google.android.gms.common.api.GoogleApiClient
import com.daltetia.greece.MyApplication
import com.daltetia.greece.Prefs
import com.daltetia.greece.R
import com.daltetia.greece.activity.FavoriteActivity
import com.daltetia.greece.activity.JounralActivity
import com.daltetia.greece.activity.PlayActivity
import com.daltetia.greece.activity.ProfileActivity
import com.daltetia.greece.activity.SearchActivity
import com.daltetia.greece.activity.SubScriptionActivity
import com.daltetia.greece.adapter.CourseAdapter
import com.daltetia.greece.adapter.CustomPagerAdapter
import com.daltetia.greece.adapter.LessionAdapter
import com.daltetia.greece.adapter.SleepAdapter
import com.daltetia.greece.model.CourseHomeModel
import com.daltetia.greece.model.CourseModel
import com.daltetia.greece.model.DownloadFileModel
import com.daltetia.greece.model.FeaturedModel
import com.daltetia.greece.model.LessonHomeModel
import com.daltetia.greece.model.MeditationModel
import com.daltetia.greece.model.MeditationStateModel
import com.daltetia.greece.model.PurchaseModel
import com.daltetia.greece.model.SleepModel
import com.daltetia.greece.utils.AppDatabase
import com.daltetia.greece.utils.CircleProgressView
import com.daltetia.greece.utils.ManagePermissions
import pl.pzienowicz.autoscrollviewpager.AutoScrollViewPager

/**
 * The home screen shows meditation stats and controls journal access. It also starts playback and
 * handles swipe-to-refresh and billing callbacks.
 */
class HomeFragment : Fragment(), LessionAdapter.OnLessonAdapterInteractionListener, View.OnClickListener, SleepAdapter.OnSleepAdapterInteractionListener, CustomPagerAdapter.AutoViewPagerItemClickListner
        , CourseAdapter.OnCourseAdapterInteractionListener, SwipeRefreshLayout.OnRefreshListener, PurchasesUpdatedListener, BillingClientStateListener {

    private var fileId: Int? = null
    private var path: String? = ""
    private var downloadId: Int = 0
    private var isHomeAPI: Boolean? = true
    private var managePermissions: ManagePermissions? =null
    private var managePermissions1: ManagePermissions? =null
    // Work posted here runs on the main thread, where views may be touched.
    var handler = Handler(Looper.getMainLooper())
    // This code is matched against the request code in the permission result to identify this
    // request.
    private val PermissionsRequestCode = 123
    private var customerId: String? = ""
    private var db: AppDatabase? = null
    private var courseModelArrayList: ArrayList<CourseHomeModel>? = null
    private var currentStreak = 0
    private var longestStreak = 0
    private var totalMin = 0
    private var totalSession = 0
    private var filename: String? = null

    private val courseModel = CourseModel()
    private var listener: OnHomeFragmentInteractionListener? = null
    private var lessionArrayList: ArrayList<LessonHomeModel>? = null
    private var featureModelArrayList: ArrayList<FeaturedModel>? = null
    private var meditationModelArrayList: ArrayList<MeditationModel>? = null
    private var meditationModel: MeditationModel? = null
    private var sleepArrayList: ArrayList<SleepModel>? = null


    private var skuListSubPurchase: List<PurchaseModel>? = null

    var billingClient: BillingClient? = null
    lateinit var mGoogleApiClient: GoogleApiClient
    var loginType: String = ""

    private var alertDialogHuwaieDevice: AlertDialog? = null
    private var alertDialogOtherDevice: AlertDialog? = null
    private var audioPath: String? = null
    private var colorCodes: List<String>? = null
    var currentPage = 0
    private var downloadFileModel: DownloadFileModel? = null
    private var downloadFileModelOld: DownloadFileModel? = null
    private var isLastPage = false
    private var modelName: String? = null
    private var pos = 0
    private var meditationStateModel: MeditationStateModel? = MeditationStateModel()
    private var authToken: String? = ""
    private val BASE_URL = "https://app-backend.example/api/"
    private var skuList: List<SkuDetails> = ArrayList()

    // Lets the host receive a course selection together with the fragment, menu id and position.
    interface OnHomeFragmentInteractionListener {
        fun onHomeFragmentInteractionListener(
            courseModel: CourseModel,
            fragment: Fragment,
            menuId: Int,
            positionId: Int
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onRefresh() {

        // onRefresh can arrive while the fragment is not added. The isAdded check keeps
        // requireView and requireContext from throwing.
        if (isAdded) {
            if (checkInternetConnection()) {
                getHomeScreenDetail()
            } else {
                // No fetch starts here, so the spinner is stopped by hand or it would keep
                // spinning.
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).setRefreshing(false)
                Toast.makeText(requireContext(),getString(R.string.str_check_internet_connection),Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val configuration = resources.configuration

        adjustFontScale(configuration)

        val permission = listOf<String>(
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        db = AppDatabase.getDatabase(requireContext())
        managePermissions = ManagePermissions(requireActivity(), permission, PermissionsRequestCode)

        // Both !! throw if prefs is null or customerId is null, ending view setup.
        customerId = MyApplication.prefs!!.customerId!!
        authToken = MyApplication.prefs!!.authToken

        // mPager lives in the companion object, so every HomeFragment instance shares it and the
        // latest view creation replaces it.
        mPager = view.findViewById(com.daltetia.greece.meditation.R.id.viewPager)

        // The lists are replaced on every view creation, so earlier content is dropped until it is
        // loaded again.
        featureModelArrayList = ArrayList()
        meditationModelArrayList = ArrayList()
        lessionArrayList = ArrayList()
        courseModelArrayList = ArrayList<CourseHomeModel>()
        sleepArrayList = ArrayList()

        val bold: Typeface = Typeface.createFromAsset(requireContext().assets, "OpenSans-Bold.ttf")
        val regular: Typeface = Typeface.createFromAsset(requireContext().assets, "OpenSans-Regular.ttf")
        val light: Typeface = Typeface.createFromAsset(requireContext().assets, "OpenSans-Light.ttf")

        requireView().findViewById<TextView>(R.id.tvHeader).setTypeface(bold)

        requireView().findViewById<TextView>(R.id.tvMinutesMeditated).setTypeface(regular)
        requireView().findViewById<TextView>(R.id.tvTotalSessions).setTypeface(regular)
        requireView().findViewById<TextView>(R.id.tvMinutesCount).setTypeface(bold)
        requireView().findViewById<TextView>(R.id.tvTotalSessionsCount).setTypeface(bold)
        // Both dialogs must exist before the tvMaditationDay listener can fire, because it
        // dereferences them with !!.
        dilogforHuwaiDevice()
        dilogforOtherDevice()
        requireView().findViewById<ImageView>(R.id.ivDownload).setOnClickListener(this)

        /// stats
        requireView().findViewById<TextView>(R.id.tvMinutesMeditated).setTypeface(regular)
        requireView().findViewById<TextView>(R.id.tvLongestStreak).setTypeface(light)
        requireView().findViewById<TextView>(R.id.tvCurrentStreak).setTypeface(light)
        requireView().findViewById<TextView>(R.id.tvLongestStreakNo).setTypeface(bold)
        requireView().findViewById<TextView>(R.id.tvCurrentStreakNo).setTypeface(bold)
        requireView().findViewById<TextView>(R.id.tvHeader).text = getString(R.string.str_meditation_stats)
        loginType = MyApplication.prefs!!.loginType.toString()
        requireView().findViewById<ImageView>(R.id.ivHeaderRight).setOnClickListener {
            // meditationStateModel starts as a new instance, so this check only matters if it is
            // later set to null.
            if(meditationStateModel!=null) {
                val intent = Intent(requireActivity(), ProfileActivity::class.java)
                intent.putExtra("meditationStateModel", meditationStateModel)
                startActivity(intent)
            }
        }
        requireView().findViewById<ImageView>(R.id.ivSearch).setOnClickListener { startActivity(Intent(requireActivity(),SearchActivity::class.java)) }
        requireView().findViewById<ImageView>(R.id.ivFav).setOnClickListener { startActivity(Intent(requireActivity(),FavoriteActivity::class.java)) }
            requireView().findViewById<ImageView>(R.id.ivHeaderLeft).setOnClickListener {
                val subPurchase = MyApplication.prefs!!.subPurchase
                val compSubPurchase = MyApplication.prefs!!.compSubPurchase
                // Either purchase flag opens the journal whatever firsttendays holds.
                if(subPurchase || compSubPurchase) {
                    MyApplication.prefs?.isfromhome = "home"
                    // The journal opens only while progressJSave is hidden, so a tap during that
                    // save does nothing.
                    if (requireView().findViewById<ProgressBar>(R.id.progressJSave).visibility != View.VISIBLE) {
                        startActivity(Intent(requireActivity(), JounralActivity::class.java))
                    }
                }else {
                    // Without a subscription, access depends on the time passed since firsttendays
                    val firsttendays = MyApplication.prefs!!.firsttendays
                    val timeDiff = getDisplayableTime(firsttendays)
                    Log.d("timeDiff >>>>>" , timeDiff.toString())
                    // Hour, minute and second results all count as within the free period. They
                    // are tested before "day" so that a same-day value goes straight to the
                    // journal.
                    if (timeDiff!!.toString().contains("hour", true) || timeDiff.toString().contains("second", true) || timeDiff.toString().contains("minute", true)) {
                        MyApplication.prefs?.isfromhome = "home"
                        if (requireView().findViewById<ProgressBar>(R.id.progressJSave).visibility != View.VISIBLE) {
                            startActivity(Intent(requireActivity(), JounralActivity::class.java))
                        }
                    } else if (timeDiff.toString().equals("yesterday", true)) {
                        MyApplication.prefs?.isfromhome = "home"
                        if (requireView().findViewById<ProgressBar>(R.id.progressJSave).visibility != View.VISIBLE) {
                            startActivity(Intent(requireActivity(), JounralActivity::class.java))
                        }

                    }else if (timeDiff.toString().contains("day", true)) {
                        // The first space-separated word must be an integer, or toInt throws here
                        // outside any try. For example, "11 days" gives 11, which is over 10, so
                        // the subscription screen opens. "10 days" still opens the journal.
                        val hr = timeDiff.split(" ".toRegex()).toTypedArray()
                        Log.d("DAYS >>>>>" , hr[0].toString())
                        val hours = hr[0].toInt()
                        if(hours > 10) {
                            MyApplication.prefs?.isfromhome = "home"
                            if (requireView().findViewById<ProgressBar>(R.id.progressJSave).visibility != View.VISIBLE) {
                                startActivity(Intent(requireActivity(), SubScriptionActivity::class.java))
                            }
                        }else{
                            MyApplication.prefs?.isfromhome = "home"
                            if (requireView().findViewById<ProgressBar>(R.id.progressJSave).visibility != View.VISIBLE) {
                                startActivity(Intent(requireActivity(), JounralActivity::class.java))
                            }
                        }
                    }else if (timeDiff.toString().contains("month", true) || timeDiff.toString().contains("year", true)) {
                        if (requireView().findViewById<ProgressBar>(R.id.progressJSave).visibility != View.VISIBLE) {
                            startActivity(Intent(requireActivity(), SubScriptionActivity::class.java))
                        }
                    }
                }
            }

        requireView().findViewById<TextView>(R.id.tvMaditationDay).setOnClickListener{
            // This has its own catch so that a downloader failure still lets the playback path
            // below run.
            try {
                // downloadId 0 means no download has been started. The status is compared by its
                // text, ignoring case, and a running download is cancelled before playback.
                if (downloadId != 0 && PRDownloader.getStatus(downloadId).toString()
                        .equals("running", true)
                ) {
                    PRDownloader.cancel(downloadId)
                    requireView().findViewById<CircleProgressView>(R.id.circleProgressNormalHome)
                        .visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.ivDownload).visibility =
                        View.VISIBLE
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                val subPurchase = MyApplication.prefs!!.subPurchase
                val compSubPurchase = MyApplication.prefs!!.compSubPurchase
                // pos indexes meditationModelArrayList, which starts empty on each view creation.
                // Until it is filled, this throws and the catch below ends the tap. "Free" is
                // matched case-sensitively.
                if (!subPurchase && !compSubPurchase && !meditationModelArrayList!![pos].type.equals("Free", false)) {
                    startActivity(Intent(context, SubScriptionActivity::class.java))
                    requireView().findViewById<ImageView>(R.id.ivDownload).visibility = View.VISIBLE
                } else {
                    val prefs = Prefs(requireContext())
                    val brand = prefs.brand
                    val isfirst = prefs.isfirst
                    val isfirsthuwaie = prefs.isfirsthuwaie

                    // The brand is matched case-sensitively, so only the exact lowercase "huawei"
                    // takes the Huawei path.
                    if (brand.equals("huawei", false)) {
                        // On Huawei the dialog shows on every tap until isfirsthuwaie is
                        // non-blank. On other devices it shows only when isfirst is blank and
                        // power saving is on.
                        if (isfirsthuwaie.isNullOrBlank()) {
                            // These dialogs are built by dilogforHuwaiDevice and
                            // dilogforOtherDevice during onViewCreated. The !! relies on those
                            // calls having run before any tap.
                            alertDialogHuwaieDevice!!.setCancelable(false)
                            alertDialogHuwaieDevice!!.show()
                        } else {
                            val intent = Intent(requireContext(), PlayActivity::class.java)
                            intent.putExtra("meditationModel", meditationModelArrayList!![pos])
                            intent.putExtra("meditationStateModel", meditationStateModel)
                            startActivity(intent)
                        }
                    } else {
                        if (isfirst.isNullOrBlank()) {
                            val powerManager =
                                requireContext().getSystemService(Context.POWER_SERVICE) as PowerManager
                            if (powerManager.isPowerSaveMode) {
                                Log.v("Brand", "Powersaving active: ")
                                alertDialogOtherDevice!!.setCancelable(false)
                                alertDialogOtherDevice!!.show()
                            } else {
                                Log.v("Brand", "Powersaving deactive: ")
                                val intent = Intent(requireContext(), PlayActivity::class.java)
                                intent.putExtra("meditationModel", meditationModelArrayList!![pos])
                                intent.putExtra("meditationStateModel", meditationStateModel)
                                startActivity(intent)
                            }
                        } else {
                            val intent = Intent(requireContext(), PlayActivity::class.java)
                            intent.putExtra("meditationModel", meditationModelArrayList!![pos])
                            intent.putExtra("meditationStateModel", meditationStateModel)
                            startActivity(intent)
                        }
                    }
                }
            }catch (e: Exception) {
                e.printStackTrace()
            }
        }

        requireView().findViewById<CircleProgressView>(R.id.circleProgressNormalHome).setOnClickListener {
            // Unlike the cancel in the tvMaditationDay listener, this one also resets the progress
            // to 0, so the ring starts empty when shown again.
            if (downloadId != 0 && PRDownloader.getStatus(downloadId).toString().equals("running", true)) {
                PRDownloader.cancel(downloadId)
                requireView().findViewById<CircleProgressView>(R.id.circleProgressNormalHome).progress = 0
                requireView().findViewById<CircleProgressView>(R.id.circleProgressNormalHome).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.ivDownload).visibility = View.VISIBLE
            }
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).setOnRefreshListener(this)
        // The swipe gesture starts disabled, so onRefresh cannot fire from a swipe until it is
        // enabled again.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).setEnabled(false)
    }

    companion object {

        private val LOG_TAG = "BillingRepository"
        private var mPager: AutoScrollViewPager? = null
        /**
         * Inside the class, the unqualified name currentPage refers to the instance property, not
         * this one.
         */
        private var currentPage = 0
        private var NUM_PAGES = 0

    }
}
