/*
 * Runs the home screen of a meditation app. On resume, and on a visible hint, it fetches the home
 * feed with Retrofit and copies its featured, lesson, sleep, meditation and course lists into the
 * local AppDatabase. It then redraws every list and stat from the database, not from the response.
 * Subscription state lives in the shared MyApplication.prefs store, which the server reply, the
 * Play Billing purchase query and the local purchase table all write and the click handlers read.
 * Every playback path goes through one brand and power-save gate built from two prebuilt dialogs,
 * and the current meditation's audio can be downloaded with PRDownloader and tracked in the
 * download table.
 */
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
import android.content.DialogInterface
import android.content.res.Configuration
import android.net.Uri
import android.provider.Settings.ACTION_BATTERY_SAVER_SETTINGS
import android.view.WindowManager
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryPurchasesParams
import java.text.SimpleDateFormat
import java.util.Calendar
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.daltetia.greece.interfaces.ApiUtils
import com.daltetia.greece.utils.Security
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import android.Manifest
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.snackbar.Snackbar
import com.daltetia.greece.model.CommanResponseModel
import com.daltetia.greece.model.LessonModel
import java.io.File
import com.daltetia.greece.activity.RegistrationActivity
import com.daltetia.greece.model.HomeModel
import com.daltetia.greece.model.MeditationPlayedModel
import java.util.Collections
import me.relex.circleindicator.CircleIndicator
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.provider.Settings
import com.downloader.OnCancelListener
import com.downloader.OnDownloadListener
import com.downloader.OnPauseListener
import com.downloader.OnProgressListener
import com.downloader.OnStartOrResumeListener
import com.downloader.Progress
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.daltetia.greece.activity.PlaySleepActivity
import com.daltetia.greece.activity.PlaySleepTimerActivity
import java.util.Date
import android.util.Base64
import android.view.animation.AnimationUtils
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.daltetia.greece.interfaces.MindFulNessAPI
import java.io.Serializable
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The home screen shows meditation stats and controls journal access. It also starts playback and
 * handles swipe-to-refresh and billing callbacks.
 *
 * Home screen: loads the home feed from the server, caches it in the local database, syncs
 * subscription flags into prefs, then redraws from the database. It also listens for
 * swipe-to-refresh and Play Billing events.
 */
class HomeFragment : Fragment(), LessionAdapter.OnLessonAdapterInteractionListener, View.OnClickListener, SleepAdapter.OnSleepAdapterInteractionListener, CustomPagerAdapter.AutoViewPagerItemClickListner
        , CourseAdapter.OnCourseAdapterInteractionListener, SwipeRefreshLayout.OnRefreshListener, PurchasesUpdatedListener, BillingClientStateListener {

    // Copied into the DownloadFileModel that loadDataFromDB builds; it starts as null.
    private var fileId: Int? = null
    // Full path of a downloaded file, built from audioFilePath plus fileName just before the
    // snackbar action in onClick deletes that file.
    private var path: String? = ""
    // PRDownloader id of the latest download started by downloadAudio, also stored in
    // prefs.downloadId. 0 means no download has started, so every status check and cancel tests it
    // against 0 before asking PRDownloader.
    private var downloadId: Int = 0
    // Copied from MyApplication.isHomeAPI inside the post block in onResume. getHomeScreenDetail
    // clears the global flag after any 200 reply with a body, so later resumes skip the fetch
    // until signOut sets the flag to true again.
    private var isHomeAPI: Boolean? = true
    // Asks for WRITE_EXTERNAL_STORAGE under PermissionsRequestCode. The system's answer comes back
    // through onRequestPermissionsResult, which hands it to processPermissionsResult.
    private lateinit var managePermissions: ManagePermissions
    private var managePermissions1: ManagePermissions? =null
    // Main-thread handler that onResume uses to hide the journal info note 8000 ms after showing
    // it.
    var handler = Handler(Looper.getMainLooper())
    // Request code shared by ManagePermissions and onRequestPermissionsResult; permission results
    // with any other code are ignored.
    private val PermissionsRequestCode = 123
    // Read from prefs once in onViewCreated with !!, so a missing id throws there. It is sent with
    // the home feed request and with setMeditationState.
    private var customerId: String = ""
    private lateinit var db: AppDatabase
    // Home course rows; like the other four lists, it is replaced by the server list in
    // getHomeScreenDetail and then cleared and refilled from the database by loadDataFromDB.
    private var courseModelArrayList: ArrayList<CourseHomeModel>? = null
    // These four counters are filled by checkDateOfMeditation from meditationStateModel whenever
    // the matching field is non-null. loadDataFromDB reads the state model directly rather than
    // these copies.
    private var currentStreak = 0
    private var longestStreak = 0
    private var totalMin = 0
    private var totalSession = 0
    // Last path segment of the current meditation's audio URL. A URL ending in /day3.mp3 gives
    // day3.mp3. It is the file name used for the download and the key for looking up the download
    // table.
    private var filename: String? = null

    private val courseModel = CourseModel()
    private var listener: OnHomeFragmentInteractionListener? = null
    // The lesson, featured, meditation and sleep lists start empty in onViewCreated. They are
    // refilled in place by loadDataFromDB, so click handlers that index them see the database
    // contents of the last redraw.
    private var lessionArrayList: ArrayList<LessonHomeModel>? = null
    private var featureModelArrayList: ArrayList<FeaturedModel>? = null
    private var meditationModelArrayList: ArrayList<MeditationModel>? = null
    // The meditation offered on the main button, chosen by loadDataFromDB from pos. Its audio URL
    // and title feed the download model.
    private var meditationModel: MeditationModel? = null
    private var sleepArrayList: ArrayList<SleepModel>? = null


    // Snapshot of the purchase-model table taken by loadPurchaseItem; each row is replayed into
    // prefs and reported to the server.
    private var skuListSubPurchase: List<PurchaseModel>? = null

    // Rebuilt by every setBillingConnect call, which runs on each resume and after each home feed
    // sync. This fragment is both its purchase listener and its connection listener.
    var billingClient: BillingClient? = null
    lateinit var mGoogleApiClient: GoogleApiClient
    var loginType: String = ""

    // The two warning dialogs are built once in onViewCreated. Every playback entry point shows
    // one of them as non-cancelable until the user answers it, which sets a prefs flag.
    private var alertDialogHuwaieDevice: AlertDialog? = null
    private var alertDialogOtherDevice: AlertDialog? = null
    private var audioPath: String? = null
    private lateinit var colorCodes: List<String>
    var currentPage = 0
    // Assigned only in loadDataFromDB when the current meditation has an audio URL. The completion
    // callback in downloadAudio inserts this model into the download table.
    private lateinit var downloadFileModel: DownloadFileModel
    // The download-table row for the current meditation's file, or null. When it is non-null, the
    // download icon shows the done state and a tap offers deletion instead of a new download.
    private var downloadFileModelOld: DownloadFileModel? = null
    private var isLastPage = false
    private var modelName: String? = null
    // Index into meditationModelArrayList of the meditation shown on the main button. The title
    // click and the download lock check both read the entry at this index.
    private var pos = 0
    // Streak and total stats. It starts as an empty model, is replaced by the server's state, and
    // then by the first stored row in loadDataFromDB. It is passed as an extra to ProfileActivity
    // and PlayActivity.
    private var meditationStateModel: MeditationStateModel? = MeditationStateModel()
    // Read from prefs in onViewCreated; getHomeScreenDetail force-unwraps it when building the
    // request.
    private var authToken: String? = ""
    private val BASE_URL = "https://app-backend.example/api/"
    private var skuList: List<SkuDetails> = ArrayList()

    // The host activity must implement this, and onAttach enforces it. A tapped course arrives
    // here as a CourseModel, together with a new CoursesFragment and the courses menu id.
    interface OnHomeFragmentInteractionListener {
        fun onHomeFragmentInteractionListener(
            courseModel: CourseModel,
            fragment: Fragment,
            menuId: Int,
            positionId: Int
        )
    }

    // Inflates without attaching to the container; all view wiring happens later in onViewCreated.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    // Pull-to-refresh callback. With a connection, getHomeScreenDetail starts the spinner and
    // stops it when it gets an answer. Without a connection, the spinner is stopped here, because
    // nothing else would stop it.
    override fun onRefresh() {

        if (isAdded) {
            if (checkInternetConnection()) {
                getHomeScreenDetail()
            } else {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).setRefreshing(false)
                Toast.makeText(requireContext(),getString(R.string.str_check_internet_connection),Toast.LENGTH_SHORT).show()
            }
        }
    }

    // Runs once per created view. It caps the font scale, creates the database handle, the
    // permission helper, the empty lists and both dialogs, and wires the click handlers. No data
    // is loaded here; onResume does the first redraw and fetch.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val configuration = resources.configuration

        // Changes the context's resources before any text is styled, so text sizes on this screen
        // never exceed the 1.0 scale.
        adjustFontScale(configuration)

        val permission = listOf<String>(
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The database handle must exist before onResume calls loadDataFromDB and before any click
        // handler touches a DAO.
        db = AppDatabase.getDatabase(requireContext())
        managePermissions = ManagePermissions(requireActivity(), permission, PermissionsRequestCode)

        customerId = MyApplication.prefs!!.customerId!!
        authToken = MyApplication.prefs!!.authToken

        // mPager lives in the companion object, so it is shared across instances. This lookup uses
        // the R class of the meditation package, while most lookups use the app R.
        mPager = view.findViewById(com.daltetia.greece.meditation.R.id.viewPager)

        // The lists start empty, so loadDataFromDB can clear and refill them safely even before
        // any server reply arrives.
        featureModelArrayList = ArrayList()
        meditationModelArrayList = ArrayList()
        lessionArrayList = ArrayList()
        courseModelArrayList = ArrayList<CourseHomeModel>()
        sleepArrayList = ArrayList()

        // Each typeface is loaded from the APK assets folder; createFromAsset throws if the named
        // file is absent.
        val bold: Typeface = Typeface.createFromAsset(requireContext().assets, "OpenSans-Bold.ttf")
        val regular: Typeface = Typeface.createFromAsset(requireContext().assets, "OpenSans-Regular.ttf")
        val light: Typeface = Typeface.createFromAsset(requireContext().assets, "OpenSans-Light.ttf")

        requireView().findViewById<TextView>(R.id.tvHeader).setTypeface(bold)

        requireView().findViewById<TextView>(R.id.tvMinutesMeditated).setTypeface(regular)
        requireView().findViewById<TextView>(R.id.tvTotalSessions).setTypeface(regular)
        requireView().findViewById<TextView>(R.id.tvMinutesCount).setTypeface(bold)
        requireView().findViewById<TextView>(R.id.tvTotalSessionsCount).setTypeface(bold)
        // Both dialogs are built now, so that later click handlers can show them through !!
        // without building them again.
        dilogforHuwaiDevice()
        dilogforOtherDevice()
        // Download icon taps go to onClick, which either offers to delete the existing file or
        // starts a new download.
        requireView().findViewById<ImageView>(R.id.ivDownload).setOnClickListener(this)

        /// stats
        requireView().findViewById<TextView>(R.id.tvMinutesMeditated).setTypeface(regular)
        requireView().findViewById<TextView>(R.id.tvLongestStreak).setTypeface(light)
        requireView().findViewById<TextView>(R.id.tvCurrentStreak).setTypeface(light)
        requireView().findViewById<TextView>(R.id.tvLongestStreakNo).setTypeface(bold)
        requireView().findViewById<TextView>(R.id.tvCurrentStreakNo).setTypeface(bold)
        requireView().findViewById<TextView>(R.id.tvHeader).text = getString(R.string.str_meditation_stats)
        loginType = MyApplication.prefs!!.loginType.toString()
        // Profile opens with the current stats model as an extra; the tap does nothing if the
        // model has become null.
        requireView().findViewById<ImageView>(R.id.ivHeaderRight).setOnClickListener {
            if(meditationStateModel!=null) {
                val intent = Intent(requireActivity(), ProfileActivity::class.java)
                intent.putExtra("meditationStateModel", meditationStateModel)
                startActivity(intent)
            }
        }
        requireView().findViewById<ImageView>(R.id.ivSearch).setOnClickListener { startActivity(Intent(requireActivity(),SearchActivity::class.java)) }
        requireView().findViewById<ImageView>(R.id.ivFav).setOnClickListener { startActivity(Intent(requireActivity(),FavoriteActivity::class.java)) }
            // Journal button. Subscribers go straight to the journal. For others, the age of
            // firsttendays, as phrased by getDisplayableTime, decides: any second, minute or hour
            // phrase, yesterday, or 2 to 10 days opens the journal; 11 to 29 days and any month or
            // year phrase open the subscription screen. Each branch does nothing while
            // progressJSave is visible, which onResume shows for 2 seconds after a journal save.
            requireView().findViewById<ImageView>(R.id.ivHeaderLeft).setOnClickListener {
                val subPurchase = MyApplication.prefs!!.subPurchase
                val compSubPurchase = MyApplication.prefs!!.compSubPurchase
                if(subPurchase || compSubPurchase) {
                    MyApplication.prefs?.isfromhome = "home"
                    if (requireView().findViewById<ProgressBar>(R.id.progressJSave).visibility != View.VISIBLE) {
                        startActivity(Intent(requireActivity(), JounralActivity::class.java))
                    }
                }else {
                    // Without a subscription, access depends on the time passed since firsttendays
                    val firsttendays = MyApplication.prefs!!.firsttendays
                    val timeDiff = getDisplayableTime(firsttendays)
                    Log.d("timeDiff >>>>>" , timeDiff.toString())
                    // 'an hour ago' and 'a minute ago' also match here, because the tests look for
                    // substrings and ignore case.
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
                        // The number is the first word of the phrase. '12 day ago' gives 12, which
                        // is over 10, so the subscription screen opens. '10 day ago' still opens
                        // the journal.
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

        // Tapping the meditation title first cancels a running download of its audio and brings
        // the download icon back. It then plays the entry at pos, so the button and the player
        // always refer to the same list index.
        requireView().findViewById<TextView>(R.id.tvMaditationDay).setOnClickListener{
            try {
                // The download status is compared by its string form, so only a status that prints
                // as 'running' in any case counts as active.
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
                // Non-subscribers are sent to the subscription screen unless the entry's type is
                // exactly 'Free'. The comparison is case-sensitive, so 'free' counts as paid.
                if (!subPurchase && !compSubPurchase && !meditationModelArrayList!![pos].type.equals("Free", false)) {
                    startActivity(Intent(context, SubScriptionActivity::class.java))
                    requireView().findViewById<ImageView>(R.id.ivDownload).visibility = View.VISIBLE
                } else {
                    val prefs = Prefs(requireContext())
                    val brand = prefs.brand
                    val isfirst = prefs.isfirst
                    val isfirsthuwaie = prefs.isfirsthuwaie

                    // The brand match is case-sensitive. Huawei devices see the Huawei dialog
                    // until isfirsthuwaie has text; after that, playback starts directly.
                    if (brand.equals("huawei", false)) {
                        if (isfirsthuwaie.isNullOrBlank()) {
                            alertDialogHuwaieDevice!!.setCancelable(false)
                            alertDialogHuwaieDevice!!.show()
                        } else {
                            // PlayActivity gets both the chosen meditation and the current stats
                            // model as extras.
                            val intent = Intent(requireContext(), PlayActivity::class.java)
                            intent.putExtra("meditationModel", meditationModelArrayList!![pos])
                            intent.putExtra("meditationStateModel", meditationStateModel)
                            startActivity(intent)
                        }
                    } else {
                        // On other brands, the battery-saver dialog appears only while isfirst is
                        // blank and power save mode is on. When power save is off, playback starts
                        // without touching the flag.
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

        // Tapping the progress ring cancels a running download and sets the ring to 0, so the next
        // download starts from an empty ring; a finished or idle download ignores the tap.
        requireView().findViewById<CircleProgressView>(R.id.circleProgressNormalHome).setOnClickListener {
            if (downloadId != 0 && PRDownloader.getStatus(downloadId).toString().equals("running", true)) {
                PRDownloader.cancel(downloadId)
                requireView().findViewById<CircleProgressView>(R.id.circleProgressNormalHome).progress = 0
                requireView().findViewById<CircleProgressView>(R.id.circleProgressNormalHome).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.ivDownload).visibility = View.VISIBLE
            }
        }

        // This fragment becomes the refresh listener, but the next line turns the pull gesture
        // off, so onRefresh runs only if the layout is enabled again.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).setOnRefreshListener(this)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).setEnabled(false)
    }

    // Turns an epoch-millisecond timestamp into an English phrase measured back from now, or
    // returns null when the timestamp is not in the past. Bands: under 60 s gives 'N second ago',
    // under 2 min 'a minute ago', under 45 min 'N minute ago', under 90 min 'an hour ago', under
    // 24 h 'N hour ago', under 48 h 'yesterday', under 30 days 'N day ago', under 360 days months,
    // then years. Example: 3 h 10 min ago is 11400 s, hours 3, so the result is '3 hour ago'.
    fun getDisplayableTime(delta: Long): String? {
        val difference: Long
        val mDate = System.currentTimeMillis()
        if (mDate > delta) {
            // Integer division to whole seconds drops the millisecond remainder, so 1999 ms counts
            // as 1 s.
            difference = (mDate - delta) / 1000
            val seconds = difference
            val minutes = seconds / 60
            val hours = minutes / 60
            val days = hours / 24
            val months = days / 31
            val years = days / 365
            if (seconds < 0) {
                return "not yet"
            }
            if (seconds < 60) {
                return if (seconds == 1L) "one second ago" else "$seconds second ago"
            }
            if (seconds < 120) {
                return "a minute ago"
            }
            if (seconds < 45 * 60) {
                return "$minutes minute ago"
            }
            if (seconds < 90 * 60) {
                return "an hour ago"
            }
            if (seconds < 24 * 60 * 60) {
                return "$hours hour ago"
            }
            if (seconds < 48 * 60 * 60) {
                return "yesterday"
            }
            if (seconds < 30 * 24 * 60 * 60) {
                return "$days day ago"
            }
            // Months count 31-day units, so 45 days gives 1 and reads 'one month ago', and 100
            // days gives '3 month ago'. Years count 365-day units, so 400 days gives 'one year
            // ago'.
            if (seconds < 12 * 30 * 24 * 60 * 60) {
                return if (months <= 1) "one month ago" else "$months month ago"
            } else {
                return if (years <= 1) "one year ago" else "$years year ago"
            }
        }
        return null
    }

    // Caps the font scale at 1.0. When the system scale is larger, it rewrites fontScale,
    // recomputes scaledDensity as fontScale times density, and pushes both into the context's
    // resources, so larger system text settings do not enlarge this screen. Scales of 1.0 or less
    // are left alone, and any failure is only printed.
    private fun adjustFontScale(configuration: Configuration) {
        try {
            if (configuration.fontScale > 1.0) {
                run {
                    configuration.fontScale = 1.0f
                    val metrics = resources.displayMetrics
                    val wm = requireContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
                    // getMetrics first refills metrics from the default display, so the
                    // scaledDensity written next is based on the real density.
                    wm.defaultDisplay.getMetrics(metrics)
                    metrics.scaledDensity = configuration.fontScale * metrics.density
                    requireContext().resources
                        .updateConfiguration(configuration, metrics)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    // Builds the Huawei warning without showing it. Both buttons share the same two-branch handler
    // keyed on the pressed button. The positive button stores 'no' in isfirsthuwaie and opens the
    // troubleshooting page in a browser. The negative button stores 'no' and cancels the dialog.
    // Either way the playback gates stop showing it afterwards.
    fun dilogforHuwaiDevice() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(requireContext())
        builder.setMessage("Κάποιες Huawei συσκευές μπλοκάρουν αυτόματα τα ηχητικά αρχεία για να εξοικονομήσουν μπαταρία.\nΠαρακαλούμε απενεργοποιήστε αυτή τη λειτουργία για την εφαρμογή μας για να την απολαύσετε στο 100% χωρίς διακοπές.")
        builder.setPositiveButton(getString(R.string.str_btn_go_link), DialogInterface.OnClickListener { dialog, id ->
            when (id) {
                DialogInterface.BUTTON_NEGATIVE -> {
                    Prefs(requireContext()).isfirsthuwaie = "no"

                    alertDialogHuwaieDevice!!.cancel()
                }
                DialogInterface.BUTTON_POSITIVE -> {
                    Prefs(requireContext()).isfirsthuwaie = "no"

                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse("https://www.meditation-app.example/app-troubleshooting")
                    startActivity(intent)
                }
            }
        }
        )

        builder.setNegativeButton(getString(R.string.str_btn_go_cncld), DialogInterface.OnClickListener { dialog, id ->
            when (id) {
                DialogInterface.BUTTON_NEGATIVE -> {
                    Prefs(requireContext()).isfirsthuwaie = "no"

                    alertDialogHuwaieDevice!!.cancel()
                }
                DialogInterface.BUTTON_POSITIVE -> {
                    Prefs(requireContext()).isfirsthuwaie = "no"

                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse("https://www.meditation-app.example/app-troubleshooting")
                    startActivity(intent)
                }
            }
        })

        alertDialogHuwaieDevice = builder.create()
    }

    // Builds the battery-saver warning for devices of other brands. The positive button opens the
    // system battery saver settings without storing anything, so the dialog can return while power
    // save stays on. The negative button stores 'no' in isfirst, after which the gates no longer
    // check power save.
    fun dilogforOtherDevice() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(requireContext())
        builder.setMessage("Η λειτουργία Εξοικονόμηση Μπαταρίας είναι ενεργή. Αυτό μπορεί να διακόψει τα ηχητικά αρχεία στη μέση.\nΠροτείνουμε να απενεργοποιήσετε αυτή τη λειτουργία για να απολαύσετε την εφαρμογή μας στο 100% χωρίς διακοπές.")
        builder.setPositiveButton(getString(R.string.str_btn_go_settings), DialogInterface.OnClickListener { dialog, id ->
            when (id) {
                DialogInterface.BUTTON_NEGATIVE -> {
                    try {
                        Prefs(requireContext()).isfirst = "no"
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    alertDialogOtherDevice!!.cancel()

                }
                DialogInterface.BUTTON_POSITIVE -> {
                    try {
                        // The launch is wrapped because a device may have no activity for this
                        // settings action, and starting an unmatched intent throws.
                        startActivity(Intent(ACTION_BATTERY_SAVER_SETTINGS))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        })
        builder.setNegativeButton(getString(R.string.str_btn_go_cncld), DialogInterface.OnClickListener { dialog, id ->
            when (id) {
                DialogInterface.BUTTON_NEGATIVE -> {
                    try {
                        Prefs(requireContext()).isfirst = "no"
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    alertDialogOtherDevice!!.cancel()

                }
                DialogInterface.BUTTON_POSITIVE -> {
                    try {
                        startActivity(Intent(ACTION_BATTERY_SAVER_SETTINGS))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        )
        alertDialogOtherDevice = builder.create()
    }

    // Builds a fresh BillingClient with this fragment as purchase and connection listener, then
    // starts connecting. onBillingSetupFinished continues with queryPurchasesAsync once the result
    // is OK. The billing library will not build a client unless pending purchases are enabled.
    private fun setBillingConnect() {
        try {
            billingClient = BillingClient.newBuilder(requireActivity()).enablePendingPurchases().setListener(this).build()
            billingClient!!.startConnection(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // When the connection drops, it reconnects only if the client reports that it is not ready.
    override fun onBillingServiceDisconnected() {
        try {
            Log.d("BillingRepository", "onBillingServiceDisconnected")
            connectToPlayBillingService()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Only an OK setup continues, and the purchase query is posted to the UI thread;
    // BILLING_UNAVAILABLE and every other code are just logged with their debug message.
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                Log.d("BillingRepository", "onBillingSetupFinished successfully")
                requireActivity().runOnUiThread { queryPurchasesAsync() }
            }
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> Log.d("BillingRepository", billingResult.debugMessage)
            else -> Log.d("BillingRepository", billingResult.debugMessage)
        }
    }

    // Purchase updates are only logged here. Subscription state is synced through
    // queryPurchasesAsync and the server reply instead. A null list throws inside the try and is
    // printed.
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        try {
            Log.d("BillingRepository", "onPurchasesUpdated successfully  ${purchases!!.size}")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Returns true when it started a new connection attempt. It returns false when the client was
    // already ready, or when there is no client, because the !! then throws and the catch falls
    // through.
    private fun connectToPlayBillingService(): Boolean {
        try {
            Log.d("BillingRepository", "connectToPlayBillingService")
            return if (!billingClient!!.isReady) {
                billingClient!!.startConnection(this)
                true
            } else {
                false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false

    }

    // Syncs active Play subscriptions into prefs, the server and the local purchase tables. The
    // purchase-model table is emptied first, so processPurchases rebuilds it from this query
    // alone. Promo or domain accounts keep their server-granted state. For the other accounts, a
    // purchased gold_monthly or gold_yearly first entry is reported to the server and sets
    // subPurchase, while an empty result clears subPurchase and reports a cancellation. Both paths
    // then run processPurchases 100 ms later on the main looper.
    private fun queryPurchasesAsync() {
        db.purchaseModelDao().deleteAll()
        Log.d("BillingRepository", "queryPurchasesAsync called")
        val purchasesResult: MutableSet<Purchase> = HashSet()

        billingClient!!.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()) { billingResult, list ->
            run {
                purchasesResult.addAll(list)
                Log.d("BillingRepository", "queryPurchasesAsync SUBS results: ${list.size}")

                if (list.isNotEmpty()) {
                    // Accounts subscribed through promo or domain only log here and never reach
                    // processPurchases, so Play purchases do not overwrite their flags.
                    if (MyApplication.prefs!!.loginThrough.equals("promo", ignoreCase = true) || MyApplication.prefs!!.loginThrough.equals("domain", ignoreCase = true)) {
                        Log.d("PURRCHASED", MyApplication.prefs!!.loginThrough.toString())
                    } else {

                        // Only the first purchase and its first product are inspected. A pending
                        // first purchase, or a different product, skips both branches but still
                        // reaches processPurchases.
                        if (list.get(0).purchaseState == Purchase.PurchaseState.PURCHASED && list.get(0).products[0].equals(GameSku.GOLD_MONTHLY)) {
                            Log.d("PURRCHASED", "API Called")
                            Log.d("PURRCHASED", "TIME : " + list.get(0).purchaseTime)
                            Log.d("PURRCHASED", "ID : " + list.get(0).orderId)
                            Log.d("PURRCHASED", "STATE : " + list.get(0).purchaseState)

                            // The start date goes to the server as yyyy-MM-dd in the device's time
                            // zone. This call passes 0 as the purchase time, while
                            // loadPurchaseItem passes the stored one.
                            val formatter = SimpleDateFormat("yyyy-MM-dd")

                            val calendar = Calendar.getInstance()

                            calendar.setTimeInMillis(list.get(0).purchaseTime);

                            val formattedDate: String = formatter.format(calendar.getTime())

                            //Update data
                            updateSubscribeAppNew("Monthly", getString(R.string.monthly_price), 0, list.get(0).orderId.toString(), formattedDate.toString())

                            try {
                                MyApplication.prefs!!.subPurchase = true
                                MyApplication.prefs!!.subscriptionType = getString(R.string.str_monthly)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        } else if (list.get(0).purchaseState == Purchase.PurchaseState.PURCHASED && list.get(0).products[0].equals(GameSku.GOLD_YEARLY)) {

                            Log.d("PURRCHASED", "API Called")
                            Log.d("PURRCHASED", "TIME : " + list.get(0).purchaseTime)
                            Log.d("PURRCHASED", "ID : " + list.get(0).orderId)
                            Log.d("PURRCHASED", "STATE : " + list.get(0).purchaseState)

                            val formatter = SimpleDateFormat("yyyy-MM-dd")

                            val calendar = Calendar.getInstance()

                            calendar.setTimeInMillis(list.get(0).purchaseTime);

                            val formattedDate: String = formatter.format(calendar.getTime())

                            //Update data
                            updateSubscribeAppNew("Yearly", getString(R.string.yearly_price), 0, list.get(0).orderId.toString(), formattedDate.toString())

                            try {
                                MyApplication.prefs!!.subPurchase = true
                                MyApplication.prefs!!.subscriptionType = getString(R.string.str_yearly)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        }

                        // Processing goes through the main looper after 100 ms, so the database
                        // redraw at its end runs on the UI thread.
                        requireActivity().runOnUiThread {
                            try {
                                Handler(Looper.getMainLooper()).postDelayed({ processPurchases(purchasesResult) }, 100)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }

                }
                else {
                    // A promo or domain account with no Play purchase keeps its flags untouched.
                    if (MyApplication.prefs!!.loginThrough.equals("promo", ignoreCase = true) || MyApplication.prefs!!.loginThrough.equals("domain", ignoreCase = true)) {
                    } else {

                        Log.d("BillingRepository", "API Cancel Called")
                        // The cancellation is reported to the server on every query that returns
                        // no subscription, not only on the first such query.
                        MyApplication.prefs!!.subPurchase = false
                        cancelSubscribeApp()

                        requireActivity().runOnUiThread {
                            try {
                                Handler(Looper.getMainLooper()).postDelayed({ processPurchases(purchasesResult) }, 100)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Check if subscription purchases are supported.
     *
     * @return true if subscription purchases are supported, false otherwise
     */
    private fun isSubscriptionSupported(): Boolean {
        val billingResult:
                BillingResult = billingClient!!.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)

        return when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> true
            // A dropped connection starts a reconnect, and this call reports false; the caller has
            // to ask again after setup finishes.
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                connectToPlayBillingService()
                false
            }
            else -> {
                Log.w("BillingRepository", "isSubscriptionSupported() error: " + billingResult.debugMessage);
                false
            }
        }
    }

    // Keeps purchased entries whose signature verifies, mirrors each monthly or yearly one into
    // the purchase-model table, and logs pending ones; other states are skipped. Valid purchases
    // are split into consumables and the rest. All of them are stored in the purchase table, the
    // non-consumables are acknowledged, and loadPurchaseItem then reads the mirrored table back
    // into prefs.
    private fun processPurchases(purchasesResult: Set<Purchase>) {
        Log.d(TAG, "processPurchases called")
        // Sized to the input, since at most every purchase in the batch can be valid.
        val validPurchases = HashSet<Purchase>(purchasesResult.size)
        Log.d(
            TAG, "processPurchases newBatch content $purchasesResult")
        var purchaseModel: PurchaseModel
        for (purchase in purchasesResult) {
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                if (isSignatureValid(purchase)) {
                    validPurchases.add(purchase)
                    purchaseModel = PurchaseModel()
                    purchaseModel.orderId = purchase.orderId.toString()
                    // Only the first product of each purchase is stored, so a purchase carrying
                    // several products is recorded under its first one.
                    purchaseModel.productId = purchase.skus[0].toString()
                    purchaseModel.acknowledged = purchase.isAcknowledged
                    purchaseModel.packageName = purchase.packageName
                    purchaseModel.purchaseToken = purchase.purchaseToken
                    purchaseModel.purchaseState = purchase.purchaseState
                    purchaseModel.purchaseTime = purchase.purchaseTime

                    // Only the two subscription products reach the purchase-model table that
                    // loadPurchaseItem reads; any other valid product is kept only in the purchase
                    // table.
                    if(purchase.skus[0] == GameSku.GOLD_MONTHLY){
                        db.purchaseModelDao().insertAll(purchaseModel)
                    }else if (purchase.skus[0] == GameSku.GOLD_YEARLY){
                        db.purchaseModelDao().insertAll(purchaseModel)
                    }
                }
            } else if (purchase.purchaseState == Purchase.PurchaseState.PENDING) {
                Log.d(
                    TAG,
                    "Received a pending purchase of SKU: ${purchase.skus[0]}"
                )
            }
        }
        // Consumables are purchases whose first product is in CONSUMABLE_SKUS; everything else is
        // treated as non-consumable and acknowledged.
        val (consumables, nonConsumables) =
            validPurchases.partition {
                GameSku.CONSUMABLE_SKUS.contains(it.skus[0])
            }

        Log.d(
            TAG, "processPurchases consumables content $consumables")
        Log.d(
            TAG, "processPurchases non-consumables content $nonConsumables")
        // The stored purchases are read only to log their count before the new batch is inserted.
        val purchases = db.purchaseDao().getPurchases()
        Log.d(TAG, "processPurchases purchases in the lcl db ${purchases?.size}")

        db.purchaseDao().insert(*validPurchases.toTypedArray())

        acknowledgeNonConsumablePurchasesAsync(nonConsumables)

        loadPurchaseItem()
    }

    /**
     * Verifies the purchase signature against the app's public key.
     */
    private fun isSignatureValid(purchase: Purchase): Boolean {
        return Security.verifyPurchase(
            Security.BASE_64_ENCODED_PUBLIC_KEY, purchase.originalJson, purchase.signature
        )
    }


    // Sends one acknowledge request per purchase, whether or not Play already marks it
    // acknowledged. Each result is only logged, with the purchase and result on success.
    private fun acknowledgeNonConsumablePurchasesAsync(nonConsumables: List<Purchase>) {
        nonConsumables.forEach { purchase ->
            val params = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
            billingClient!!.acknowledgePurchase(params) { billingResult ->
                when (billingResult.responseCode) {
                    BillingClient.BillingResponseCode.OK -> {
                        Log.d(TAG, "::: -- $purchase")
                        Log.d(TAG, "::: -- $billingResult")
                        Log.d(TAG, "acknowledgeNonConsumablePurchasesAsync response is ${billingResult.debugMessage}")
                    }
                    else -> {
                        Log.d(TAG, "acknowledgeNonConsumablePurchasesAsync response is ${billingResult.debugMessage}")
                    }
                }
            }

        }
    }

    // Reads the purchase-model table. For each monthly or yearly row of an account not linked
    // through promo or domain, it sets purchaseDate, subPurchase and subscriptionType, and reports
    // the row to the server with its stored purchase time and a yyyy-MM-dd start date. With
    // several rows, the last one processed decides the prefs values. It ends with a database
    // redraw if the fragment is still attached.
    private fun loadPurchaseItem() {
        Log.d(TAG, "loadPurchaseItem called")
        try {

            skuListSubPurchase = db.purchaseModelDao().getAll()

            for (i in 0 until skuListSubPurchase!!.size) {
                Log.e(TAG, skuListSubPurchase!![i].productId + ":@@@")
                if (!MyApplication.prefs!!.loginThrough.equals("promo", true) &&
                        !MyApplication.prefs!!.loginThrough.equals("domain", true)) {
                    // Product ids are compared ignoring case here, while processPurchases compares
                    // them exactly when filling this table.
                    if (skuListSubPurchase!![i].productId.equals(GameSku.GOLD_MONTHLY, true)) {
                        if (isAdded) {
                            MyApplication.prefs!!.purchaseDate = skuListSubPurchase!![i].purchaseTime!!
                            MyApplication.prefs!!.subPurchase = true
                            MyApplication.prefs!!.subscriptionType = getString(R.string.str_monthly)
                        }
                    } else if (skuListSubPurchase!![i].productId.equals(GameSku.GOLD_YEARLY, true)) {
                        MyApplication.prefs!!.purchaseDate = skuListSubPurchase!![i].purchaseTime!!
                        MyApplication.prefs!!.subPurchase = true
                        MyApplication.prefs!!.subscriptionType = getString(R.string.str_yearly)

                    }
                } else {
                    Log.d(TAG, MyApplication.prefs!!.loginThrough.toString())
                }
                // This second test over the same row sends the server report; the first test only
                // updated prefs.
                if (!MyApplication.prefs!!.loginThrough.equals("promo", true) && !MyApplication.prefs!!.loginThrough.equals("domain", true)) {
                    if (skuListSubPurchase!![i].productId.equals(GameSku.GOLD_MONTHLY, true)) {
                        Log.d(TAG, "API Called Monthly")
                        val sdf = SimpleDateFormat("yyyy-MM-dd")
                        val calendar = Calendar.getInstance()
                        calendar.timeInMillis = skuListSubPurchase!![i].purchaseTime!!
                        val purrchaseDate = sdf.format(calendar.time)
                        Log.d("PURRCHASED", "TIME : " + skuListSubPurchase!![i].purchaseTime)
                        Log.d("PURRCHASED", "ID : " + skuListSubPurchase!![i].orderId)
                        Log.d("PURRCHASED", "TOKEN : " + skuListSubPurchase!![i].purchaseToken)
                        Log.d("PURRCHASED", "STATE : " + skuListSubPurchase!![i].purchaseState)

                        updateSubscribeAppNew(
                                "Monthly",
                                getString(R.string.monthly_price),
                                skuListSubPurchase!![i].purchaseTime!!,
                                skuListSubPurchase!![i].orderId.toString(),
                                purrchaseDate.toString()
                        )
                    } else if (skuListSubPurchase!![i].productId.equals(GameSku.GOLD_YEARLY, true)) {
                        Log.d(TAG, "API Called Yearly")
                        val sdf = SimpleDateFormat("yyyy-MM-dd")
                        val calendar = Calendar.getInstance()
                        calendar.timeInMillis = skuListSubPurchase!![i].purchaseTime!!
                        val purrchaseDate = sdf.format(calendar.time)
                        Log.d("PURRCHASED", "TIME : " + skuListSubPurchase!![i].purchaseTime)
                        Log.d("PURRCHASED", "ID : " + skuListSubPurchase!![i].orderId)
                        Log.d("PURRCHASED", "TOKEN : " + skuListSubPurchase!![i].purchaseToken)
                        Log.d("PURRCHASED", "STATE : " + skuListSubPurchase!![i].purchaseState)

                        updateSubscribeAppNew(
                                "Yearly",
                                getString(R.string.yearly_price),
                                skuListSubPurchase!![i].purchaseTime!!,
                                skuListSubPurchase!![i].orderId.toString(),
                                purrchaseDate.toString()
                        )
                    }
                } else {
                    Log.d(TAG, MyApplication.prefs!!.loginThrough.toString())
                }

            }

            // The redraw runs only while attached, because loadDataFromDB reads views and
            // resources.
            if (isAdded) {
                loadDataFromDB()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Posts the subscription type, the price string, the platform 'android', the order id and the
    // start date for the customer id stored in prefs. The call runs asynchronously, and its
    // callback only logs the HTTP code or the failure.
    private fun updateSubscribeAppNew(type: String, amount: String, purchaseTime: Long, orderId: String, startDate: String) {
        val customerId = MyApplication.prefs!!.customerId
        Log.d("PURRCHASED", type)

        val apiInterface = ApiUtils.getAPIService()
        // customerId is force-unwrapped, so a missing id in prefs throws before any request is
        // built.
        val call = apiInterface.updateSubscriptionApp(customerId!!, type, amount, "android", orderId, startDate)
        call.enqueue(updateSubscribeAppNewCallback())
    }

    // Logs the outcome of the subscription update request.
    private fun <T> updateSubscribeAppNewCallback(): Callback<T> = object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            Log.d("PURRCHASED", "updateSubscriptionApp response code ${response.code()}")
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            Log.e("PURRCHASED", "updateSubscriptionApp failed", t)
        }
    }

    // Cancels a running audio download whenever the fragment pauses, so downloads only make
    // progress while this screen is in front. The icon and ring are not reset here; the next
    // redraw sets the icon again.
    override fun onPause() {
        super.onPause()
        if (downloadId != 0 && PRDownloader.getStatus(downloadId).toString().equals("running", true)) {
            PRDownloader.cancel(downloadId)
        }
    }

    // Hides the journal info note, handles a pending 'saved' journal flag, reconnects billing, and
    // redraws from the database. It then loads the profile picture and, after the refresh layout
    // is laid out, fetches the home feed if MyApplication.isHomeAPI is still set and a network is
    // up. The database redraw comes first, so cached content shows before any network reply.
    override fun onResume() {
        super.onResume()


        val billingCycle = MyApplication.prefs!!.compSubPurchase




        // Starts hidden on every resume; only the saved-journal branch below can show it again.
        requireView().findViewById<ImageView>(R.id.iv_jouneral_info).visibility=View.GONE


        val todaysjounarlSave: String? = MyApplication.prefs!!.todaysjounarlsaved
        val isfromhome: String? = MyApplication.prefs!!.isfromhome



        // After a journal save, the info note appears only while is_thought_save_popup is still
        // true. hideDowenlodeNote clears that flag after 8 seconds, so the note is shown once.
        if(todaysjounarlSave.equals("saved")) {
            requireActivity().runOnUiThread(Runnable {

                if (MyApplication.prefs!!.is_thought_save_popup) {
                    showDowenlodeNote()

                    handler.postDelayed(
                        {
                            hideDowenlodeNote()
                        }, 8000
                    )
                }
            })
        }



        // While the bar is visible, the header click will not reopen the journal. After 2 seconds
        // both flags reset, the bar hides and a confirmation toast appears. The view and the
        // context are checked first, because the fragment may be gone by then.
        if (todaysjounarlSave.equals("saved")){
                requireView().findViewById<ProgressBar>(R.id.progressJSave).visibility = View.VISIBLE
                Handler(Looper.getMainLooper()
                ).postDelayed({
                    MyApplication.prefs!!.todaysjounarlsaved = ""
                    MyApplication.prefs!!.isfromhome = ""




                    if(view?.findViewById<ProgressBar>(R.id.progressJSave)!=null)
                        requireView().findViewById<ProgressBar>(R.id.progressJSave).visibility = View.GONE

                    if(context != null)
                    Toast.makeText(context, "Το ημερολόγιο αποθηκεύτηκε με επιτυχία", Toast.LENGTH_SHORT).show()

                },2000)


        }



        // Billing reconnects on every resume, so the Play subscription query runs again each time
        // the screen returns.
        setBillingConnect()

        if(isAdded) {
            loadDataFromDB()
        }


        // Glide shows the placeholder icon while the image loads, or when the stored picture is
        // empty, and crops the image to a circle for the header button.
        Glide.with(requireActivity())
            .load(MyApplication.prefs!!.profilePic)
            .placeholder(R.drawable.ic_user_profile)
            .apply(RequestOptions.circleCropTransform())
            .into(requireView().findViewById<ImageView>(R.id.ivHeaderRight))


        // The post defers the fetch until the layout has run. isAdded is checked again because the
        // fragment may have detached in the meantime.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).post {
            if (isAdded){

                if (checkInternetConnection()) {
                    isHomeAPI = MyApplication.isHomeAPI

                    if (isHomeAPI!!) {
                        getHomeScreenDetail()
                    }
                }else{
                    Toast.makeText(
                        requireContext(), getString(R.string.str_check_internet_connection),
                        Toast.LENGTH_SHORT
                    ).show()
                }


            }

                     }
    }


    // Uploads locally stored stats to the server. getHomeScreenDetail calls it when the local
    // minutes differ from the server's, and passes the stored last played meditation id as the
    // associated id; 14 would be sent as '14'. completionTime is force-unwrapped. The response is
    // ignored, and a failure only shows a toast while the fragment is attached.
    private fun setMeditationState(
        min: Int,
        streakCurrent: Int,
        streakLonger: Int,
        total: Int,
        associatedCourceId: Int,
        completionTime: String?,
    ) {

        // 0 is sent as "NA"
        var associatedSleepId2=""

        if(associatedCourceId!=0){
            associatedSleepId2= associatedCourceId.toString()
        }
        else{
            associatedSleepId2 = "NA"
        }

        val request = ApiUtils.getAPIService().setMeditationState(
            streakCurrent,
            streakLonger,
            min,
            total,
            associatedSleepId2,
            completionTime!!,
            customerId,
            0
        )


        request.enqueue(object : Callback<CommanResponseModel> {
            override fun onResponse(
                call: Call<CommanResponseModel>,
                response: Response<CommanResponseModel>
            ) {
                val code = response.code()


            }

            override fun onFailure(call: Call<CommanResponseModel>, t: Throwable) {
                if(isAdded)
                Toast.makeText(requireActivity(), getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT).show()

            }
        })


    }

    // When the fragment becomes visible after being attached, the home feed is fetched again even
    // if MyApplication.isHomeAPI is false.
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)


        if (isVisibleToUser && isAdded) {

            getHomeScreenDetail()

        }

    }


    // True only when an active network exists and reports that it is connected. It uses the older
    // NetworkInfo API of ConnectivityManager.
    private fun checkInternetConnection(): Boolean {
        val connectivityManager =
            requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnected
    }





    // Hands a featured course to the host along with a new CoursesFragment and the courses menu
    // id. Both callers on this screen pass 0 as the position.
    fun onCourseAdapterInteractionListenerFeture(courseModel: CourseModel) {
        onActionPerformed(
            courseModel,
            CoursesFragment(),
            R.id.navigation_cources,
            0
        )
    }

    // Copies a home-list course into a CourseModel and hands it to the host like a featured
    // course.
    override fun onCourseAdapterInteractionListener(courseHomeModel: CourseHomeModel) {

        val courseModel=CourseModel()

        courseModel.previewFile=courseHomeModel.previewFile.toString()
        courseModel.backgroundImage=courseHomeModel.backgroundImage.toString()
        courseModel.title=courseHomeModel.title.toString()
        // subTitle is force-unwrapped, while the other strings use toString, so a null title
        // arrives as the text 'null' instead of throwing.
        courseModel.subTitle=courseHomeModel.subTitle!!
        courseModel.fileType=courseHomeModel.fileType.toString()
        courseModel.courseId= courseHomeModel.courseId
        courseModel.courseDescription= courseHomeModel.courseDescription
        courseModel.previewText= courseHomeModel.previewText

        onActionPerformed(
            courseModel,
            CoursesFragment(),
            R.id.navigation_cources,
            0
        )
    }

    // Only the download icon is handled. If the current meditation's file is already recorded, a
    // 2-second snackbar offers deletion. Otherwise, when there is an audio URL and a network, the
    // permission check decides whether downloadAudio runs; without a network a toast is shown.
    override fun onClick(v: View?) {
        when (v!!.id) {
            com.daltetia.greece.meditation.R.id.ivDownload ->
                if (downloadFileModelOld != null) {

                    try {
                        val snackbar = Snackbar.make(
                            requireView().findViewById<RelativeLayout>(R.id.parentLayout),
                            getString(R.string.str_delete_a_file),
                            Snackbar.LENGTH_INDEFINITE
                        ).setDuration(2000)
                            .setAction(getString(R.string.str_yes)) {
                                // The deletion path is built the same way downloadAudio saves the
                                // file: the data directory plus a slash, followed by the file
                                // name.
                                path = downloadFileModelOld!!.audioFilePath + downloadFileModelOld!!.fileName
                                val existingFile = File(path)
                                if (existingFile.exists()) {
                                    existingFile.delete()
                                    // The file is deleted before its table row, and both only when
                                    // the file exists. A missing file keeps the row and shows a
                                    // toast instead.
                                    db.downloadDao().delete(downloadFileModelOld!!)
                                    downloadFileModelOld = null
                                    requireView().findViewById<CircleProgressView>(R.id.circleProgressNormalHome)
                                        .setProgress(0)
                                    requireView().findViewById<ImageView>(R.id.ivDownload)
                                        .setImageResource(R.drawable.ic_download_light)

                                } else {
                                    Toast.makeText(
                                        requireContext(),
                                        "file not found",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }

                            }
                        // Tapping the snackbar body dismisses it without deleting anything.
                        snackbar.view.setOnClickListener(View.OnClickListener { snackbar.dismiss() })
                        snackbar.show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }


                } else if (audioPath != "" && audioPath != null) {
                    if (checkInternetConnection()) {
                        checkDownloadPermmission()
                    } else {
                        Toast.makeText(
                            requireContext(), getString(R.string.str_check_internet_connection),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
        }

    }

    // Routes a featured banner by its fromTable value. Lessons play when marked free or when the
    // user has a subscription, and otherwise open the subscription screen. Sleep items open the
    // timer player or the plain sleep player depending on timer. Anything else is treated as a
    // course and handed to the host.
    override fun onAutoViewPagerItemClickListner(featuredModel: FeaturedModel) {

        if (featuredModel.fromTable.equals("lesson", ignoreCase = true)) {


            val newSubpurchase = MyApplication.prefs!!.subPurchase
            val compSubPurchase = MyApplication.prefs!!.compSubPurchase



            // Free lessons skip the subscription check entirely; the free test ignores case here,
            // unlike the meditation type check.
            if (featuredModel.paidFree.equals("free", ignoreCase = true)) {



                    val lessonModel = LessonModel()
                    lessonModel.audioFile = featuredModel.fileUrl.toString()
                    lessonModel.imageFile = featuredModel.backgroundImage.toString()
                    lessonModel.lessonName = featuredModel.title.toString()
                    lessonModel.lessonNo = featuredModel.subTitle.toString()
                    lessonModel.lessonId = featuredModel.id



                    onLessonAdapterInteractionListenerFeture(lessonModel)


            } else if(!newSubpurchase && !compSubPurchase) {


                startActivity(
                    Intent(
                        requireContext(),
                        SubScriptionActivity::class.java
                    )
                )
            } else{


                    val lessonModel = LessonModel()
                    lessonModel.audioFile = featuredModel.fileUrl.toString()
                    lessonModel.imageFile = featuredModel.backgroundImage.toString()
                    lessonModel.lessonName = featuredModel.title.toString()
                    lessonModel.lessonNo = featuredModel.subTitle.toString()
                    lessonModel.lessonId = featuredModel.id



                    onLessonAdapterInteractionListenerFeture(lessonModel)
            }
        } else if (featuredModel.fromTable.equals("sleep", ignoreCase = true)) {


            // Sleep banners are not checked against the subscription here; they go straight to the
            // playback gate.
            val sleepModel = SleepModel()
            sleepModel.audioFile = featuredModel.fileUrl.toString()
            sleepModel.imageFile = featuredModel.backgroundImage.toString()
            sleepModel.title = featuredModel.title.toString()
            sleepModel.subTitle = featuredModel.subTitle.toString()
            sleepModel.sleepId = featuredModel.id
            sleepModel.timer = featuredModel.timer

            // timer is force-unwrapped, so a featured sleep item must always carry a timer flag.
            if(featuredModel.timer!!){
              openPlatSleepWithTimer(sleepModel)

            }else {
                onSleepAdapterInteractionListener(sleepModel)
            }
        } else {



            // Any fromTable value other than lesson or sleep, including null, ends up here as a
            // course.
            val courseModel = CourseModel()

            courseModel.previewFile = featuredModel.fileUrl.toString()
            courseModel.backgroundImage = featuredModel.backgroundImage.toString()
            courseModel.title = featuredModel.title.toString()
            courseModel.subTitle = featuredModel.subTitle!!
            courseModel.fileType = featuredModel.fileType.toString()
            courseModel.courseId = featuredModel.id
            courseModel.paidFree = featuredModel.paidFree.toString()
            courseModel.courseDescription = featuredModel.description
            courseModel.previewText = featuredModel.previewText

            onCourseAdapterInteractionListenerFeture(courseModel)

        }
    }



    // Asks for storage write permission on API 23 and above when it is missing. It then records in
    // prefs that the first request has happened, whether or not the user was asked.
    private fun checkDownloadPermmissionFirstTime() {

        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(
                    requireActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                managePermissions.checkPermissions()
            }

        }

        MyApplication.prefs!!.askPermissionFirst = false


    }


    // Fetches the home feed. On a success status it syncs prefs, replaces the cached lists in the
    // database, reconciles the stats row and redraws. An invalid-token status signs the user out;
    // any other status, or a network failure, shows a toast. MyApplication.isHomeAPI is cleared
    // after any 200 reply with a body.
    private fun getHomeScreenDetail() {
        getView()!!.findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).setRefreshing(true)
        val service = ApiUtils.getAPIService()
        val call = service.getHomeScreenDetail(authToken!!, customerId)
        call.enqueue(object : Callback<HomeModel> {
            override fun onResponse(
                call: Call<HomeModel>,
                response: Response<HomeModel>
            ) {
                // The view may be gone when the reply arrives, so it is looked up again before the
                // spinner stops.
                if (getView()?.findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh) != null) {
                    getView()!!.findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).setRefreshing(false)
                }
                if (response.code() == 200) {
                    if (isAdded()) {
                        val model: HomeModel = response.body()!!
                        if (model != null) {
                            MyApplication.isHomeAPI = false
                            if (model.status.equals(getString(R.string.str_success), false)) {
                                MyApplication.prefs!!.customerType = model.userType!!
                                val prefs = Prefs(requireContext())
                                // A new user gets every one-time tip flag turned back on.
                                if (model.userType.equals("new")) {
                                    prefs.is_thought_3day_popup = true
                                    prefs.is_downloaded_popup = true
                                    prefs.is_meditation_bg_popup = true
                                    prefs.is_choose_meditation_bg_popup = true
                                    prefs.is_sleep_downloaded_popup = true
                                    prefs.is_course_popup = true
                                    prefs.is_thought_start_popup = true
                                    prefs.is_thought_save_popup = true
                                    prefs.is_thought_history_popup = true
                                    prefs.is_goto_jounarak_popup = true
                                }
                                // Server lists replace the in-memory ones. Meditations are sorted
                                // by meditateId, so list order becomes id order; loadDataFromDB
                                // picks the next meditation by list position.
                                featureModelArrayList = model.featured as ArrayList<FeaturedModel>?
                                lessionArrayList = model.lesson as ArrayList<LessonHomeModel>
                                sleepArrayList = model.sleep as ArrayList<SleepModel>
                                courseModelArrayList = model.course as ArrayList<CourseHomeModel>
                                meditationModelArrayList = model.meditation as ArrayList<MeditationModel>?
                                Collections.sort(meditationModelArrayList, Comparator<MeditationModel> { first, second ->
                                    compareValues(first.meditateId, second.meditateId)
                                })
                                // Subscription sync. Promo or domain grants set compSubPurchase,
                                // the team start date and a type: monthly and yearly also store an
                                // end date, and any other type counts as lifetime. Other
                                // subscribed accounts set subPurchase, clear the team fields and
                                // reconnect billing so Play confirms the state. Unsubscribed
                                // accounts clear both flags and the team fields.
                                if (model.subscription.equals("subscribed", true)) {
                                    if (model.subscriptionThrough.equals("promo", true) ||
                                        model.subscriptionThrough.equals("domain", true)
                                    ) {
                                        MyApplication.prefs!!.loginThrough = model.subscriptionThrough!!
                                        MyApplication.prefs!!.compSubPurchase = true
                                        MyApplication.prefs!!.teamPurchaseDate = model.startDate!!
                                        if (model.subscriptionType!!.equals("monthly", true)) {
                                            MyApplication.prefs!!.subscriptionType = getString(R.string.str_monthly)
                                            MyApplication.prefs!!.teamEndDate = model.endDate!!
                                        } else if (model.subscriptionType!!.equals("yearly", true)) {
                                            MyApplication.prefs!!.subscriptionType = getString(R.string.str_yearly)
                                            MyApplication.prefs!!.teamEndDate = model.endDate!!
                                        } else {
                                            MyApplication.prefs!!.subscriptionType = getString(R.string.str_lifeTime)
                                        }
                                    } else {
                                        if (model.subscription.equals("subscribed", true)) {
                                            MyApplication.prefs!!.subPurchase = true
                                            MyApplication.prefs!!.loginThrough = ""
                                            MyApplication.prefs!!.compSubPurchase = false
                                            MyApplication.prefs!!.teamPurchaseDate = ""
                                            MyApplication.prefs!!.subscriptionType = ""
                                            MyApplication.prefs!!.teamEndDate = ""
                                            setBillingConnect()
                                        } else {
                                            MyApplication.prefs!!.subPurchase = false
                                            MyApplication.prefs!!.loginThrough = ""
                                            MyApplication.prefs!!.compSubPurchase = false
                                            MyApplication.prefs!!.teamPurchaseDate = ""
                                            MyApplication.prefs!!.subscriptionType = ""
                                            MyApplication.prefs!!.teamEndDate = ""
                                            setBillingConnect()
                                        }
                                    }
                                    // If the user opted into education or offer emails, the
                                    // mailing list tag is set to active for subscribers and to
                                    // inactive for everyone else.
                                    if (MyApplication.prefs!!.is_email_education || MyApplication.prefs!!.is_email_offers) {
                                        callAddRemoveTags(true)
                                    }
                                } else {
                                    if (MyApplication.prefs!!.is_email_education || MyApplication.prefs!!.is_email_offers) {
                                        callAddRemoveTags(false)
                                    }
                                    MyApplication.prefs!!.subPurchase = false
                                    MyApplication.prefs!!.compSubPurchase = false
                                    MyApplication.prefs!!.teamPurchaseDate = ""
                                    MyApplication.prefs!!.loginThrough = ""
                                    MyApplication.prefs!!.subscriptionType = ""
                                    MyApplication.prefs!!.teamEndDate = ""
                                    setBillingConnect()
                                }
                                var i:Int;

                                // Each table is emptied only when the server sent rows for it, so
                                // an empty list keeps the old cached rows. The featured table is
                                // the exception: it is cleared again unconditionally just before
                                // its rows are inserted.
                                if (featureModelArrayList!!.size > 0) {
                                    db.featureDao().deleteAll()
                                }
                                if (meditationModelArrayList!!.size > 0) {
                                    db.meditationDao().deleteAll()
                                }
                                if (sleepArrayList!!.size > 0) {
                                    db.sleepDao().deleteAll()
                                }
                                if (lessionArrayList!!.size > 0) {
                                    db.lessionHomeDao().deleteAll()
                                }
                                if (courseModelArrayList!!.size > 0) {
                                    db.courseHomeDao().deleteAll()
                                }
                                i = 0
                                while (i <lessionArrayList!!.size) {
                                    db.lessionHomeDao().insertAll(lessionArrayList!![i])
                                    i++
                                }
                                i = 0
                                while (i < sleepArrayList!!.size) {
                                    db.sleepDao().insertAll(sleepArrayList!![i])
                                    i++
                                }
                                i= 0;
                                while (i < meditationModelArrayList!!.size) {
                                    db.meditationDao().insertAll(meditationModelArrayList!![i])
                                    i++
                                }

                                // Add featured
                                db.featureDao().deleteAll()
                                i = 0
                                while (i < featureModelArrayList!!.size) {
                                    // displayOnHome is set before the insert, so the stored
                                    // featured rows are flagged for this screen.
                                    featureModelArrayList!![i].displayOnHome = true
                                    db.featureDao().insertAll(featureModelArrayList!![i])
                                    i++
                                }
                                i = 0
                                while (i < courseModelArrayList!!.size) {
                                    db.courseHomeDao().insertAll(courseModelArrayList!![i])
                                    i++
                                }
                                meditationStateModel = model.meditationState

                                // The stored last played id only moves forward. A server value of
                                // 12 replaces a local 9, but a server value of 7 leaves 9.
                                val sharePlayedMeditationId: Int = MyApplication.prefs!!.meditaionId
                                if (meditationStateModel!!.lastPlayed != null && meditationStateModel!!.lastPlayed!! > sharePlayedMeditationId
                                ) {
                                    MyApplication.prefs!!.meditaionId = meditationStateModel!!.lastPlayed!!
                                }
                                // When a local stats row exists, the local row wins: if its
                                // minutes differ from the server's, the local values are uploaded.
                                // Without a local row, the server model's null fields are zeroed,
                                // userDateTime becomes empty, and that model is stored as the
                                // local row.
                                val meditationStateModels: List<MeditationStateModel> =
                                    db.meditationStateDao().getAll()
                                var savedStateModel: MeditationStateModel? = null
                                if (meditationStateModels.size > 0) savedStateModel =
                                    meditationStateModels[0]
                                if (savedStateModel != null) {
                                    if (meditationStateModel?.minuteMeditated != savedStateModel.minuteMeditated) {
                                        setMeditationState(
                                            savedStateModel.minuteMeditated!!,
                                            savedStateModel.currentStreak!!,
                                            savedStateModel.longestStreak!!,
                                            savedStateModel.totalSessions!!,
                                            sharePlayedMeditationId,
                                            savedStateModel.userDateTime!!
                                        )
                                    }
                                } else {
                                    if (meditationStateModel != null) {
                                        // Comparing toString() with 'null' is how these checks
                                        // detect a null Int field.
                                        if (meditationStateModel?.currentStreak.toString() == "null") {
                                            meditationStateModel?.currentStreak = 0
                                        }
                                        if (meditationStateModel?.longestStreak.toString() == "null") {
                                            meditationStateModel?.longestStreak = 0
                                        }
                                        if (meditationStateModel?.totalSessions.toString() == "null") {
                                            meditationStateModel?.totalSessions = 0
                                        }
                                        if (meditationStateModel?.minuteMeditated.toString() == "null") {
                                            meditationStateModel?.minuteMeditated = 0
                                        }
                                        if (meditationStateModel?.lastPlayed.toString() == "null") {
                                            meditationStateModel?.lastPlayed = 0
                                        }
                                        if (meditationStateModel?.userDateTime.toString() == "null") {
                                            meditationStateModel?.userDateTime = ""
                                        }
                                    }
                                    db.meditationStateDao().insertAll(meditationStateModel!!)
                                }

                                // Runs after the stats row is settled, so that a stale last
                                // session date can reset the stored current streak before the
                                // redraw.
                                checkDateOfMeditation()
                                // A different account signed in: mark every meditation up to the last played one as played
                                if (!MyApplication.prefs!!.prevEmailAddress.equals(
                                        MyApplication.prefs!!.emailAddress,
                                        false
                                    )
                                ) {
                                    // With lastPlayed 5, every listed meditation whose meditateId
                                    // is 5 or less gets a played row, which rebuilds the played
                                    // history for the newly signed-in account.
                                    if (!meditationStateModel?.lastPlayed
                                            .toString().equals("null")
                                    ) {
                                        var i = 0
                                        while (i <=meditationModelArrayList!!.size-1) {
                                            var model: MeditationModel = meditationModelArrayList!![i]
                                            if (meditationStateModel!!.lastPlayed!! >= model.meditateId!!) {
                                                var obj = MeditationPlayedModel()
                                                obj.meditationId = (model.meditateId)
                                                obj.played = true
                                                db.meditationPlayedDao().insertAll(obj)
                                            }
                                            i++
                                        }
                                    }
                                }
                                if (isAdded) {
                                    loadDataFromDB()
                                }
                            } else if (model.status.equals(getString(R.string.str_invalid_token), true)) {
                                // An invalid token ends the session at once; nothing from this
                                // reply is stored.
                                signOut()
                            } else {
                                Toast.makeText(activity, getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT)
                                    .show()
                            }
                        }
                    }
                }
            }

            override fun onFailure(
                call: Call<HomeModel>,
                t: Throwable
            ) {
                // The toast and spinner reset happen only while attached, so a failure that
                // arrives after the screen is gone is silent.
                if (isAdded()) {
                    if (getView()!!.findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh) != null) {
                        getView()!!.findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).setRefreshing(false)
                    }
                    Toast.makeText(activity, getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT).show()
                }
            }
        })
    }


    // Clears the customer id, both subscription flags, the profile fields and the last meditation
    // id. It sets every MyApplication load flag back to true so that each screen refetches, and
    // wipes the played and stats tables. It then opens RegistrationActivity in a new cleared task
    // and finishes this activity, so back navigation cannot return here.
    private fun signOut() {
        MyApplication.prefs!!.customerId = ""
        MyApplication.isStoryAPI = true
        MyApplication.isSoundAPI = true
        MyApplication.isCourseAPI = true
        MyApplication.isLessonAPI = true
        MyApplication.isMeditationAPI = true
        MyApplication.prefs!!.compSubPurchase = false
        MyApplication.prefs!!.subPurchase = false
        MyApplication.isHomeAPI = true
        MyApplication.prefs!!.profilePic = ""
        MyApplication.prefs!!.name = ""
        MyApplication.prefs!!.meditaionId=0
        db.meditationPlayedDao().deleteAll()
        db.meditationStateDao().deleteAll()
        val intent = Intent(requireActivity(), RegistrationActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        requireActivity().finish()
    }

    // Reloads the home lists from the local database and refreshes the streak,
    // meditation, download and featured views.
    private fun loadDataFromDB() {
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
        // The DAO results are cast to ArrayList and added to the existing list objects, so click
        // handlers that index these lists with pos see the fresh rows.
        meditationModelArrayList!!.addAll(db.meditationDao().getAll() as ArrayList<MeditationModel>)
        lessionArrayList!!.addAll(db.lessionHomeDao().getAll() as ArrayList<LessonHomeModel>)
        courseModelArrayList!!.addAll(db.courseHomeDao().getAll() as ArrayList<CourseHomeModel>)
        featureModelArrayList!!.addAll(db.featureDao().getAll() as ArrayList<FeaturedModel>)

        sleepArrayList!!.addAll(db.sleepDao().getAll() as ArrayList<SleepModel>)


        if (isAdded) {
            view!!.findViewById<RelativeLayout>(R.id.rlMeditation).visibility = View.VISIBLE

            // The first stored stats row, if any, replaces the in-memory model. Without a row, the
            // server's model or the initial empty model stays.
            val meditationStateModelList: List<MeditationStateModel> = db.meditationStateDao().getAll()
            if (meditationStateModelList.isNotEmpty()) {
                meditationStateModel = meditationStateModelList[0]
            }

            // The streak bars use 60 as full scale. A streak of 15 gives 15 * 100 / 60 = 25, and
            // integer division turns a streak of 7 into 11.
            if (meditationStateModel!!.currentStreak == 0 || meditationStateModel?.currentStreak.toString() == "null") {
                view!!.findViewById<TextView>(R.id.tvCurrentStreakNo).text = "0"
                view!!.findViewById<ProgressBar>(R.id.progressBarCurrent).progress = 0
            } else {

                val currentStreak = meditationStateModel?.currentStreak
                view!!.findViewById<TextView>(R.id.tvCurrentStreakNo).text = "" + currentStreak
                val progress = currentStreak!! * 100 / 60
                view!!.findViewById<ProgressBar>(R.id.progressBarCurrent).progress = progress
            }
        }
        // Picks the entry after the one whose meditateId matches the stored id. pos stops
        // advancing at the last index, and a match on the last entry resets it to 0. With no
        // match, pos stays at the last index.
        var meditaionId = MyApplication.prefs!!.meditaionId
        // Example with ids [1, 2, 3]: a stored id of 2 leaves pos at 2 and offers id 3, while a
        // stored id of 3 matches the last entry and wraps to 0. A stored id of 0 means nothing was
        // played, so the first entry is offered.
        if (meditationModelArrayList!!.size > 0) {
            if (meditaionId != 0) {
                pos = 0
                for (model in meditationModelArrayList!!) {
                    if (pos != meditationModelArrayList!!.size - 1) {
                        pos++
                    }
                    if (model.meditateId != null) {
                        if (meditaionId == model.meditateId) {
                            if (model === meditationModelArrayList!!.last()) {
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
                // The download model is rebuilt for the current meditation on every redraw. Its
                // file goes in the app data directory under the last segment of the URL.
                audioPath = meditationModel!!.audioFile
                if (meditationModel!!.audioFile != null) {
                    if (isAdded) {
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
                        downloadFileModel.audioFilePath = requireContext().applicationInfo.dataDir + "/"
                    }
                }

            }

            // A row for this filename means the file was downloaded before, so the icon shows the
            // done state and a tap offers deletion.
            if (filename != null) {
                downloadFileModelOld = db.downloadDao().loadDownloadFile(filename!!)
            }


            if (isAdded) {
                val ivDownload = view!!.findViewById<ImageView>(R.id.ivDownload)
                if (downloadFileModelOld != null) {
                    ivDownload.setImageResource(R.drawable.ic_download_done_white)
                } else {
                    ivDownload.setImageResource(R.drawable.ic_download_light)
                }
                // For non-subscribers, a meditation whose type is not exactly 'Free' gets a lock
                // icon and an unclickable button, which overrides the icon set just above.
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
                // Longest streak uses the same 60-day full scale as the current streak, so 30
                // gives a bar at 50.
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


            // The featured pager gets a fresh adapter on every redraw. It scrolls every 5 seconds
            // and cycles past the last page, and any failure is only printed.
            try {
                val viewPager = view!!.findViewById<AutoScrollViewPager>(R.id.viewPager)
                viewPager.adapter = CustomPagerAdapter(requireActivity(), this, featureModelArrayList!!)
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

    // Copies the stats model into the streak fields, then decides whether the current streak has
    // broken. With no stored session time, the stored streak is zeroed at once. Otherwise the date
    // part of userDateTime is compared as dd/MM/yyyy text with today and yesterday. Any other
    // date, for example a session two days ago, zeroes the stored streak, the streak views and
    // todayplayed.
    private fun checkDateOfMeditation() {
        var yesterdayParts:List<String> = ArrayList()
        var todayAsString:String = ""
        var prevDateTime:String = ""
        try {
            if (meditationStateModel != null) {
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
            // Yesterday is one calendar day back from now, so a session at 23:59 on the previous
            // day still keeps the streak.
            c.add(Calendar.DAY_OF_YEAR, -1)
            var yesterdayDate: Date = c.time
            // Same pattern as the stored userDateTime, so splitting on the space lines up the date
            // parts of both strings.
            val sdf = SimpleDateFormat("dd/MM/yyyy HH:mm:ss")
            todayAsString = sdf.format(currentDateTime)
            var yesterdayAsString: String = sdf.format(yesterdayDate)
            yesterdayParts = yesterdayAsString.split(" ")

            if(prevDateTime.isNullOrEmpty()){
                val currentMeditationStateModel= db.meditationStateDao().getAll()
                if(currentMeditationStateModel.size>0){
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
            // prevDate in prefs keeps the raw last-session timestamp exactly as stored.
            MyApplication.prefs!!.prevDate=prevDateTime

            // The stored time must look like 'dd/MM/yyyy HH:mm:ss'. A value with no space throws
            // on index 1, and the empty catch leaves the streak as it was.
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
                // Only the first stored row is reset and written back. The in-memory
                // meditationStateModel keeps its old streak until loadDataFromDB reads the row
                // again.
                val currentMeditationStateModel= db.meditationStateDao().getAll()
                if(currentMeditationStateModel.size>0){
                    currentMeditationStateModel[0].currentStreak=0
                    db.meditationStateDao().insertAll(currentMeditationStateModel[0])
                }
                requireView().findViewById<TextView>(R.id.tvCurrentStreakNo).text = "0"
                requireView().findViewById<ProgressBar>(R.id.progressBarCurrent).progress = 0
                MyApplication.prefs!!.todayplayed=0
              }
        } catch (e: Exception) {

        }
    }

    // Gets storage access before downloading, depending on the API level. From 33, it asks for
    // READ_MEDIA_AUDIO through Dexter. From 23 to 32, it checks WRITE_EXTERNAL_STORAGE and
    // otherwise requests it through ManagePermissions. Older versions download directly. In each
    // path a download starts only when no earlier id exists or that download is not 'running', so
    // a second tap does not start a parallel download.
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
                                // After a permanent denial the system no longer shows the prompt,
                                // so the user is sent to the app's settings page.
                                openSettings()
                            }
                        }

                        override fun onPermissionRationaleShouldBeShown(
                                permissions: List<PermissionRequest>,
                                token: PermissionToken
                        ) {
                            // Continuing without a rationale brings the system prompt up again
                            // straight away.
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
                // The answer arrives later in onRequestPermissionsResult, which repeats the
                // running-download guard before downloading.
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
        // Only results for PermissionsRequestCode are processed; on a grant the download is
        // guarded the same way as in checkDownloadPermmission.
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

   // Swaps the download icon for the progress ring and downloads audioPath into the app data
   // directory under filename. The new id is stored in both downloadId and prefs. On error the
   // ring resets and the icon returns. On completion the prepared model is written to the download
   // table, prefs.downloadId goes back to 0, and downloadFileModelOld is reloaded so the next tap
   // offers deletion.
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
                            // The percent is computed in Long before toInt: 3 MB of 12 MB gives
                            // 25. If totalBytes is 0 the division throws, and the catch skips this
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
                        if (isAdded) {
                            requireView().findViewById<CircleProgressView>(R.id.circleProgressNormalHome)?.progress = 0
                            requireView().findViewById<CircleProgressView>(R.id.circleProgressNormalHome)?.visibility = View.GONE
                            requireView().findViewById<ImageView>(R.id.ivDownload)?.visibility = View.VISIBLE
                        }
                    }

                    override fun onDownloadComplete() {
                      if(isAdded){
                         requireView().findViewById<CircleProgressView>(R.id.circleProgressNormalHome)?.visibility = View.GONE
                         requireView().findViewById<CircleProgressView>(R.id.circleProgressNormalHome)?.progress = 0
                         requireView().findViewById<ImageView>(R.id.ivDownload)?.visibility = View.VISIBLE
                         requireView().findViewById<ImageView>(R.id.ivDownload)?.setImageResource(R.drawable.ic_download_done_white)
                        // The inserted row is the model prepared by the last loadDataFromDB, which
                        // also produced the filename used for this download.
                        db.downloadDao().insertDownloadFile(downloadFileModel)
                        MyApplication.prefs!!.downloadId=0
                        // filename is derived again from audioPath, so the reload below looks up
                        // the row just inserted for this file.
                        filename = audioPath!!.substring(audioPath!!.lastIndexOf('/') + 1)
                          if(filename!=null){
                              downloadFileModelOld= db.downloadDao().loadDownloadFile(filename!!)
                          }
                    }}
                })
          MyApplication.prefs!!.downloadId=downloadId
    }

    /**
     * Expects two comma-separated colours such as "#FF8A00,#E52E71", and only the first two are
     * used. A null or comma-less value keeps the previous colorCodes. If none was ever set, the
     * button keeps its background. A bad colour makes Color.parseColor throw.
     */
    private fun setMeditationButtonColor(colorCode: String?) {

        if (colorCode != null && colorCode.contains(",")) {
            // split keeps every part, so a value with three colours still uses only the first two.
            colorCodes = colorCode.split(",")
        }
        if (!::colorCodes.isInitialized) return
        val colors = intArrayOf(
                Color.parseColor(colorCodes[0]),
                Color.parseColor(colorCodes[1]))
        val gradient = GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT, colors)

        // A 100-pixel corner radius rounds the gradient into a pill shape on the meditation
        // button.
        gradient.cornerRadius = 100f

        requireView().findViewById<RelativeLayout>(R.id.rlMeditation).background = gradient
    }

   // Timer sleep items go to openPlatSleepWithTimer. The others pass the same brand and power-save
   // gate as meditation playback and then open PlaySleepActivity. There is no subscription check
   // on this path.
   override fun onSleepAdapterInteractionListener(sleepModel: SleepModel) {

       if(sleepModel.timer!!){
           openPlatSleepWithTimer(sleepModel)
       }else{
        val context = requireContext()
        val prefs = Prefs(context)
        val brand = prefs.brand
        val brandHuawei = prefs.isfirsthuwaie
        val brandOthers = prefs.isfirst
        // The brand test uses == here, which is case-sensitive like the equals calls elsewhere.
        if (brand == "huawei") {
            if (brandHuawei == null || brandHuawei.isBlank()) {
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

    // Uses the same brand and power-save gate as the other playback paths, but a flag of only
    // whitespace counts as unset because of trim. Once the gate passes, PlaySleepTimerActivity
    // opens with the model as a Serializable extra.
    fun openPlatSleepWithTimer(sleepModel: SleepModel) {
        val prefs = Prefs(requireContext())
        val brand = prefs.brand
        val isOtherDeviceDialog = prefs.isfirst
        val isHuwaieDeviceDialog = prefs.isfirsthuwaie
        if (brand.equals("huawei", ignoreCase = false)) {
            if (isHuwaieDeviceDialog == null || isHuwaieDeviceDialog.trim().isEmpty()) {
                alertDialogHuwaieDevice!!.setCancelable(false)
                alertDialogHuwaieDevice!!.show()
            } else {
                val intent = Intent(requireContext(), PlaySleepTimerActivity::class.java)
                intent.putExtra("sleepModel", sleepModel as Serializable)
                startActivity(intent)
            }
        }
        else {
            if (isOtherDeviceDialog == null || isOtherDeviceDialog.trim().isEmpty()) {
                if ((requireContext().getSystemService(Context.POWER_SERVICE) as PowerManager).isPowerSaveMode) {
                    Log.v("Brand", "Powersaving active: ")
                    alertDialogOtherDevice!!.setCancelable(false)
                    alertDialogOtherDevice!!.show()
                } else {
                    // Powersaving is not active.
                    Log.v("Brand", "Powersaving deactive: ")
                    val intent = Intent(requireContext(), PlaySleepTimerActivity::class.java)
                    intent.putExtra("sleepModel", sleepModel as Serializable)
                    startActivity(intent)
                }
            } else {
                val intent = Intent(requireContext(), PlaySleepTimerActivity::class.java)
                intent.putExtra("sleepModel", sleepModel as Serializable)
                startActivity(intent)
            }
        }
    }

    // Plays a featured lesson through the same brand and power-save gate. PlayActivity receives
    // the lesson as a Serializable extra and, on this path, no stats model.
    fun onLessonAdapterInteractionListenerFeture(lessonModel: LessonModel) {
        val prefs = Prefs(requireContext())
        val brand = prefs.brand
        val isOtherDeviceDialog = prefs.isfirst
        val isHuwaieDeviceDialog = prefs.isfirsthuwaie
        if (brand.equals("huawei", ignoreCase = false)) {
            if (isHuwaieDeviceDialog == null || isHuwaieDeviceDialog.trim().isEmpty()) {
                alertDialogHuwaieDevice!!.setCancelable(false)
                alertDialogHuwaieDevice!!.show()
            } else {
                val intent = Intent(requireContext(), PlayActivity::class.java)
                intent.putExtra("lessonModel", lessonModel as Serializable)
                startActivity(intent)
            }
        }
        else {
            if (isOtherDeviceDialog == null || isOtherDeviceDialog.trim().isEmpty()) {
                if ((requireContext().getSystemService(Context.POWER_SERVICE) as PowerManager).isPowerSaveMode) {
                    Log.v("Brand", "Powersaving active: ")
                    alertDialogOtherDevice!!.setCancelable(false)
                    alertDialogOtherDevice!!.show()
                } else {
                    // Powersaving is not active.
                    Log.v("Brand", "Powersaving deactive: ")
                    val intent = Intent(requireContext(), PlayActivity::class.java)
                    intent.putExtra("lessonModel", lessonModel as Serializable)
                    startActivity(intent)
                }
            } else {
                val intent = Intent(requireContext(), PlayActivity::class.java)
                intent.putExtra("lessonModel", lessonModel as Serializable)
                startActivity(intent)
            }
        }
    }

    // Copies a home lesson row into a LessonModel and plays it through the same gate as
    // onLessonAdapterInteractionListenerFeture. Null strings become the text 'null' through
    // toString.
    override fun onLessonAdapterInteractionListener(lessonHomeModel: LessonHomeModel) {
        val lessonModel = LessonModel()
        lessonModel.audioFile = lessonHomeModel.getAudioFile().toString()
        lessonModel.imageFile = lessonHomeModel.getImageFile().toString()
        lessonModel.lessonName = lessonHomeModel.getLessonName().toString()
        lessonModel.lessonNo = lessonHomeModel.getLessonNo().toString()
        lessonModel.lessonId = lessonHomeModel.lessonId
        val prefs = Prefs(requireContext())
        val brand = prefs.brand
        val isOtherDeviceDialog = prefs.isfirst
        val isHuwaieDeviceDialog = prefs.isfirsthuwaie
        if (brand.equals("huawei", ignoreCase = false)) {
            if (isHuwaieDeviceDialog == null || isHuwaieDeviceDialog.trim().isEmpty()) {
                alertDialogHuwaieDevice!!.setCancelable(false)
                alertDialogHuwaieDevice!!.show()
            } else {
                val intent = Intent(requireContext(), PlayActivity::class.java)
                intent.putExtra("lessonModel", lessonModel as Serializable)
                startActivity(intent)
            }
        }
        else {
            if (isOtherDeviceDialog == null || isOtherDeviceDialog.trim().isEmpty()) {
                if ((requireContext().getSystemService(Context.POWER_SERVICE) as PowerManager).isPowerSaveMode) {
                    Log.v("Brand", "Powersaving active: ")
                    alertDialogOtherDevice!!.setCancelable(false)
                    alertDialogOtherDevice!!.show()
                } else {
                    // Powersaving is not active.
                    Log.v("Brand", "Powersaving deactive: ")
                    val intent = Intent(requireContext(), PlayActivity::class.java)
                    intent.putExtra("lessonModel", lessonModel as Serializable)
                    startActivity(intent)
                }
            } else {
                val intent = Intent(requireContext(), PlayActivity::class.java)
                intent.putExtra("lessonModel", lessonModel as Serializable)
                startActivity(intent)
            }
        }
    }

    // listener is null after onDetach, so calls made after detaching do nothing.
    fun onActionPerformed(courseModel: CourseModel, fragment: Fragment, menuId: Int, positionId: Int) {
        listener?.onHomeFragmentInteractionListener(courseModel, fragment, menuId, positionId)
    }

    // Attaching to an activity that does not implement the callback fails at once with a
    // RuntimeException, so the host contract is checked before any click can use it.
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnHomeFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }


    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    // Makes the journal info icon visible and fades it in; view!! requires that the fragment still
    // has its view.
    fun showDowenlodeNote() {
        view!!.findViewById<ImageView>(R.id.iv_jouneral_info).visibility = View.VISIBLE
        view!!.findViewById<ImageView>(R.id.iv_jouneral_info).startAnimation(
            AnimationUtils.loadAnimation(
                requireContext(),
                R.anim.fade_in
            )
        )
    }

    // Clears is_thought_save_popup first, so the note is shown only once, then fades the icon out.
    // Its visibility stays as it is until onResume sets it to GONE on the next resume.
    fun hideDowenlodeNote() {
        MyApplication.prefs!!.is_thought_save_popup = false
        try {
            view!!.findViewById<ImageView>(R.id.iv_jouneral_info).startAnimation(
                AnimationUtils.loadAnimation(
                    requireContext(),
                    R.anim.fade_out
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    // Sets the 'Subscribed' tag on the user's mailing-list entry to active or inactive. The body
    // is built with org.json as a tags array plus is_syncing false, then parsed into a Gson
    // JsonObject for the Retrofit converter. The entry is addressed by the MD5 of the lowercased
    // email, and the request uses Basic auth made from a user:key pair. The result is ignored and
    // failures are printed.
    private fun callAddRemoveTags(status: Boolean) {
        val commonParams = JSONObject()
        val commonTagsParams = JSONObject()
        val commonTagsArray = JSONArray()
        if (status) {
            commonTagsParams.put("name", "Subscribed")
            commonTagsParams.put("status", "active")
        } else {
            commonTagsParams.put("name", "Subscribed")
            commonTagsParams.put("status", "inactive")
        }
        commonTagsArray.put(commonTagsParams)
        commonParams.put("tags", commonTagsArray)
        commonParams.put("is_syncing", false)
        val parser = JsonParser()
        val gsonObject = parser.parse(commonParams.toString()) as JsonObject
        val hash = MD5_Hash(MyApplication.prefs!!.emailAddress.toString())
        Log.d( "okh", MyApplication.prefs!!.emailAddress.toString())
        val loggingInterceptor = HttpLoggingInterceptor()
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
        // Body-level logging would print the auth header, so it is redacted from the log output.
        loggingInterceptor.redactHeader("Authorization")

        // A separate client with 5-minute connect and read timeouts, built on every call rather
        // than shared with ApiUtils.
        val defaultHttpClient = OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.MINUTES)
            .addInterceptor(loggingInterceptor)
            .readTimeout(5, TimeUnit.MINUTES).build()

        val retrofit = Retrofit.Builder()
            .baseUrl(getString(R.string.mailchimp_url) + "lists/LIST_ID/members/")
            .client(defaultHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        val api = retrofit.create(MindFulNessAPI::class.java)
        val mailchimp_token = "user:MAILCHIMP_API_KEY"
        // Basic auth is the Base64 of the user:key string. NO_WRAP keeps the header on one line,
        // since the default encoding adds a line break.
        val auth: String = "Basic " + Base64.encodeToString(
            mailchimp_token.toByteArray(),
            Base64.NO_WRAP
        )
        val call = api.addRemoveTags(auth, hash, gsonObject)
        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                t.printStackTrace()
            }
        })
    }

    // Returns the lowercase hex MD5 of the lowercased input, so mixed-case emails hash the same.
    // BigInteger drops leading zero digits, so a digest starting with byte 0x0a would print 31
    // characters; padStart restores the 32-character width.
    fun MD5_Hash(s: String): String {
        var m: MessageDigest? = null
        try {
            m = MessageDigest.getInstance("MD5")
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        val bytes = s.lowercase().toByteArray()
        m!!.update(bytes, 0, bytes.size)

        // Hex digest padded to the full 32 characters
        var hashText = BigInteger(1, m.digest()).toString(16).padStart(32, '0')
        return hashText
    }


    // Reports to the server that the stored customer no longer has a Play subscription on
    // 'android'; the response is ignored and failures are printed.
    private fun cancelSubscribeApp() {
        val customerId = MyApplication.prefs!!.customerId
        val service = ApiUtils.getAPIService()
        val call = service.cancelSubscription(customerId!!, "android")
        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                t.printStackTrace()
            }
        })
    }

    // Product ids for billing. Purchases matching CONSUMABLE_SKUS are left out of acknowledgement
    // in processPurchases. The two gold ids are the only products this screen mirrors into prefs
    // and reports to the server.
    private object GameSku {
        val GAS = "gas"
        val PREMIUM_CAR = "premium_car" //in-app
        val GOLD_MONTHLY = "gold_monthly"
        val GOLD_YEARLY = "gold_yearly" //subscription
        val INAPP_SKUS = listOf(GAS, PREMIUM_CAR)
        val SUBS_SKUS = listOf(GOLD_MONTHLY, GOLD_YEARLY)
        val CONSUMABLE_SKUS = listOf(GAS)
        val GOLD_STATUS_SKUS = SUBS_SKUS
    }

    // Shared by every instance of the fragment: mPager is assigned in onViewCreated, and TAG
    // labels the billing log lines.
    companion object {

        private val LOG_TAG = "BillingRepository"
        private var mPager: AutoScrollViewPager? = null
        private var currentPage = 0
        private var NUM_PAGES = 0
        private const val TAG = "BillingRepository"

    }
}
