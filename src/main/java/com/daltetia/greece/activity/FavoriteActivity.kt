/*
 * Shows a customer's favourites in six sections and a detail panel for a chosen live session.
 * onResume fetches the favourites when online. A successful response is cached as JSON in
 * Prefs.favouriteData, and loadDataFromDB builds every section from that cache, which is also the
 * offline path. Adapter callbacks open a player, add a chapter fragment, or offer to delete a
 * downloaded file recorded in AppDatabase. For live sessions, setDetails compares the start time
 * and duration with the clock to choose a status label and may start a countdown; a tap on that
 * label joins, unjoins or opens the stream. curuntModel, countDownTimer and downloadFileModelOld
 * carry state between these steps.
 */
package com.daltetia.greece.activity

import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.method.LinkMovementMethod
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.daltetia.greece.MyApplication
import com.daltetia.greece.Prefs
import com.daltetia.greece.R
import com.daltetia.greece.adapter.FavoriteBadTimeStoriesAdapter
import com.daltetia.greece.adapter.FavoriteChooseMeditationAdapter
import com.daltetia.greece.adapter.FavoriteCourseVerticalAdapter
import com.daltetia.greece.adapter.FavoriteLiveVerticalAdapter
import com.daltetia.greece.adapter.FavoriteMeditationAdapter
import com.daltetia.greece.adapter.FavoriteRelaxingSoundAdapter
import com.daltetia.greece.fragments.ChapterListFragment
import com.daltetia.greece.interfaces.ApiUtils
import com.daltetia.greece.model.ChooseMeditationModel
import com.daltetia.greece.model.CourseModel
import com.daltetia.greece.model.DownloadFileModel
import com.daltetia.greece.model.FavouriteResponse
import com.daltetia.greece.model.JoinModel
import com.daltetia.greece.model.LiveModel
import com.daltetia.greece.model.MeditationModel
import com.daltetia.greece.model.MeditationStateModel
import com.daltetia.greece.model.SoundModel
import com.daltetia.greece.model.StoryModel
import com.daltetia.greece.utils.AppDatabase
import com.daltetia.greece.utils.ManagePermissions

import kotlinx.android.synthetic.main.activity_favorite.*

import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import org.joda.time.format.DateTimeFormat

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements one listener interface per favourites adapter, so each adapter built in
 * loadDataFromDB reports taps back here. Two callbacks share the name
 * onRelaxingSoundAdapterInteractionListener and differ only by parameter type:
 * ChooseMeditationModel comes from the chosen-meditation adapter and SoundModel from the sound
 * adapter.
 */
class FavoriteActivity : AppCompatActivity(), SwipeRefreshLayout.OnRefreshListener,
    FavoriteBadTimeStoriesAdapter.OnBadTimeStoriesAdapterInteractionListener,
    FavoriteRelaxingSoundAdapter.OnRelaxingSoundAdapterInteractionListener,
    FavoriteCourseVerticalAdapter.OnCourseVerticalAdapterInteractionListener,
    FavoriteChooseMeditationAdapter.OnRelaxingSoundAdapterInteractionListener,
    FavoriteMeditationAdapter.OnMeditationAdapterInteractionListener,
    FavoriteLiveVerticalAdapter.OnLiveVerticalAdapterInteractionListener,
    FavoriteLiveVerticalAdapter.OnLiveVerticalAdapterJoinListener {

    /**
     * Created in onCreate for WRITE_EXTERNAL_STORAGE with request code PermissionsRequestCode.
     * checkDownloadPermmission uses it to ask for that permission on API levels 23 to 32.
     */
    private lateinit var managePermissions: ManagePermissions
    /**
     * Database whose downloadDao maps a file name to a downloaded-file record; the adapter
     * callbacks look records up there and delete them.
     */
    private lateinit var db: AppDatabase
    /**
     * Read from prefs in onCreate with non-null assertions, so opening this screen without a
     * stored customer id throws. Both network calls send it.
     */
    private var customerId: String = ""
    /**
     * These lateinit lists are assigned only when their section is non-empty in loadDataFromDB.
     * Reading one whose section was always empty throws UninitializedPropertyAccessException.
     */
    private lateinit var meditationList: ArrayList<MeditationModel>
    private lateinit var soundList: ArrayList<SoundModel>
    private lateinit var storyList: ArrayList<StoryModel>
    private lateinit var courseList: ArrayList<CourseModel>
    private lateinit var chooseMeditationList: ArrayList<ChooseMeditationModel>
    private lateinit var sessionList: ArrayList<LiveModel>
    /**
     * Taken from the favourites response on every load and passed as an extra to the meditation
     * players. It stays null until the first successful load.
     */
    private var meditationStateModel: MeditationStateModel? = null
    /**
     * The live session whose status tvStatusText acts on. Only
     * onLiveVerticalAdapterInteractionListener assigns it.
     */
    var curuntModel: LiveModel = LiveModel()
    var handler: Handler = Handler(Looper.getMainLooper())

    /**
     * Audio URL of the item most recently tapped in any adapter. Its last path segment is the key
     * for the download lookup.
     */
    private var audioPath: String? = null
    /**
     * Download record of the last tapped item, or null when none exists. The delete Snackbar
     * action reads this field when the action is tapped, not when the Snackbar was created, and
     * sets it back to null after a delete.
     */
    private var downloadFileModelOld: DownloadFileModel? = null
    /**
     * Holds the prompt built by showDialog; its button handlers cancel it through this field.
     */
    private var alertDialog: AlertDialog? = null

    private var isFirst = true
    /**
     * Request code passed to ManagePermissions, so a permission result for this screen arrives
     * under 123.
     */
    private val PermissionsRequestCode = 123
    /**
     * Countdown for the session in the detail panel. setDetails cancels it before redrawing,
     * printDifferenceDateForHours replaces it, and onDestroy and the close button cancel it.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Holds the unjoin confirmation dialog so its buttons can cancel it.
     */
    private var alertDialogUnjoin: AlertDialog? = null
    /**
     * Read from prefs in onCreate. calljoinfromDetails asserts it is non-null, so a join attempt
     * with no token throws.
     */
    private var authToken: String? = ""

    /**
     * Sets up the screen: font clamp, layout, header, listeners, the YouTube prompt, the
     * permission helper and the database. Data loading is left to onResume, which runs after
     * onCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {


        super.onCreate(savedInstanceState)
        val config = resources.configuration
        // Runs before setContentView so the views are inflated with the clamped font scale.
        adjustFontScale(config)
        setContentView(R.layout.activity_favorite)
        // Both values must be read before any network call, because getFavouriteData and
        // calljoinfromDetails read the fields and not prefs.
        customerId = MyApplication.prefs!!.customerId!!
        authToken = MyApplication.prefs!!.authToken
        val font = Typeface.createFromAsset(assets, "OpenSans-Bold.ttf")
        tvHeader.text = "ΑΓΑΠΗΜΕΝΑ"
        ivHeaderLeft.setImageResource(R.drawable.ic_close_dark)
        tvHeader.setTextColor(ContextCompat.getColor(this, R.color.color_black))
        tvHeader.typeface = font
        ivHeaderRight.visibility = View.GONE
        // Needs the views from setContentView, so it must follow that call.
        clickListener()
        // Builds the YouTube-install prompt into alertDialog. Building it does not show it.
        showDialog()
        // Only this one permission is handed to ManagePermissions. The API 33+ audio permission is
        // asked for through Dexter instead.
        val permissions: List<String> = listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        managePermissions =
            ManagePermissions(this, permissions, PermissionsRequestCode)
        db = AppDatabase.getDatabase(this)
    }

    /**
     * Wires every view listener. The refresh layout keeps this activity as its listener but is
     * disabled, so the spinner is driven only by the network calls.
     */
    private fun clickListener() {
        swipeToRefresh.setOnRefreshListener(this)
        swipeToRefresh.isEnabled = false

        // Consume clicks so they do not reach the views underneath
        ivPreview.setOnClickListener { }
        layM.setOnClickListener { }
        lyn.setOnClickListener { }
        lay_count_down.setOnClickListener { }
        tvTitle.setOnClickListener { }
        tvDescription.setOnClickListener { }
        laymm.setOnClickListener { }
        scrl.setOnClickListener { }

        // Tapping the join confirmation overlay hides it. INVISIBLE keeps the space it takes in
        // the layout.
        lay_joined_dilog_details.setOnClickListener {
            lay_joined_dilog_details.visibility = View.INVISIBLE
        }

        // Closing the detail panel cancels the countdown and then calls onFinish directly, so the
        // timer's finish handling runs at once instead of waiting for the time to run out. The
        // panel and the chapter container are both hidden, and the stored session id is cleared.
        ivLiveDetailsClose.setOnClickListener {
            if (countDownTimer != null) {
                countDownTimer!!.cancel()
                countDownTimer!!.onFinish()
                lay_count_down.visibility = View.GONE
            }
            lay_details.visibility = View.GONE
            if (fragment_container_fav.visibility == View.VISIBLE) {
                fragment_container_fav.visibility = View.GONE
            }
            Prefs(this).sessionid = ""
        }
        ivHeaderLeft.setOnClickListener {
            finish()
        }

        // Acts on whatever label setDetails last wrote. The checks below compare against those
        // exact Greek texts, so editing a label in setDetails without editing it here breaks this
        // dispatch.
        tvStatusText.setOnClickListener {
            val text_status = tvStatusText.text.toString()
            val paidstatus = curuntModel.paidFree
            // Either subscription flag unlocks Paid sessions; both false means the subscription
            // screen is opened instead of the action.
            var isSubPurchase = MyApplication.prefs!!.subPurchase
            var isCompSubPurchase = MyApplication.prefs!!.compSubPurchase


            // contains() matches both the "Μπες στο Live" label and the "Τέλος. Δείτε Ξανά" label,
            // so a live session and an ended one both open the stored URL.
            if (text_status.contains("Μπες") || text_status.contains("Τέλος")) {
                val YouTube_url = curuntModel.youtubeUrl

                // A Paid session with a blank URL does nothing at all. With a URL, it opens only
                // for a subscriber; everyone else is sent to SubScriptionActivity.
                if (paidstatus.equals("Paid")) {
                    if (!YouTube_url.isNullOrBlank()) {
                        if (isSubPurchase || isCompSubPurchase) {
                            if (!curuntModel.youtubeUrl.isNullOrBlank()) {
                                // ACTION_VIEW throws ActivityNotFoundException when no installed
                                // app handles the URL; the catch only logs it, so the tap does
                                // nothing.
                                try {
                                    startActivity(
                                        Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse(curuntModel.youtubeUrl)
                                        )
                                    )
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        } else {
                            startActivity(
                                Intent(
                                    this,
                                    SubScriptionActivity::class.java
                                )
                            )
                        }
                    }
                } else {
                    // Free sessions open the URL directly, with no subscription check.
                    if (!curuntModel.youtubeUrl.isNullOrBlank()) {
                        try {
                            startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(curuntModel.youtubeUrl)
                                )
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                }
            } else if (text_status == "Έλα στην Ομάδα") {
                // Joining a Paid session needs a subscription; Free sessions join directly.
                if (paidstatus.equals("Paid")) {
                    if (isSubPurchase || isCompSubPurchase) {
                        calljoinfromDetails(curuntModel)
                    } else {
                        startActivity(
                            Intent(
                                this,
                                SubScriptionActivity::class.java
                            )
                        )
                    }
                } else {
                    calljoinfromDetails(curuntModel)
                }
            } else if (text_status == "Σε περιμένουμε") {

                // The waiting label appears only for sessions already joined, so the confirmation
                // dialog sends the same joinSession call. The response status then decides whether
                // the client treats the result as joined or unjoined.
                showDialogUnjoinDetails(curuntModel)
            }

        }
    }

    /**
     * Cancelling here stops further ticks from running after the views are gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (countDownTimer != null) {
            countDownTimer!!.cancel()
        }
    }

    /**
     * Caps the system font scale at 1.0, so text never grows past its design size; scales below
     * 1.0 are left alone. With a scale of 1.3, fontScale becomes 1 and scaledDensity becomes equal
     * to density, so sp and dp match.
     */
    private fun adjustFontScale(configuration: Configuration) {

        if (configuration.fontScale > 1.0) {
            configuration.fontScale = 1f
            val metrics: DisplayMetrics = resources.displayMetrics
            val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
            // Reloads the display metrics into the resources' object before scaledDensity is
            // overwritten and pushed back with the configuration.
            wm.defaultDisplay.getMetrics(metrics)
            metrics.scaledDensity = configuration.fontScale * metrics.density
            baseContext.resources.updateConfiguration(configuration, metrics)
        }
    }

    /**
     * Fetches all favourites for customerId. On status "success" it stores the response as JSON in
     * Prefs and rebuilds the screen from that cache through loadDataFromDB, so the online and
     * offline views come from the same code. A non-empty id reopens that session's detail panel
     * once the lists are rebuilt. The load parameter is not read.
     */
    private fun getFavouriteData(load: String, id: String) {
        swipeToRefresh.isRefreshing = true
        val service = ApiUtils.getAPIService()
        val call = service.getAllFavorite(customerId)

        call.enqueue(object : Callback<FavouriteResponse> {
            // On a network failure the spinner stops and a toast is shown. The sections already on
            // screen are left as they were.
            override fun onFailure(call: Call<FavouriteResponse>, t: Throwable) {
                if (swipeToRefresh != null) {
                    swipeToRefresh.isRefreshing = false
                }
                Toast.makeText(
                    this@FavoriteActivity,
                    this@FavoriteActivity.getString(R.string.str_something_went_wrong),
                    Toast.LENGTH_SHORT
                )
                    .show()
            }

            override fun onResponse(
                call: Call<FavouriteResponse>,
                response: Response<FavouriteResponse>
            ) {
                // Only HTTP 200 counts as success; any other code shows the empty layout.
                if (response.code() == 200) {
                    if (swipeToRefresh != null) {
                        swipeToRefresh.isRefreshing = false
                    }
                    // The safe call makes a null body give a null status, which does not equal
                    // "success" and falls to the error branch. That is what makes the body!! below
                    // hold.
                    if (response.body()?.status.equals("success")) {
                        this@FavoriteActivity.hideKeyboard()
                        val prefs = Prefs(this@FavoriteActivity)
                        val json = Gson().toJson(response.body()!!)
                        prefs.favouriteData = ""
                        // The cache is overwritten before loadDataFromDB runs, because that method
                        // reads only from Prefs.
                        prefs.favouriteData = json

                        // loadDataFromDB passes id on to setDetails for the matching session,
                        // which is how a join or unjoin reopens the panel with fresh state.
                        loadDataFromDB(id)
                    } else {
                        Toast.makeText(
                            this@FavoriteActivity,
                            this@FavoriteActivity.getString(R.string.str_something_went_wrong),
                            Toast.LENGTH_SHORT
                        )
                            .show()

                        // A non-success status replaces whatever was on screen with the empty
                        // layout.
                        layData.visibility = View.GONE
                        layNoData.visibility = View.VISIBLE
                    }
                } else {
                    if (swipeToRefresh != null) {
                        swipeToRefresh.isRefreshing = false
                    }
                    Toast.makeText(
                        this@FavoriteActivity,
                        this@FavoriteActivity.getString(R.string.str_something_went_wrong),
                        Toast.LENGTH_SHORT
                    )
                        .show()

                    layData.visibility = View.GONE
                    layNoData.visibility = View.VISIBLE
                }
            }

        })
    }

    /**
     * Pull-to-refresh reloads without reopening any session.
     */
    override fun onRefresh() {
        getFavouriteData("", "")
    }

    /**
     * Rebuilds all six sections from the favourites JSON cached in Prefs; AppDatabase is not used
     * here. Each non-empty list gets a new adapter that uses this activity as both context and
     * listener, and each empty list hides its section. A non-empty id opens the detail panel for
     * the live session with that sessionId.
     */
    private fun loadDataFromDB(id: String) {
        var favData: FavouriteResponse? = null

        val prefs = Prefs(this)

        val gson = Gson()
        val json: String? = prefs.favouriteData
        val objToStrContacts: String = "" + json
        if (objToStrContacts.length > 0) {
            favData = gson.fromJson(
                objToStrContacts,
                FavouriteResponse::class.java
            )
        }
        // Every list below is read with !!, so a response that lacks any of these lists, or lacks
        // sleepData, throws NullPointerException, and nothing here catches it.
        if (!objToStrContacts.isBlank()) {
            meditationStateModel = favData!!.meditationState!!
            // The list field is assigned before the adapter is built, so the field and the adapter
            // hold the same list.
            if (favData.meditation!!.size > 0) {
                meditationList = favData.meditation!!
                layDailyMeditation.visibility = View.VISIBLE
                rvDailyMeditation.adapter = FavoriteMeditationAdapter(
                    meditationList,
                    this@FavoriteActivity,
                    this@FavoriteActivity
                )
            } else {
                layDailyMeditation.visibility = View.GONE
            }

            if (favData.chooseMeditation!!.size > 0) {
                chooseMeditationList = favData.chooseMeditation!!
                layMeditation.visibility = View.VISIBLE
                rvChooseMeditation.adapter = FavoriteChooseMeditationAdapter(
                    chooseMeditationList,
                    this@FavoriteActivity,
                    this@FavoriteActivity
                )
            } else {
                layMeditation.visibility = View.GONE
            }

            if (favData.sleepData!!.stories!!.size > 0) {
                // The cast needs the parsed stories to be an ArrayList, which is the type Gson
                // builds for List fields by default.
                storyList = favData.sleepData!!.stories as ArrayList<StoryModel>
                laySleep.visibility = View.VISIBLE
                rvStory.adapter = FavoriteBadTimeStoriesAdapter(
                    storyList,
                    this@FavoriteActivity,
                    this@FavoriteActivity
                )
            } else {
                laySleep.visibility = View.GONE
            }

            if (favData.sleepData!!.sound!!.size > 0) {
                // Same cast rule as the stories above, for the sound list.
                soundList = favData.sleepData!!.sound as ArrayList<SoundModel>
                laySound.visibility = View.VISIBLE
                rvSounds.adapter = FavoriteRelaxingSoundAdapter(
                    soundList,
                    this@FavoriteActivity,
                    this@FavoriteActivity
                )
            } else {
                laySound.visibility = View.GONE
            }
            if (favData.courses!!.size > 0) {
                courseList = favData.courses!!
                layCourse.visibility = View.VISIBLE
                rvCourse.adapter = FavoriteCourseVerticalAdapter(
                    courseList,
                    this@FavoriteActivity,
                    this@FavoriteActivity
                )
            } else {
                layCourse.visibility = View.GONE
            }

            if (favData.liveSessions!!.size > 0) {
                sessionList = favData.liveSessions!!
                layLive.visibility = View.VISIBLE

                // The ids are compared as text, so a numeric sessionId of 42 matches "42". Each
                // match calls setDetails, so if ids repeat, the last match is what the panel
                // shows.
                if (id.length > 0) {
                    for (i in 0..sessionList.size - 1) {
                        if (id == "${sessionList.get(i).sessionId}") {
                            setDetails(sessionList.get(i))
                        }
                    }
                }
                // The session adapter gets this activity twice more, as the tap listener and as
                // the join listener.
                rvSessions.adapter = FavoriteLiveVerticalAdapter(
                    sessionList,
                    this@FavoriteActivity,
                    this@FavoriteActivity,
                    this@FavoriteActivity
                )
            } else {
                layLive.visibility = View.GONE
            }

            // The empty layout shows only when all six lists are empty; one item in any section
            // shows the data layout instead.
            if (favData.meditation!!.size <= 0 && favData.courses!!.size <= 0 && favData.liveSessions!!.size <= 0 && favData.sleepData!!.sound!!.size <= 0 && favData.sleepData!!.stories!!.size <= 0 && favData.chooseMeditation!!.size <= 0
            ) {
                layNoData.visibility = View.VISIBLE
                layData.visibility = View.GONE
            } else {
                layNoData.visibility = View.GONE
                layData.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Returns whether the permission for audio files is held. On API 33 and up, Dexter checks
     * READ_MEDIA_AUDIO and the listener sets the flag. On API 23 to 32, WRITE_EXTERNAL_STORAGE is
     * checked, and when it is missing a request is started and false is returned. Below API 23
     * neither branch runs, so the result is false.
     */
    @TargetApi(value = 33)
    fun checkDownloadPermmission(): Boolean {
        var isAllGranted = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Dexter.withContext(this)
                .withPermissions(Manifest.permission.READ_MEDIA_AUDIO)
                .withListener(object : MultiplePermissionsListener {
                    override fun onPermissionsChecked(multiplePermissionsReport: MultiplePermissionsReport?) {

                        if (multiplePermissionsReport!!.areAllPermissionsGranted()) {
                            isAllGranted = true
                        } else {
                            isAllGranted = false
                        }
                    }

                    override fun onPermissionRationaleShouldBeShown(
                        list: List<PermissionRequest?>,
                        permissionToken: PermissionToken
                    ) {
                        // Continuing lets Dexter show the system prompt again without any custom
                        // rationale screen.
                        permissionToken.continuePermissionRequest()
                    }
                })
                .onSameThread()
                .check()

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                isAllGranted = true
            } else {
                // False is returned at once; the user's answer arrives later as a permission
                // result under request code 123.
                managePermissions.checkPermissions()
                isAllGranted = false
            }
        }
        return isAllGranted

    }

    /**
     * Runs on every return to this screen, including from the players and the subscription screen,
     * so joined and downloaded states are reloaded. Offline, the last cached JSON is shown if any
     * exists; with no cache the layout stays as inflated.
     */
    override fun onResume() {
        super.onResume()
        if (checkInternetConnection()) {
            getFavouriteData("", "")
        } else {
            val prefs = Prefs(this)
            val json: String? = prefs.favouriteData
            val objToStrContacts: String = "" + json
            if (!objToStrContacts.isBlank()) {
                loadDataFromDB("")
            }
        }
    }

    /**
     * Sends joinSession for the session and acts on the returned status. On "joined" it subscribes
     * to the session's push topic when push notifications are on, shows the confirmation overlay,
     * reloads the favourites to reopen this session, and fills the overlay. On "unjoined" it
     * unsubscribes and reloads. Any other status, or any code other than 200, shows a toast.
     */
    private fun calljoinfromDetails(liceModel: LiveModel) {
        swipeToRefresh.isRefreshing = true
        val service = ApiUtils.getAPIService()
        val call = service.joinSession(
            authToken!!,
            customerId, "${liceModel.sessionId}"
        )
        call.enqueue(object : Callback<JoinModel> {
            override fun onFailure(call: Call<JoinModel>, t: Throwable) {
                if (swipeToRefresh != null) {
                    swipeToRefresh.isRefreshing = false
                }
                Toast.makeText(
                    this@FavoriteActivity,
                    this@FavoriteActivity.getString(R.string.str_something_went_wrong),
                    Toast.LENGTH_SHORT
                )
                    .show()
            }

            override fun onResponse(call: Call<JoinModel>, response: Response<JoinModel>) {
                if (response.code() == 200) {
                    if (swipeToRefresh != null) {
                        swipeToRefresh.isRefreshing = false
                    }
                    // The body is asserted non-null once the code is 200.
                    if (response.body()!!.status.equals("joined")) {
                        if (!liceModel.channal.isNullOrBlank()) {
                            if (MyApplication.prefs!!.is_push_notification) {
                                liceModel.channal?.let {
                                    // The topic subscription is asynchronous and its result is not
                                    // checked here.
                                    FirebaseMessaging.getInstance().subscribeToTopic(it)
                                }
                            }
                        }

                        lay_joined_dilog_details.visibility = View.VISIBLE

                        // The reload finishes later. setDilogdataDetails therefore fills the
                        // overlay from the model as it was before the join.
                        getFavouriteData("", "${liceModel.sessionId}")
                        setDilogdataDetails(liceModel)


                    } else if (response.body()!!.status.equals("unjoined")) {
                        // The topic is dropped whether or not push notifications are on.
                        if (!liceModel.channal.isNullOrBlank()) {
                            FirebaseMessaging.getInstance()
                                .unsubscribeFromTopic("${liceModel.channal}")
                        }
                        getFavouriteData("", "${liceModel.sessionId}")


                    } else {
                        Toast.makeText(
                            this@FavoriteActivity,
                            this@FavoriteActivity.getString(R.string.str_something_went_wrong),
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    }
                } else {
                    if (swipeToRefresh != null) {
                        swipeToRefresh.isRefreshing = false
                    }
                    Toast.makeText(
                        this@FavoriteActivity,
                        this@FavoriteActivity.getString(R.string.str_something_went_wrong),
                        Toast.LENGTH_SHORT
                    )
                        .show()
                }
            }
        })
    }

    /**
     * Asks for confirmation before leaving a joined session. Yes calls calljoinfromDetails, whose
     * response status decides the result; No cancels. Each listener gets the button constant as
     * id, so the positive listener always takes the first branch and the negative one always takes
     * the second.
     */
    private fun showDialogUnjoinDetails(liceModel: LiveModel) {
        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setMessage("Θέλεις να ακυρώσεις τη συμμετοχή σου;")
        alertDialogBuilder.setPositiveButton(
            this@FavoriteActivity.getString(R.string.str_yes)
        ) { dialog, id ->

            when (id) {
                DialogInterface.BUTTON_POSITIVE -> {
                    calljoinfromDetails(liceModel)
                }
                DialogInterface.BUTTON_NEGATIVE -> {
                    alertDialogUnjoin!!.cancel()
                }
            }
        }.setNegativeButton(
            this@FavoriteActivity.getString(R.string.str_no)
        ) { dialog, id ->
            when (id) {
                DialogInterface.BUTTON_POSITIVE -> {
                    calljoinfromDetails(liceModel)
                }
                DialogInterface.BUTTON_NEGATIVE -> {
                    alertDialogUnjoin!!.cancel()
                }
            }
        }
        alertDialogUnjoin = alertDialogBuilder.create()
        // A tap outside does not dismiss the dialog, so the user has to answer it with a button.
        alertDialogUnjoin!!.setCanceledOnTouchOutside(false)
        alertDialogUnjoin!!.show()
    }

    /**
     * Builds the YouTube-install prompt and stores it in alertDialog. Both buttons mark the prompt
     * as answered in prefs by storing the text "true". Install opens the store page for the
     * YouTube app; cancel closes the prompt.
     */
    fun showDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage("Για τα Ζωντανά Μαθήματα θα πρέπει να έχεις εγκαταστήσει το YouTube app στη συσκευή σου.")
        builder.setPositiveButton(
            getString(R.string.str_btn_install_now),
            DialogInterface.OnClickListener { dialog, which ->
                when (which) {
                    DialogInterface.BUTTON_POSITIVE -> {
                        MyApplication.prefs!!.isDilogCanceled = "true"
                        // A market: URI is tried first. getPackageInfo throws when the store app
                        // with that package is not installed, and the catch then opens the web
                        // page for the same listing instead.
                        val intent = Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.google.android.youtube")
                        )
                        try {
                            applicationContext.packageManager.getPackageInfo(
                                "com.android.vending",
                                0
                            )
                            // The flag is added because the intent is started in the application
                            // context's package flow; NEW_TASK lets it open in its own task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            startActivity(intent)
                        } catch (e: Exception) {
                            val intent = Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.youtube")
                            ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            startActivity(intent)
                        }

                    }
                    DialogInterface.BUTTON_NEGATIVE -> {
                        MyApplication.prefs!!.isDilogCanceled = "true"
                        alertDialog!!.cancel()
                    }
                }
            })
        // The negative listener receives BUTTON_NEGATIVE, so it always takes the cancel branch
        // below.
        builder.setNegativeButton(
            getString(R.string.str_btn_cancle),
            DialogInterface.OnClickListener { dialog, which ->
                when (which) {
                    DialogInterface.BUTTON_POSITIVE -> {
                        MyApplication.prefs!!.isDilogCanceled = "true"
                        val intent = Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.google.android.youtube")
                        )
                        try {
                            applicationContext.packageManager.getPackageInfo(
                                "com.android.vending",
                                0
                            )
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            startActivity(intent)
                        } catch (e: Exception) {
                            val intent = Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.youtube")
                            ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            startActivity(intent)
                        }
                    }
                    DialogInterface.BUTTON_NEGATIVE -> {
                        MyApplication.prefs!!.isDilogCanceled = "true"
                        alertDialog!!.cancel()
                    }
                }
            })
        alertDialog = builder.create()
    }


    /**
     * Fills the join confirmation overlay. The participant count adds one because the model still
     * holds the count from before this join: a totalJoined of 7 shows "8 συμμετέχοντες". A null
     * totalJoined throws, and that is not caught.
     */
    fun setDilogdataDetails(liveModel: LiveModel) {
        tvCourseTitled_details.text = liveModel.title
        tvNamed_details.text = liveModel.instructorName
        // Duration is shown as sent, in minutes.
        tvDurationd_details.text = "Διάρκεια : " + liveModel.duration + " Λεπτά"
        tvJoinedCount_details.text = (liveModel.totalJoined!! + 1).toString() + " συμμετέχοντες"

        try {

            // formatedate returns an empty string on a parse failure, so the date line goes blank;
            // the catch here only covers failures after that.
            val date = formatedate("${liveModel.startDateTime}")
            tvdated_details.text = date

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Opens the detail panel for a session and chooses its status label, icon and colours. There
     * are three outer branches: Paid without a subscription uses lock icons, while Paid with a
     * subscription and Free share the joined, join and replay icons. All three use the same time
     * rules. Today, before the start, the label is waiting if joined and join if not; inside the
     * start-to-end window it is live if joined and join if not; after the end it is ended. On an
     * earlier day the label is ended, and on a later day the same waiting or join rule applies.
     */
    fun setDetails(liveModel: LiveModel) {
        // Posts to the UI thread, so calls from outside the main thread can still touch the views.
        runOnUiThread {
            lay_count_down.visibility = View.GONE
            lay_details.visibility = View.VISIBLE
            if (fragment_container_fav.visibility == View.VISIBLE) {
                fragment_container_fav.visibility = View.GONE
            }
            // The old countdown is cancelled and hidden first; printDifferenceDateForHours starts
            // a new one only for the waiting and live labels.
            if (countDownTimer != null) {
                countDownTimer!!.cancel()
            }
            var isSubPurchase = MyApplication.prefs!!.subPurchase
            var isCompSubPurchase = MyApplication.prefs!!.compSubPurchase
            tvTitle.text = liveModel.title


            // Adds a line break after each paragraph so spacing survives Html.fromHtml. A null
            // description throws.
            val desc = liveModel.description!!.replace("</p>", "</p><br/>")
            // FROM_HTML_MODE_COMPACT needs API 24; older devices use the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvDescription.text =
                    Html.fromHtml("<font size=5>" + desc + "</font>", Html.FROM_HTML_MODE_COMPACT)
            } else {
                tvDescription.text = Html.fromHtml("<font size=5>" + desc + "</font>")
            }

            // Makes links inside the description clickable.
            tvDescription.setMovementMethod(LinkMovementMethod.getInstance())
            Glide.with(this as FragmentActivity)
                .load(liveModel.bannerImage)
                .placeholder(ColorDrawable(ContextCompat.getColor(this, R.color.ic_blue_gray_500)))
                .transition(DrawableTransitionOptions.withCrossFade())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(ivPreview)

            var joindate = getdatetime("${liveModel.startDateTime}")
            gettime("${liveModel.startDateTime}")

            // s_date is "dd/MM/yyyy" and s_time is a 24-hour "HH:mm", both taken from the ISO
            // start time in the device's time zone. Both are empty if parsing fails.
            val s_date = getdate("${liveModel.startDateTime}")
            var s_time = gettime("${liveModel.startDateTime}")

            /*Current date*/
            var currundationporpose_compaire = SimpleDateFormat("dd/MM/yyyy").format(Date())


            println(" Curunt DATE is  " + currundationporpose_compaire)
            println(" Session DATE is  " + joindate)


            // dateofjoind is midnight at the start of the session's day. The other-day branches
            // compare the current time against it.
            val dateofjoind = SimpleDateFormat("dd/MM/yyyy").parse(s_date)

            var isJoin = liveModel.joined

            // Both flags are read here, before the Paid branch, so a purchase made elsewhere shows
            // on the next setDetails.
            if (liveModel.paidFree.equals("Paid")) {
                if (!isSubPurchase && !isCompSubPurchase) {
                    if (s_date == currundationporpose_compaire) {
                        val first_time = SimpleDateFormat("HH:mm").format(Calendar.getInstance().time)
                        val event_date_a_isAfterPresent: String = s_time
                        // The end time is the start in minutes plus the duration, capped at 23:59
                        // so it stays on the same day. 21:30 with 45 minutes gives 1335, which is
                        // "22:15". 23:30 with 60 minutes gives 1470, which is capped to 1439,
                        // "23:59". A duration that is not numeric throws NumberFormatException.
                        var duration = liveModel.duration?.toInt()
                        val end_date_b_isBeforePresent: String =
                            ConvertMinutesTimeToHHMMString(
                            minOf(Regex(":").split(s_time, 0)[0].toInt() * 60
                                    + Regex(":").split(s_time, 0)[1].toInt() + (duration!!.toInt()), 24 * 60 - 1)
                        )
                        // Zero-padded "HH:mm" strings sort in time order, so string comparison
                        // works: "09:05" comes before "21:30". The first test means the start has
                        // passed; the inner test means the end has not.
                        if (event_date_a_isAfterPresent.compareTo(first_time) <= 0) {
                            if (first_time.compareTo(end_date_b_isBeforePresent) <= 0) {
                                if (isJoin!!) {
                                    tvStatusText.text = "Μπες στο Live"
                                    Glide.with(this as FragmentActivity).load(R.drawable.lock_live)
                                        .optionalCircleCrop().into(iv_status)
                                    tvStatusText.setTextColor(resources.getColor(R.color.red))
                                    lay_status.setBackgroundResource(R.drawable.shape_border_full_round_text_view_green)
                                    // The start has already passed here, so the span passed on is
                                    // negative: ten minutes after the start it is -600000 ms.
                                    printDifferenceDateForHours(
                                        getStartDateTime(
                                            "${liveModel.startDateTime}"
                                        )
                                    )
                                } else {
                                    tvStatusText.text = "Έλα στην Ομάδα"
                                    Glide.with(this as FragmentActivity).load(R.drawable.lock_live)
                                        .optionalCircleCrop().into(iv_status)
                                    tvStatusText.setTextColor(resources.getColor(R.color.red))
                                    lay_status.setBackgroundResource(R.drawable.shape_border_full_round_text_view_red)
                                }
                            } else {
                                tvStatusText.setText("Τέλος. Δείτε Ξανά")
                                tvStatusText.setTextColor(resources.getColor(R.color.gray))
                                Glide.with(this as FragmentActivity).load(R.drawable.lock_live)
                                    .optionalCircleCrop().into(iv_status)
                                lay_status.setBackgroundResource(R.drawable.shape_border_full_round_text_view_gray)
                            }
                        } else {
                            if (isJoin!!) {
                                tvStatusText.text = "Σε περιμένουμε"
                                Glide.with(this as FragmentActivity).load(R.drawable.lock_live)
                                    .optionalCircleCrop().into(iv_status)
                                tvStatusText.setTextColor(resources.getColor(R.color.green))
                                lay_status.setBackgroundResource(R.drawable.shape_border_full_round_text_view_green)
                                printDifferenceDateForHours(
                                    getStartDateTime(
                                        "${liveModel.startDateTime}"
                                    )
                                )
                            } else {
                                tvStatusText.text = "Έλα στην Ομάδα"
                                Glide.with(this as FragmentActivity).load(R.drawable.lock_live)
                                    .optionalCircleCrop().into(iv_status)
                                tvStatusText.setTextColor(resources.getColor(R.color.red))
                                lay_status.setBackgroundResource(R.drawable.shape_border_full_round_text_view_red)
                            }
                        }
                    } else {
                        // On any day before today the session counts as ended. A later day falls
                        // to the joined or not-joined labels.
                        if (Date().after(dateofjoind)) {
                            tvStatusText.text = "Τέλος. Δείτε Ξανά"
                            tvStatusText.setTextColor(resources.getColor(R.color.gray))
                            Glide.with(this as FragmentActivity).load(R.drawable.lock_live)
                                .optionalCircleCrop().into(iv_status)
                            lay_status.setBackgroundResource(R.drawable.shape_border_full_round_text_view_gray)
                        } else {
                            if (isJoin!!) {
                                tvStatusText.text = "Σε περιμένουμε"
                                printDifferenceDateForHours(
                                    getStartDateTime(
                                        "${liveModel.startDateTime}"
                                    )
                                )
                                Glide.with(this as FragmentActivity).load(R.drawable.lock_live)
                                    .optionalCircleCrop().into(iv_status)
                                tvStatusText.setTextColor(resources.getColor(R.color.green))
                                lay_status.setBackgroundResource(R.drawable.shape_border_full_round_text_view_green)
                            } else {
                                tvStatusText.text = "Έλα στην Ομάδα"
                                Glide.with(this as FragmentActivity).load(R.drawable.lock_live)
                                    .optionalCircleCrop().into(iv_status)
                                tvStatusText.setTextColor(resources.getColor(R.color.red))
                                lay_status.setBackgroundResource(R.drawable.shape_border_full_round_text_view_red)
                            }

                        }
                    }
                } else {
                    // Subscribed users of a Paid session get the same time rules, with the
                    // unlocked joined, join and replay icons.
                    if (s_date == currundationporpose_compaire) {
                        val first_time = SimpleDateFormat("HH:mm").format(Calendar.getInstance().time)
                        val event_date_a_isAfterPresent: String = s_time
                        var duration = liveModel.duration?.toInt()
                        val end_date_b_isBeforePresent: String =
                            ConvertMinutesTimeToHHMMString(
                                minOf(Regex(":").split(s_time, 0)[0].toInt() * 60
                                        + Regex(":").split(s_time, 0)[1].toInt() + (duration!!.toInt()), 24 * 60 - 1)
                            )
                        if (event_date_a_isAfterPresent.compareTo(first_time) <= 0) {
                            if (first_time.compareTo(end_date_b_isBeforePresent) <= 0) {
                                if (isJoin!!) {
                                    tvStatusText.text = "Μπες στο Live"
                                    Glide.with(this as FragmentActivity).load(R.drawable.ic_joined)
                                        .optionalCircleCrop().into(iv_status)
                                    tvStatusText.setTextColor(resources.getColor(R.color.red))
                                    lay_status.setBackgroundResource(R.drawable.shape_border_full_round_text_view_green)
                                    printDifferenceDateForHours(
                                        getStartDateTime(
                                            "${liveModel.startDateTime}"
                                        )
                                    )
                                } else {
                                    tvStatusText.text = "Έλα στην Ομάδα"
                                    Glide.with(this as FragmentActivity).load(R.drawable.ic_join)
                                        .optionalCircleCrop().into(iv_status)
                                    tvStatusText.setTextColor(resources.getColor(R.color.red))
                                    lay_status.setBackgroundResource(R.drawable.shape_border_full_round_text_view_red)
                                }
                            } else {
                                tvStatusText.setText("Τέλος. Δείτε Ξανά")
                                tvStatusText.setTextColor(resources.getColor(R.color.gray))
                                Glide.with(this as FragmentActivity).load(R.drawable.watc_replay)
                                    .optionalCircleCrop().into(iv_status)
                                lay_status.setBackgroundResource(R.drawable.shape_border_full_round_text_view_gray)
                            }
                        } else {
                            if (isJoin!!) {
                                tvStatusText.text = "Σε περιμένουμε"
                                Glide.with(this as FragmentActivity).load(R.drawable.ic_joined)
                                    .optionalCircleCrop().into(iv_status)
                                tvStatusText.setTextColor(resources.getColor(R.color.green))
                                lay_status.setBackgroundResource(R.drawable.shape_border_full_round_text_view_green)
                                printDifferenceDateForHours(
                                    getStartDateTime(
                                        "${liveModel.startDateTime}"
                                    )
                                )
                            } else {
                                tvStatusText.text = "Έλα στην Ομάδα"
                                Glide.with(this as FragmentActivity).load(R.drawable.ic_join)
                                    .optionalCircleCrop().into(iv_status)
                                tvStatusText.setTextColor(resources.getColor(R.color.red))
                                lay_status.setBackgroundResource(R.drawable.shape_border_full_round_text_view_red)
                            }

                        }
                    } else {
                        if (Date().after(dateofjoind)) {
                            tvStatusText.text = "Τέλος. Δείτε Ξανά"
                            tvStatusText.setTextColor(resources.getColor(R.color.gray))
                            Glide.with(this as FragmentActivity).load(R.drawable.watc_replay)
                                .optionalCircleCrop().into(iv_status)
                            lay_status.setBackgroundResource(R.drawable.shape_border_full_round_text_view_gray)
                        } else {
                            if (isJoin!!) {
                                tvStatusText.text = "Σε περιμένουμε"
                                printDifferenceDateForHours(
                                    getStartDateTime(
                                        "${liveModel.startDateTime}"
                                    )
                                )
                                Glide.with(this as FragmentActivity).load(R.drawable.ic_joined)
                                    .optionalCircleCrop().into(iv_status)
                                tvStatusText.setTextColor(resources.getColor(R.color.green))
                                lay_status.setBackgroundResource(R.drawable.shape_border_full_round_text_view_green)
                            } else {
                                tvStatusText.text = "Έλα στην Ομάδα"
                                Glide.with(this as FragmentActivity).load(R.drawable.ic_join)
                                    .optionalCircleCrop().into(iv_status)
                                tvStatusText.setTextColor(resources.getColor(R.color.red))
                                lay_status.setBackgroundResource(R.drawable.shape_border_full_round_text_view_red)
                            }
                        }
                    }
                }
            } else {
                // Free sessions follow the subscribed branch exactly: the same labels, icons and
                // time rules.
                if (s_date == currundationporpose_compaire) {
                    val first_time = SimpleDateFormat("HH:mm").format(Calendar.getInstance().time)
                    val event_date_a_isAfterPresent: String = s_time
                    var duration = liveModel.duration?.toInt()
                    val end_date_b_isBeforePresent: String =
                        ConvertMinutesTimeToHHMMString(
                            minOf(Regex(":").split(s_time, 0)[0].toInt() * 60
                                    + Regex(":").split(s_time, 0)[1].toInt() + (duration!!.toInt()), 24 * 60 - 1)
                        )

                    if (event_date_a_isAfterPresent.compareTo(first_time) <= 0) {
                        if (first_time.compareTo(end_date_b_isBeforePresent) <= 0) {
                            if (isJoin!!) {
                                tvStatusText.text = "Μπες στο Live"
                                Glide.with(this as FragmentActivity).load(R.drawable.ic_joined)
                                    .optionalCircleCrop().into(iv_status)
                                tvStatusText.setTextColor(resources.getColor(R.color.red))
                                lay_status.setBackgroundResource(R.drawable.shape_border_full_round_text_view_green)

                                printDifferenceDateForHours(
                                    getStartDateTime(
                                        "${liveModel.startDateTime}"
                                    )
                                )
                            } else {
                                tvStatusText.text = "Έλα στην Ομάδα"
                                Glide.with(this as FragmentActivity).load(R.drawable.ic_join)
                                    .optionalCircleCrop().into(iv_status)
                                tvStatusText.setTextColor(resources.getColor(R.color.red))
                                lay_status.setBackgroundResource(R.drawable.shape_border_full_round_text_view_red)
                            }
                        } else {
                            tvStatusText.setText("Τέλος. Δείτε Ξανά")
                            tvStatusText.setTextColor(resources.getColor(R.color.gray))
                            Glide.with(this as FragmentActivity).load(R.drawable.watc_replay)
                                .optionalCircleCrop().into(iv_status)
                            lay_status.setBackgroundResource(R.drawable.shape_border_full_round_text_view_gray)
                        }
                    } else {
                        if (isJoin!!) {
                            tvStatusText.text = "Σε περιμένουμε"
                            Glide.with(this as FragmentActivity).load(R.drawable.ic_joined)
                                .optionalCircleCrop().into(iv_status)
                            tvStatusText.setTextColor(resources.getColor(R.color.green))
                            lay_status.setBackgroundResource(R.drawable.shape_border_full_round_text_view_green)
                            printDifferenceDateForHours(
                                getStartDateTime(
                                    "${liveModel.startDateTime}"
                                )
                            )
                        } else {
                            tvStatusText.text = "Έλα στην Ομάδα"
                            Glide.with(this as FragmentActivity).load(R.drawable.ic_join)
                                .optionalCircleCrop().into(iv_status)
                            tvStatusText.setTextColor(resources.getColor(R.color.red))
                            lay_status.setBackgroundResource(R.drawable.shape_border_full_round_text_view_red)
                        }

                    }
                } else {
                    if (Date().after(dateofjoind)) {
                        tvStatusText.text = "Τέλος. Δείτε Ξανά"
                        tvStatusText.setTextColor(resources.getColor(R.color.gray))
                        Glide.with(this as FragmentActivity).load(R.drawable.watc_replay)
                            .optionalCircleCrop().into(iv_status)
                        lay_status.setBackgroundResource(R.drawable.shape_border_full_round_text_view_gray)
                    } else {
                        if (isJoin!!) {
                            tvStatusText.text = "Σε περιμένουμε"
                            printDifferenceDateForHours(
                                getStartDateTime(
                                    "${liveModel.startDateTime}"
                                )
                            )
                            Glide.with(this as FragmentActivity).load(R.drawable.ic_joined)
                                .optionalCircleCrop().into(iv_status)
                            tvStatusText.setTextColor(resources.getColor(R.color.green))
                            lay_status.setBackgroundResource(R.drawable.shape_border_full_round_text_view_green)
                        } else {
                            tvStatusText.text = "Έλα στην Ομάδα"
                            Glide.with(this as FragmentActivity).load(R.drawable.ic_join)
                                .optionalCircleCrop().into(iv_status)
                            tvStatusText.setTextColor(resources.getColor(R.color.red))
                            lay_status.setBackgroundResource(R.drawable.shape_border_full_round_text_view_red)
                        }
                    }
                }
            }
        }

    }


    /**
     * Formats an ISO start time with an offset as the day number, a Greek month abbreviation, "|"
     * and a 12-hour time, so 14:30 is shown as "02:30 PM". The time is converted to the device
     * zone. The month text comes from the device locale; only English short names are turned into
     * Greek, and other names pass through unchanged. Returns an empty string if parsing fails.
     */
    fun formatedate(date: String): String {
        var hello: String = ""
        try {

            val format = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZ")
            val dt = format.parseDateTime(date)
            DateTimeFormat.forPattern("dd MMM | hh:mm a")
            val fmtd = DateTimeFormat.forPattern("dd")
            val fmtm = DateTimeFormat.forPattern("MMM")
            val fmtt = DateTimeFormat.forPattern("hh:mm a")
            var dateData = fmtd.print(dt).toString()
            var monthData = fmtm.print(dt).toString()
            var timeData = fmtt.print(dt).toString()

            hello = dateData + " " + MonthEnglishtoGreece(monthData) + " | " + timeData


            println(hello)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return hello
    }

    /**
     * Maps an English short month name to its Greek abbreviation. Anything else is returned
     * unchanged.
     */
    fun MonthEnglishtoGreece(month: String): String {
        var MonthG: String = month

        if (month == "Jan") {
            MonthG = "Ιαν"
        } else if (month == "Feb") {
            MonthG = "Φεβ"
        } else if (month == "Mar") {
            MonthG = "Μάρ"
        } else if (month == "Apr") {
            MonthG = "Απρ"
        } else if (month == "May") {
            MonthG = "Μάη"
        } else if (month == "Jun") {
            MonthG = "Ιουν"
        } else if (month == "Jul") {
            MonthG = "Ιουλ"
        } else if (month == "Aug") {
            MonthG = "Αυγ"
        } else if (month == "Sep") {
            MonthG = "Σεπ"
        } else if (month == "Oct") {
            MonthG = "Οκτ"
        } else if (month == "Nov") {
            MonthG = "Νοε"
        } else if (month == "Dec") {
            MonthG = "Δεκ"
        }
        return MonthG
    }

    /**
     * Day part of the ISO start time as "dd/MM/yyyy" in the device zone. setDetails compares it
     * with today's date written in the same pattern. Returns an empty string on a parse failure.
     */
    fun getdate(date: String): String {
        var hello = ""
        try {
            val format = org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZ")
            val dt = format.parseDateTime(date)
            val fmt1 = org.joda.time.format.DateTimeFormat.forPattern("dd/MM/yyyy")
            hello = fmt1.print(dt).toString()
            println(fmt1.print(dt))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return hello
    }

    /**
     * Start time as "dd/MM/yyyy hh:mm a", used only in setDetails' log output. Returns an empty
     * string on failure.
     */
    fun getdatetime(date: String): String {
        var hello = ""
        try {
            val format = org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZ")
            val dt = format.parseDateTime(date)
            val fmt1 = org.joda.time.format.DateTimeFormat.forPattern("dd/MM/yyyy hh:mm a")
            hello = fmt1.print(dt).toString()
            println(fmt1.print(dt))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return hello
    }

    /**
     * Produces the exact "dd/MM/yyyy hh:mm:ss a" pattern that printDifferenceDateForHours parses,
     * so the two patterns must change together. Both use the default locale for the AM and PM
     * text.
     */
    fun getStartDateTime(date: String): String {
        var hello = ""
        try {
            val format = org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZ")
            val dt = format.parseDateTime(date)
            val fmt1 = DateTimeFormat.forPattern("dd/MM/yyyy hh:mm:ss a")
            hello = fmt1.print(dt).toString()
            println(fmt1.print(dt))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return hello
    }

    /**
     * 24-hour "HH:mm" of the start time in the device zone. setDetails splits it on ":" and also
     * compares it as a string. Returns an empty string on failure.
     */
    fun gettime(date: String): String {
        var hello = ""
        try {
            val format = org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZ")
            val dt = format.parseDateTime(date)
            val fmt1 = org.joda.time.format.DateTimeFormat.forPattern("HH:mm")
            hello = fmt1.print(dt).toString()
            println(fmt1.print(dt))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return hello
    }

    /**
     * Turns minutes since midnight into "HH:mm" by formatting that many minutes after the epoch in
     * UTC, so no local offset shifts the result. 1335 gives "22:15". Values of 1440 or more wrap
     * past midnight, with 1470 giving "00:30", which is why setDetails caps its input at 1439.
     */
    fun ConvertMinutesTimeToHHMMString(minutesTime: Int): String {
        val minutes: Int = minutesTime
        val tz: TimeZone = TimeZone.getTimeZone("UTC")
        val df = SimpleDateFormat("HH:mm") // HH for 0-23
        df.setTimeZone(tz)
        val mTime = df.format(Date(minutes * 60 * 1000L))
        return mTime
    }

    /**
     * Shows the countdown row and starts a FavoriteCountDownTimer for the time from now until the
     * given start, stored in countDownTimer. A start two hours away gives 7200000 ms. The string
     * must match the getStartDateTime pattern; otherwise parse throws ParseException. Callers
     * cancel any earlier timer before calling this.
     */
    @Throws(ParseException::class)
    fun printDifferenceDateForHours(endDateDay: String) {

        lay_count_down.visibility = View.VISIBLE
        val date = Calendar.getInstance().time
        var date_curunt = date
        val diff: Long
        val date1 =
            SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", Locale.getDefault()).parse(
                endDateDay
            )
        val millse = date1.time - date_curunt.time
        diff = millse.toLong()

        // The started timer replaces the field, so a later cancel reaches only this newest timer.
        countDownTimer = FavoriteCountDownTimer(diff, this).start()

    }

    /**
     * Shows a fragment over the list. The detail panel is hidden first, the top back-stack entry
     * is popped so a new chapter list replaces the last one, and the fragment is added to the
     * container under its class's simple name.
     */
    private fun addFragment(currentFragment: Fragment) {
        if (lay_details.visibility == View.VISIBLE) {
            lay_details.visibility = View.GONE
        }
        supportFragmentManager.popBackStack()
        fragment_container_fav.visibility = View.VISIBLE
        supportFragmentManager.beginTransaction().addToBackStack(currentFragment.javaClass.simpleName)
            .add(
                com.daltetia.greece.meditation.R.id.fragment_container_fav,
                currentFragment
            ).commit()
    }

    /**
     * Back closes the detail panel first, then hides the chapter container, and only finishes the
     * screen when neither is showing. The fragment itself is hidden, not popped.
     */
    override fun onBackPressed() {
        if(lay_details.visibility==View.VISIBLE){
            lay_details.visibility = View.GONE
        }else if(fragment_container_fav.visibility==View.VISIBLE){
            fragment_container_fav.visibility = View.GONE
        }else{
            finish()
        }
    }

    /**
     * With nothing focused, a new unattached View has no window token, so the call has no window
     * to act on.
     */
    fun hideKeyboard() {
        val inputMethodManager = getSystemService(
            Activity.INPUT_METHOD_SERVICE
        ) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(
            (currentFocus ?: View(this)).windowToken,
            0
        )
    }


    /**
     * Handles a tapped daily meditation. The download record is looked up by the URL's last path
     * segment, so "…/calm.mp3" gives "calm.mp3", and a URL with no "/" is used whole. Without
     * delete, PlayActivity opens with the model and the meditation state. With delete and a record
     * found, a Snackbar offers removal; with no record, nothing happens.
     */
    override fun onMeditationAdapterInteractionListener(
        meditationModel: MeditationModel?,
        wantToDelete: Boolean
    ) {

        try {
            audioPath = meditationModel!!.audioFile
            var ofile_path: String = ""
            if (audioPath != null) {
                ofile_path = audioPath!!.substring(audioPath!!.lastIndexOf('/') + 1)
            }
            if (ofile_path != "") {
                downloadFileModelOld = db.downloadDao().loadDownloadFile(ofile_path)
            }
            if (wantToDelete == false) {
                val intent = Intent(this, PlayActivity::class.java)
                intent.putExtra("meditationModel", meditationModel)
                intent.putExtra("meditationStateModel", meditationStateModel)
                startActivity(intent)
            } else {
                if (downloadFileModelOld == null) {
                } else {
                    try {
                        // LENGTH_INDEFINITE is overridden by setDuration, so the prompt stays on
                        // screen for 2000 ms. Tapping its body dismisses it without deleting.
                        var snackbar = Snackbar.make(
                            swipeToRefresh,
                            getString(R.string.str_delete_a_file),
                            Snackbar.LENGTH_INDEFINITE
                        ).setDuration(2000).setAction(
                            getString(R.string.str_yes)
                        ) {
                            // The full path is the record's audio path joined directly to its file
                            // name, with nothing added between them.
                            val apth = downloadFileModelOld!!.getAudioFilePath()
                                .toString() + "" + downloadFileModelOld!!.getFileName()
                            val fdelete = File(apth)
                            // The database row is removed only after the file itself is deleted. A
                            // missing file leaves the row in place and shows a toast.
                            if (fdelete.exists()) {
                                fdelete.delete()
                                db.downloadDao().delete(downloadFileModelOld!!)
                                this@FavoriteActivity.downloadFileModelOld = null
                                // Redraws the list so its rows can show the new download state.
                                rvDailyMeditation.adapter!!.notifyDataSetChanged()
                            } else {
                                Toast.makeText(
                                    this@FavoriteActivity,
                                    "File not found",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }


                        }
                        snackbar.view.setOnClickListener {
                            snackbar.dismiss()
                        }
                        snackbar.show()
                    } catch (e: Exception) {

                    }
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Same flow as the daily meditation handler, for a chosen meditation: it opens
     * PlayChooseMeditationActivity and redraws rvChooseMeditation after a delete.
     */
    override fun onRelaxingSoundAdapterInteractionListener(
        chooseMeditationModel: ChooseMeditationModel,
        wantToDelete: Boolean
    ) {
        try {
            audioPath = chooseMeditationModel.audioFile
            var ofile_path: String = ""
            if (audioPath != null) {
                ofile_path = audioPath!!.substring(audioPath!!.lastIndexOf('/') + 1)
            }
            if (ofile_path != "") {
                downloadFileModelOld = db.downloadDao().loadDownloadFile(ofile_path)
            }
            if (wantToDelete == false) {
                val intent = Intent(this, PlayChooseMeditationActivity::class.java)
                intent.putExtra("meditationModel", chooseMeditationModel)
                intent.putExtra("meditationStateModel", meditationStateModel)
                startActivity(intent)
            } else {
                if (downloadFileModelOld == null) {
                } else {
                    try {
                        var snackbar = Snackbar.make(
                            swipeToRefresh,
                            getString(R.string.str_delete_a_file),
                            Snackbar.LENGTH_INDEFINITE
                        ).setDuration(2000).setAction(
                            getString(R.string.str_yes)
                        ) {
                            val apth = downloadFileModelOld!!.getAudioFilePath()
                                .toString() + "" + downloadFileModelOld!!.getFileName()
                            val fdelete = File(apth)
                            if (fdelete.exists()) {
                                fdelete.delete()
                                db.downloadDao().delete(downloadFileModelOld!!)
                                this@FavoriteActivity.downloadFileModelOld = null
                                rvChooseMeditation.adapter!!.notifyDataSetChanged()
                            } else {
                                Toast.makeText(
                                    this@FavoriteActivity,
                                    "File not found",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }


                        }
                        snackbar.view.setOnClickListener {
                            snackbar.dismiss()
                        }
                        snackbar.show()
                    } catch (e: Exception) {

                    }
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Same lookup and delete flow for a sleep story. It opens PlaySleepActivity with only the
     * story model; no meditation state is passed.
     */
    override fun onBadTimeStoriesAdapterInteractionListener(storyModel: StoryModel, wantToDelete: Boolean) {
        try {
            audioPath = storyModel.audioFile
            var ofile_path: String = ""
            if (audioPath != null) {
                ofile_path = audioPath!!.substring(audioPath!!.lastIndexOf('/') + 1)
            }
            if (ofile_path != "") {
                downloadFileModelOld = db.downloadDao().loadDownloadFile(ofile_path)
            }
            if (wantToDelete == false) {
                val intent = Intent(this, PlaySleepActivity::class.java)
                intent.putExtra("storyModel", storyModel)
                startActivity(intent)
            } else {
                if (downloadFileModelOld == null) {
                } else {
                    try {
                        var snackbar = Snackbar.make(
                            swipeToRefresh,
                            getString(R.string.str_delete_a_file),
                            Snackbar.LENGTH_INDEFINITE
                        ).setDuration(2000).setAction(
                            getString(R.string.str_yes)
                        ) {
                            val apth = downloadFileModelOld!!.getAudioFilePath()
                                .toString() + "" + downloadFileModelOld!!.getFileName()
                            val fdelete = File(apth)
                            if (fdelete.exists()) {
                                fdelete.delete()
                                db.downloadDao().delete(downloadFileModelOld!!)
                                this@FavoriteActivity.downloadFileModelOld = null
                                rvStory.adapter!!.notifyDataSetChanged()
                            } else {
                                Toast.makeText(
                                    this@FavoriteActivity,
                                    "File not found",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }


                        }
                        snackbar.view.setOnClickListener {
                            snackbar.dismiss()
                        }
                        snackbar.show()
                    } catch (e: Exception) {

                    }
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Same lookup and delete flow for a sound. The timer flag chooses the player: true opens
     * PlaySleepTimerActivity, and false or null opens PlaySleepActivity.
     */
    override fun onRelaxingSoundAdapterInteractionListener(soundModel: SoundModel, wantToDelete: Boolean) {
        try {
            audioPath = soundModel.audioFile
            var ofile_path: String = ""
            if (audioPath != null) {
                ofile_path = audioPath!!.substring(audioPath!!.lastIndexOf('/') + 1)
            }
            if (ofile_path != "") {
                downloadFileModelOld = db.downloadDao().loadDownloadFile(ofile_path)
            }
            if (wantToDelete == false) {
                // Comparing with true treats a null timer flag as false.
                if (soundModel.timer==true) {
                    val intent = Intent(this, PlaySleepTimerActivity::class.java)
                    intent.putExtra("soundModel", soundModel)
                    startActivity(intent)
                } else {
                    val intent = Intent(this, PlaySleepActivity::class.java)
                    intent.putExtra("soundModel", soundModel)
                    startActivity(intent)
                }
            } else {
                if (downloadFileModelOld == null) {

                } else {
                    try {
                        var snackbar = Snackbar.make(
                            swipeToRefresh,
                            getString(R.string.str_delete_a_file),
                            Snackbar.LENGTH_INDEFINITE
                        ).setDuration(2000).setAction(
                            getString(R.string.str_yes)
                        ) {
                            val apth = downloadFileModelOld!!.getAudioFilePath()
                                .toString() + "" + downloadFileModelOld!!.getFileName()
                            val fdelete = File(apth)
                            if (fdelete.exists()) {
                                fdelete.delete()
                                db.downloadDao().delete(downloadFileModelOld!!)
                                this@FavoriteActivity.downloadFileModelOld = null
                                rvSounds.adapter!!.notifyDataSetChanged()
                            } else {
                                Toast.makeText(
                                    this@FavoriteActivity,
                                    "File not found",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }


                        }
                        snackbar.view.setOnClickListener {
                            snackbar.dismiss()
                        }
                        snackbar.show()
                    } catch (e: Exception) {

                    }
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Opens the course's chapter list over the favourites, passing the course as a serializable
     * argument through addFragment.
     */
    override fun onCourseVerticalAdapterInteractionListener(courseModel: CourseModel) {
        val chapterList = ChapterListFragment()
        val bundle = Bundle()
        bundle.putSerializable("courseModel", courseModel)
        chapterList.arguments = bundle
        addFragment(chapterList)
    }

    /**
     * curuntModel is set before the panel is drawn, so a tap on the status label acts on this
     * session.
     */
    override fun onLiveVerticalAdapterInteractionListener(liveModel: LiveModel) {

        curuntModel = liveModel
        setDetails(liveModel)

    }

    override fun onLiveJoinInteractionListener(liceModel: LiveModel) {

    }

    /**
     * Reloads the favourites without reopening any session.
     */
    fun refreshData() {
        getFavouriteData("", "")
    }

    /**
     * activeNetworkInfo is null when there is no network, and the comparison with true turns that
     * into false.
     */
    private fun checkInternetConnection(): Boolean {
        val connectivityManager = this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetworkInfo
        return activeNetwork?.isConnected == true
    }
}
