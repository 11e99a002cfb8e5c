/*
 * Shows a list of sleep stories with a horizontal row of tag filters above it, and fills both from
 * the server or from JSON cached in Prefs. A tap on a tag refetches the list through
 * getSleepDetail, which caches the response as JSON. loadDataFromDB then rebuilds the adapter from
 * that cache and may open a story saved in the pending session id. A tap on a story either deletes
 * its downloaded file or starts playback, showing a one-time battery warning dialog first when
 * needed. While the list is scrolled, storyArrayList, lastReach and a one-second CountDownTimer
 * together track which fully visible story ids have already been recorded, so callReachAPI skips
 * them.
 */
package com.daltetia.greece.fragments

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.PowerManager
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.daltetia.greece.MyApplication
import com.daltetia.greece.Prefs
import com.daltetia.greece.R
import com.daltetia.greece.activity.PlaySleepActivity
import com.daltetia.greece.activity.RegistrationActivity
import com.daltetia.greece.activity.SubScriptionActivity
import com.daltetia.greece.adapter.BadTimeStoriesAdapter
import com.daltetia.greece.adapter.FilterAdapterSleep
import com.daltetia.greece.interfaces.ApiUtils
import com.daltetia.greece.interfaces.FragmentInterface
import com.daltetia.greece.model.DownloadFileModel
import com.daltetia.greece.model.ReachSubmit
import com.daltetia.greece.model.Sleep
import com.daltetia.greece.model.SleepTagModelResponse
import com.daltetia.greece.model.StoryModel
import com.daltetia.greece.utils.AppDatabase
import com.daltetia.greece.utils.ManagePermissions
import java.io.File
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BadTimeStoriesFragment : Fragment(),
    FilterAdapterSleep.OnFilterAdapterInteractionListener,
    BadTimeStoriesAdapter.OnBadTimeStoriesAdapterInteractionListener,
    SwipeRefreshLayout.OnRefreshListener, FragmentInterface {

    private var snackbar: Snackbar? = null
    /**
     * Current stories, in adapter order; the scroll code and callReachAPI index it by RecyclerView
     * position, so it must hold the same items the adapter shows.
     */
    private lateinit var storyArrayList: ArrayList<StoryModel>
    private lateinit var storyArrayListDown: ArrayList<StoryModel>
    private var audioPath: String? = null
    /**
     * Download record for the story last tapped, looked up by file name; the delete action in the
     * snackbar reads it later, when the user confirms.
     */
    private var downloadFileModelOld: DownloadFileModel? = null
    private var badTimeStoriesAdapter: BadTimeStoriesAdapter? =  null
    private lateinit var db: AppDatabase

    /**
     * Request code passed to ManagePermissions for the storage permission request.
     */
    private val PermissionsRequestCode = 123
    private lateinit var managePermissions: ManagePermissions
    private var alertDialogHuwaieDevice: AlertDialog? = null
    private var alertDialogOtherDevice: AlertDialog? = null
    /**
     * Index of the selected tag filter; it is restored from Prefs, passed to FilterAdapterSleep as
     * the highlighted item and used to scroll the tag row.
     */
    private var pos = 0

    var isSwiped = false
    var timer: CountDownTimer? = null
    var isScrolling = false
    var pFirstPosition = -1
    var pLastPosition = -1

    /**
     * Ids of stories already recorded as reached; callReachAPI skips them, and onScrolled drops
     * any id that stops being fully visible so it counts again when it returns.
     */
    var lastReach: ArrayList<String>? = null

    private var authToken: String? = ""
    /**
     * Copied from MyApplication.isStoryAPI in onResume; getSleepDetail sets the shared flag to
     * false after a successful load and signOut sets it back to true.
     */
    private var isStoryAPI: Boolean? = true
    private var customerId = ""

    private val BASE_URL = "http://admin.example/api/"

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_bad_time_stories, container, false)

    }

    @SuppressLint("ObsoleteSdkInt")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Caps the font scale before any views are bound, so text is laid out at the capped size.
        val newConfig = resources.configuration
        adjustFontScale(newConfig)


        // Must be set before the scroll listener is attached, because onScrolled dereferences
        // lastReach with !!.
        lastReach = ArrayList<String>()
        // Both values are read once here and reused by every getSleepDetail call; a missing
        // customerId throws at once because of !!.
        customerId = MyApplication.prefs!!.customerId!!
        authToken = MyApplication.prefs!!.authToken

        managePermissions = ManagePermissions(
            requireActivity(),
            listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            PermissionsRequestCode
        )

        db = AppDatabase.getDatabase(requireContext())

        // Both dialogs must exist before loadDataFromDB runs, because a pending session id can
        // open a story at once, and that path calls show() on these dialogs with !!.
        dilogforHuwaiDevice()
        dilogforOtherDevice()

        // Initialised before the listeners and loaders that read these lateinit lists.
        storyArrayList = ArrayList()
        storyArrayListDown = ArrayList()

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).setOnRefreshListener(this)
        // Turns off the pull-to-refresh gesture; the layout is still used as the loading indicator
        // and as the Snackbar anchor.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).setEnabled(false)

        requireView().findViewById<RecyclerView>(R.id.rvBadTimeStory).addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Pruning only makes sense once something has been recorded; with an empty
                // lastReach this pass only logs.
                if (lastReach!!.size > 0) {
                    val mLayoutManager =
                        requireView().findViewById<RecyclerView>(R.id.rvBadTimeStory).layoutManager as LinearLayoutManager
                    val mFirstPosition = mLayoutManager.findFirstVisibleItemPosition()
                    val mLastPosition = mLayoutManager.findLastVisibleItemPosition()

                    Log.d("onScrolled", "first Position :  $mFirstPosition")
                    Log.d("onScrolled", "last Position :  $mLastPosition")

                    val firstVisibleCompleteIds = ArrayList<String>()
                    val mFirstCompletePosition = mLayoutManager.findFirstCompletelyVisibleItemPosition()
                    val mLastCompletePosition = mLayoutManager.findLastCompletelyVisibleItemPosition()

                    // Builds the set of ids whose rows are fully on screen; the range can start at
                    // -1 when nothing is fully visible, so negative positions and positions past
                    // the list end are skipped.
                    for (s in mFirstCompletePosition..mLastCompletePosition) {
                        if (s >= 0) {
                            try {
                                if (storyArrayList.size > s) {
                                    firstVisibleCompleteIds.add(storyArrayList[s].sleepId.toString())
                                    Log.d("onScrolled", "Last id :  ${storyArrayList.size}")
                                }
                            } catch (e: IndexOutOfBoundsException) {
                                e.printStackTrace()
                            }
                        }
                    }

                    Log.d("onScrolled", "first complete visible Position :  $mFirstCompletePosition")
                    Log.d("onScrolled", "last complete visible Position :  $mLastCompletePosition")

                    Log.d("onScrolled", "Scrolled First :  $mFirstPosition")
                    Log.d("onScrolled", "Scrolled Last :  $mLastPosition")
                    Log.d("onScrolled", "Last id :  $lastReach")

                    // Ids that are no longer fully visible may be reported again later
                    for (p in mFirstPosition..mLastPosition) {
                        // Example: rows 2 to 6 are partly visible and rows 3 to 5 fully visible,
                        // so the ids at rows 2 and 6 leave lastReach and are counted again when
                        // they next become fully visible.
                        if (p < 0 || p >= storyArrayList.size) continue
                        val id = storyArrayList[p].sleepId.toString()

                        Log.d("onScrolled", "Found id :  $id")

                        if (firstVisibleCompleteIds.contains(id)) {
                            Log.d("onScrolled", "Complete Visible id :  $id")
                        } else {
                            lastReach!!.remove(id)
                            Log.d("onScrolled", "Removed ids :  $id")
                        }

                    }
                } else {
                    Log.d("onScrolled", "Last id :  $lastReach")
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // The one-second countdown restarts each time scrolling stops, and a drag cancels
                // it, so callReachAPI only runs once the list has been idle for a full second; the
                // settling state changes neither.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    isScrolling = false
                    startStopCountDown(true)
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    isScrolling = true
                    startStopCountDown(false)
                }
            }
        })

        requireView().findViewById<RecyclerView>(R.id.rvTagsFilter).layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)

        // The tag list and the story list each load from the Prefs cache when it holds JSON and
        // from the network otherwise; either way the reach countdown starts for the first
        // screenful.
        val prefs = Prefs(activity!!.applicationContext)
        val storyList = prefs.storylist.toString()
        pos = prefs.lastSelectedStoryTagPos
        val tags = prefs.sleepStoryTagList.toString()

        if (tags.isBlank()) {
            getTags()
        } else {
            loadTagData()
        }


        if (storyList.isBlank()) {
            getSleepDetail("All")
            startStopCountDown(true)
        } else {
            loadDataFromDB()
            startStopCountDown(true)
        }

        loadTagData()

        // A data-change flag forces a fresh fetch even when a cached list was just shown;
        // getSleepDetail clears the flag after a successful load.
        if (MyApplication.prefs!!.is_story_data_change) {
            getSleepDetail("All")
        }
    }

    override fun onRefresh() {
        if (!isAdded) return

        if (checkInternetConnection()) {
            isSwiped = true
            // Clearing lastReach makes every story visible after the reload count as new.
            lastReach!!.clear()
            getTags()
            getSleepDetail("All")
        } else {
            // The indicator is switched off by hand here, since no request will arrive to clear
            // it.
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).isRefreshing = false
            Toast.makeText(requireContext(), getString(R.string.str_check_internet_connection), Toast.LENGTH_SHORT).show()
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        // isResumed keeps this from running before the view exists, since the pager can call this
        // hint early. Reach tracking is reset so the stories on screen are counted again each time
        // the page is shown.
        if (isVisibleToUser && isResumed) {
            pFirstPosition = -1
            pLastPosition = -1
            lastReach = ArrayList()
            lastReach!!.clear()
            startStopCountDown(true)
        }

    }

    /**
     * Relies on the deprecated activeNetworkInfo; a null network counts as offline.
     */
    private fun checkInternetConnection(): Boolean {
        val cm = requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetworkInfo
        return activeNetwork != null && activeNetwork.isConnected
    }

    override fun onResume() {
        super.onResume()

        // Posting to the swipe layout runs the check after the view is attached; isAdded is
        // checked again because the fragment can detach before the posted block runs.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).post {
            if (!isAdded) return@post

            if (checkInternetConnection()) {
                isStoryAPI = MyApplication.isStoryAPI
                if (MyApplication.prefs!!.is_story_data_change) {
                    getSleepDetail("All")
                }
            } else {
                Toast.makeText(requireContext(), getString(R.string.str_check_internet_connection), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Builds, but does not show, the first-use dialog for the device brand checked in
     * onBadTimeStoriesAdapterInteractionListener.
     */
    fun dilogforHuwaiDevice() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(requireContext())
        builder.setMessage("Κάποιες Huawei συσκευές μπλοκάρουν αυτόματα τα ηχητικά αρχεία για να εξοικονομήσουν μπαταρία.\nΠαρακαλούμε απενεργοποιήστε αυτή τη λειτουργία για την εφαρμογή μας για να την απολαύσετε στο 100% χωρίς διακοπές.")
        val dialogClickListener: DialogInterface.OnClickListener =
            DialogInterface.OnClickListener { dialog, which ->
                val prefs = Prefs(requireContext())
                when (which) {
                    DialogInterface.BUTTON_POSITIVE -> {
                        // Either button stores "no" in isfirsthuwaie, so this dialog is shown at
                        // most once. Neither button starts playback, so the user taps the story
                        // again.
                        prefs.isfirsthuwaie = "no"
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data =
                            Uri.parse("https://www.support.example/app-troubleshooting")
                        startActivity(intent)
                    }
                    DialogInterface.BUTTON_NEGATIVE ->
                    {
                        prefs.isfirsthuwaie = "no"
                        alertDialogHuwaieDevice!!.cancel()
                    }
                }
            }
        builder.setPositiveButton(getString(R.string.str_btn_go_link), dialogClickListener)
        builder.setNegativeButton(getString(R.string.str_btn_go_cncld), dialogClickListener)
        alertDialogHuwaieDevice = builder.create()
    }


    /**
     * Builds the dialog shown when battery saver is on. Only the negative button stores isfirst,
     * so opening the settings leaves the warning in place for later taps.
     */
    fun dilogforOtherDevice() {
        val builder = AlertDialog.Builder(requireContext())
        builder.setMessage("Η λειτουργία Εξοικονόμηση Μπαταρίας είναι ενεργή. Αυτό μπορεί να διακόψει τα ηχητικά αρχεία στη μέση.\nΠροτείνουμε να απενεργοποιήσετε αυτή τη λειτουργία για να απολαύσετε την εφαρμογή μας στο 100% χωρίς διακοπές.")
        val dialogClickListener =
            DialogInterface.OnClickListener { dialog, which ->
                when (which) {
                    // The battery saver settings screen may not exist on some devices, and the try
                    // keeps a missing activity from crashing the fragment.
                    DialogInterface.BUTTON_POSITIVE -> try {
                        val intent = Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS)
                        startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    DialogInterface.BUTTON_NEGATIVE -> {
                        try {
                            val prefs = Prefs(requireContext())
                            prefs.isfirst = "no"
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        alertDialogOtherDevice!!.cancel()
                    }
                }
            }
        builder.setPositiveButton(getString(R.string.str_btn_go_settings), dialogClickListener)
        builder.setNegativeButton(getString(R.string.str_btn_go_cncld), dialogClickListener)
        alertDialogOtherDevice = builder.create()
    }

    /**
     * Fetches tag names and stores them in Prefs as JSON. A failure, a non-200 code or a
     * non-success status leaves the cached list unchanged.
     */
    private fun getTags() {

        ApiUtils.getAPIService()
            .getSleepTags().enqueue(object : Callback<SleepTagModelResponse> {
                override fun onResponse(call: Call<SleepTagModelResponse>, response: Response<SleepTagModelResponse>) {

                    if (response.code() == 200) {
                        view?.findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh)?.isRefreshing = false
                        val mWordsResponse = response.body()!!
                        try {
                            if (mWordsResponse.status == getString(R.string.str_success)) {
                                val tagsArray = mWordsResponse.stories as ArrayList<String>
                                // The two labels put at positions 0 and 1 are mapped back to the
                                // "All" and "Free" keys in onFilterAdapterInteractionListener, so
                                // the mapping there must match these strings.
                                tagsArray.add(0, "Όλα")
                                tagsArray.add(1, "Δωρεάν")

                                Log.d("Tags", tagsArray.toArray().toString())

                                val prefs = Prefs(activity!!.applicationContext)
                                if (tagsArray.size > 0) {
                                    prefs.sleepStoryTagList = ""
                                }
                                prefs.sleepStoryTagList = Gson().toJson(tagsArray)
                                // A fresh tag list resets the selection to the first label and
                                // saves that index, so the next launch restores it.
                                pos = 0
                                prefs.lastSelectedStoryTagPos = pos
                                loadTagData()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                override fun onFailure(call: Call<SleepTagModelResponse>, t: Throwable) {}
            })
    }

    /**
     * Loads the stories for a tag key ("All", "Free" or a tag name), caches them as JSON in Prefs
     * and rebuilds the list from that cache. The indicator is shown before the call and each
     * callback path hides it.
     */
    private fun getSleepDetail(key: String) {

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).isRefreshing = true

        ApiUtils.getAPIService().sleepListByKey(key, authToken!!, customerId).enqueue(object : Callback<Sleep> {
            override fun onResponse(call: Call<Sleep>, response: Response<Sleep>) {
                if (response.code() == 200) {
                    // The response can arrive after the fragment has detached, so isAdded is
                    // checked before requireView or getString, which would throw.
                    if (isAdded) {
                        if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh) != null) {


                            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).isRefreshing = false
                            val sleepModelResponse = response.body()
                            val status = sleepModelResponse!!.status

                            if (status == getString(R.string.str_success)) {
                                // Clearing the shared flag records that stories were loaded this
                                // session; onResume copies it into isStoryAPI.
                                MyApplication.isStoryAPI = false

                                storyArrayList = sleepModelResponse.sleep!!.stories as ArrayList<StoryModel>
                                storyArrayListDown = storyArrayList

                                val prefs = Prefs(activity!!.applicationContext)

                                if (storyArrayList.size > 0) {
                                    prefs.storylist = ""
                                }
                                val gson = Gson()
                                prefs.storylist = gson.toJson(storyArrayList)

                                // Cleared only after the new list is cached, so a failed fetch
                                // leaves the flag set and onResume retries.
                                MyApplication.prefs!!.is_story_data_change = false

                                // Rebuilds the adapter from the JSON just saved rather than from
                                // the response object, so the list shown always matches the cache.
                                loadDataFromDB()
                            } else if (sleepModelResponse.status.equals(getString(R.string.str_invalid_token), ignoreCase = true)) {
                                signOut()
                            } else {
                                Toast.makeText(activity, getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                } else if (isAdded) {
                    // Any non-200 code only hides the indicator and shows a toast, leaving the
                    // list already on screen.
                    view?.findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh)?.isRefreshing = false
                    Toast.makeText(activity, getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(call: Call<Sleep>, t: Throwable) {
                if (isAdded) {
                    if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh) != null) {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).isRefreshing = false
                    }
                    Toast.makeText(activity, getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT).show()
                }

            }
        })
    }

    /**
     * Runs when the server reports an invalid token. It clears the stored login and purchase state
     * and two local tables, then opens registration.
     */
    private fun signOut() {

        MyApplication.prefs!!.customerId = ""
        // Every MyApplication API flag goes back to true, the same value this fragment reads as
        // "not loaded" for stories.
        MyApplication.isStoryAPI = true
        MyApplication.isSoundAPI = true
        MyApplication.isCourseAPI = true
        MyApplication.isLessonAPI = true
        MyApplication.isMeditationAPI = true
        MyApplication.isHomeAPI = true
        MyApplication.prefs!!.profilePic = ""
        MyApplication.prefs!!.name = ""
        MyApplication.prefs!!.meditaionId = 0
        MyApplication.prefs!!.compSubPurchase = false
        MyApplication.prefs!!.subPurchase = false

        db.meditationPlayedDao().deleteAll()
        db.meditationStateDao().deleteAll()

        val intent = Intent(requireActivity(), RegistrationActivity::class.java)
        // NEW_TASK together with CLEAR_TASK drops the existing back stack, so Back cannot return
        // to this signed-out screen. finish() then closes the current activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)

        startActivity(intent)
        requireActivity().finish()
    }

    /**
     * Example: a system font scale of 1.3 is set to 1.0 and scaledDensity becomes equal to
     * density, so sp text renders the same as dp. Scales at or below 1.0 are left unchanged.
     */
    @SuppressLint("NewApi")
    private fun adjustFontScale(configuration: Configuration) {
        if (configuration.fontScale > 1.0) {
            configuration.fontScale = 1.0F
            val metrics = resources.displayMetrics
            val wm: WindowManager = context!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            wm.defaultDisplay.getMetrics(metrics)
            metrics.scaledDensity = configuration.fontScale * metrics.density
            context!!.resources.updateConfiguration(configuration, metrics)

        }
    }

    /**
     * Rebuilds the tag row from the cached JSON list. A blank or empty cache leaves the existing
     * row unchanged.
     */
    private fun loadTagData() {
        val prefs = Prefs(activity!!.applicationContext)
        val gson = Gson()
        val tags = prefs.sleepStoryTagList.toString()
        if (tags.isNotBlank()) {
            val tagsArray = gson.fromJson<ArrayList<String>>(tags, object : TypeToken<ArrayList<String?>?>() {}.type)
            if (tagsArray.size > 0) {
                requireView().findViewById<RecyclerView>(R.id.rvTagsFilter).adapter =
                    FilterAdapterSleep(
                        tagsArray,
                        this,
                        requireContext(),
                        pos
                    )

                val layoutManager = requireView().findViewById<RecyclerView>(R.id.rvTagsFilter)?.layoutManager


                // Scrolls the row so the restored selection is on screen even when it sits beyond
                // the first few tags.
                layoutManager!!.scrollToPosition(pos);
            }
        }
    }

    /**
     * Despite its name, this reads the story list from the Prefs JSON cache, not from AppDatabase.
     * It replaces the adapter, then handles a pending session id. Any exception is swallowed,
     * which leaves the previous adapter in place.
     */
    private fun loadDataFromDB() {
        try {
            // With a blank cache the list stays empty and an empty adapter is set.
            if (storyArrayList.size > 0) {
                storyArrayList.clear()
            }
            val prefs = Prefs(activity!!.applicationContext)
            val gson = Gson()
            val storyList = prefs.storylist.toString()

            if (storyList.isNotBlank()) {
                storyArrayList = gson.fromJson<ArrayList<StoryModel>>(
                    storyList,
                    object : TypeToken<ArrayList<StoryModel?>?>() {}.type
                )
            }

            // A new adapter is built on every load, and the fragment passes itself as both
            // listener arguments.
            badTimeStoriesAdapter = BadTimeStoriesAdapter(
                storyArrayList,
                this@BadTimeStoriesFragment,
                requireContext(),
                this@BadTimeStoriesFragment
            )

            requireView().findViewById<RecyclerView>(R.id.rvBadTimeStory).adapter =
                badTimeStoriesAdapter!!


            // A pending session id ("<prefix>_<sleepId>") opens that story directly
            val chekfrombadtime = MyApplication.prefs!!.sessionid
            // Example: a session id of "x_42" gives arr[1] = "42", and the story whose sleepId is
            // 42 is opened. An id with no underscore makes arr[1] throw, and the inner catch
            // swallows it.
            if (!chekfrombadtime.isNullOrBlank()) {
                 try {
                    val arr = chekfrombadtime.split("_")
                    val id = arr[1]

                    if (id.isNotBlank()) {
                        // Free stories, or any story when either subscription flag is set, open
                        // through the same path as a tap. Otherwise the subscription screen opens.
                        // Each branch clears the session id so it is acted on once.
                        for (i in 0..storyArrayList.size - 1) {
                            if (id == storyArrayList[i].sleepId.toString()) {
                                val sub = MyApplication.prefs!!.subPurchase
                                val comsub = MyApplication.prefs!!.compSubPurchase

                                if (storyArrayList[i].paidFree.equals("free", ignoreCase = true)) {
                                    onBadTimeStoriesAdapterInteractionListener(

                                        storyArrayList[i],
                                        false
                                    )
                                    MyApplication.prefs!!.sessionid = ""

                                } else {
                                    if (sub || comsub) {

                                        onBadTimeStoriesAdapterInteractionListener(

                                            storyArrayList[i],
                                            false
                                        )
                                        MyApplication.prefs!!.sessionid = ""
                                    } else {
                                        startActivity(
                                            Intent(
                                                context,
                                                SubScriptionActivity::class.java
                                            )
                                        )
                                        MyApplication.prefs!!.sessionid = ""
                                    }
                                }

                            }

                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns the permission state as known when the call returns. On API 33 and above, the flag
     * is set only inside the Dexter callback.
     */
    fun checkDownloadPermmission(): Boolean {

        var isPermission = false

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            Dexter .withContext(requireContext())
                .withPermissions(
                    Manifest.permission.READ_MEDIA_AUDIO
                ).withListener(object : MultiplePermissionsListener {
                    override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                        if (report.areAllPermissionsGranted()) {
                            isPermission = true
                        }
                        // A permanent denial overrides a grant in the same report.
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            isPermission = false
                        }
                    }
                    // Continuing without showing a rationale lets the system dialog appear
                    // straight away.
                    override fun onPermissionRationaleShouldBeShown(permissions: List<PermissionRequest>, token: PermissionToken) {
                        token.continuePermissionRequest()
                    }

                }).onSameThread()
                .check()
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

            if (ContextCompat.checkSelfPermission(
                    requireActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                isPermission = true
            } else {
                // Starts the request through ManagePermissions and returns false, so the caller
                // must check again after the user answers.
                managePermissions.checkPermissions()
                isPermission = false
            }
        }
        return isPermission

    }

    /**
     * Handles a story tap. With wantToDelete it asks before deleting the downloaded file;
     * otherwise it starts PlaySleepActivity, first showing a battery dialog when one is due.
     */
    override fun onBadTimeStoriesAdapterInteractionListener(
        storyModel: StoryModel,
        wantToDelete: Boolean
    ) {
        audioPath = storyModel.audioFile
        var fileName = ""
        // Example: an audioFile of "a/b/story1.mp3" gives "story1.mp3". A path without '/' gives
        // lastIndexOf = -1, so the whole string is used.
        if (audioPath != null) {
            fileName = audioPath!!.substring(
                audioPath!!.lastIndexOf('/') + 1
            )
        }

        if (fileName != "") {
            // With a null or empty audioFile the lookup is skipped, and downloadFileModelOld keeps
            // its value from an earlier tap.
            downloadFileModelOld = db.downloadDao().loadDownloadFile(fileName)
        }

        if (wantToDelete) {
            if (downloadFileModelOld != null) {
                try {
                    // setDuration(2000) overrides LENGTH_INDEFINITE, so the prompt closes by
                    // itself after about two seconds.
                    snackbar = Snackbar.make(
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh),
                        getString(R.string.str_delete_a_file),
                        Snackbar.LENGTH_INDEFINITE
                    )
                        .setDuration(2000)
                        .setAction(getString(R.string.str_yes)) {
                            // Path and name are joined with no separator, so the stored audio path
                            // must already end with one.
                            val filePath =
                                downloadFileModelOld!!.getAudioFilePath() +
                                        downloadFileModelOld!!.getFileName()
                            val f = File(filePath)
                            // The database record is removed only when the file exists, so a
                            // missing file keeps its record and only shows a toast.
                            if (f.exists()) {
                                f.delete()
                                db.downloadDao().delete(
                                    downloadFileModelOld!!
                                )
                                downloadFileModelOld = null
                                requireView().findViewById<RecyclerView>(R.id.rvBadTimeStory)
                                    .adapter!!.notifyDataSetChanged()
                            } else {
                                Toast.makeText(requireContext(), "file not found", Toast.LENGTH_SHORT)
                                    .show()
                            }
                        }
                    // Tapping the body of the snackbar dismisses it without deleting anything.
                    snackbar!!.view.setOnClickListener { snackbar!!.dismiss() }
                    snackbar!!.show()
                } catch (e: Exception) {
                }
            }
        } else {
            val prefs = Prefs(requireContext())
            val brand = prefs.brand
            val isFirst = prefs.isfirst
            val isFirstHuawie = prefs.isfirsthuwaie
            // The brand string comes from Prefs. A blank isfirsthuwaie means the one-time dialog
            // has not been answered yet, and showing it stops playback from starting on this tap.
            if (brand == "huawei") {
                if (isFirstHuawie.isNullOrBlank()) {
                    alertDialogHuwaieDevice!!.setCancelable(false)
                    alertDialogHuwaieDevice!!.show()
                } else {
                    val intent = Intent(requireContext(), PlaySleepActivity::class.java)
                    intent.putExtra("storyModel", storyModel)
                    startActivity(intent)
                }
            } else {
                // For other brands the warning appears only while battery saver is on and isfirst
                // is still blank; otherwise playback starts directly.
                if (isFirst.isNullOrBlank()) {
                    val powerManager = requireContext().getSystemService(Context.POWER_SERVICE) as PowerManager
                    val mode = powerManager.isPowerSaveMode
                    if (mode) {
                        Log.v("Brand", "Powersaving active: ")
                        alertDialogOtherDevice!!.setCancelable(false)
                        alertDialogOtherDevice!!.show()
                    } else {
                        Log.v("Brand", "Powersaving deactive: ")
                        val intent = Intent(requireContext(), PlaySleepActivity::class.java)
                        intent.putExtra("storyModel", storyModel)
                        startActivity(intent)
                    }
                } else {
                    val intent = Intent(requireContext(), PlaySleepActivity::class.java)
                    intent.putExtra("storyModel", storyModel)
                    startActivity(intent)
                }
            }
        }
    }

    override fun fragmentBecameVisible() {
    }

    /**
     * true creates and starts a new one-second timer and stores it in timer; false cancels only
     * the timer currently stored there.
     */
    fun startStopCountDown(isStart: Boolean) {
        if (isStart) {
            Log.d("Scroll", "Start")

            // With both durations equal to 1000 ms, onTick fires once at the start and onFinish
            // about a second later.
            timer = object : CountDownTimer(1000, 1000) {
                override fun onTick(p0: Long) {
                    Log.d("Scroll", "Tick")
                }

                override fun onFinish() {
                    Log.d("Scroll", "Call")
                    callReachAPI()
                }

            }
            timer!!.start()
        } else {
            Log.d("Scroll", "Stop")
            if (timer != null) {
                timer!!.cancel()
            }
        }

    }

    // Collects ids of fully visible stories that have not been reported yet
    private fun callReachAPI() {
        // The timer can finish after the view is destroyed, so a missing view skips the pass.
        if (view?.findViewById<RecyclerView>(R.id.rvBadTimeStory) != null) {
            try {
                val layoutManager = requireView().findViewById<RecyclerView>(R.id.rvBadTimeStory).layoutManager as GridLayoutManager?

                val mFirstPosition = layoutManager!!.findFirstCompletelyVisibleItemPosition()
                val mLastPosition = layoutManager.findLastCompletelyVisibleItemPosition()

                Log.d("first position", mFirstPosition.toString())
                Log.d("last position", mLastPosition.toString())

                val listId = ArrayList<String>()
                val allVisibleIds = ArrayList<String>()

                // Example: with lastReach = [1, 2] and ids 2, 3, 4 fully visible, listId becomes
                // [3, 4] and lastReach becomes [2, 3, 4]. With no fully visible row both positions
                // are -1, the index throws and the catch swallows it.
                for (p in mFirstPosition..mLastPosition) {
                    Log.d("Item position", storyArrayList[p].sleepId.toString())
                    if (lastReach!!.size > 0 && lastReach!!.contains(storyArrayList[p].sleepId.toString())) {
                        Log.d("position", "Sent")
                    } else {
                        Log.d("position", "Added")
                        listId.add(storyArrayList[p].sleepId.toString())
                    }
                    allVisibleIds.add(storyArrayList[p].sleepId.toString())
                }

                val userToken = MyApplication.prefs!!.customerId!!

                // lastReach and the stored positions are replaced only when at least one new id
                // was found. When every visible id was already recorded, the previous state is
                // kept.
                if (listId.size > 0) {
                    val reachSubmit = ReachSubmit()
                    reachSubmit.setType("sleep")
                    reachSubmit.setCustomerId(userToken)
                    reachSubmit.setIds(listId)

                    lastReach = allVisibleIds
                    pFirstPosition = mFirstPosition
                    pLastPosition = mLastPosition

                    Log.d("Reach", "Reach API Called")
                    Log.d("Reach", "New Ids : $listId")
                    Log.d("Reach", "Last Ids : $lastReach")
                } else {
                    Log.d("Reach", "Same Position or Item Not Found")
                    Log.d("Reach", "Last Ids : $lastReach")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Saves the tapped index so onViewCreated restores the selection, then maps the two fixed
     * labels to API keys; every other tag is sent to getSleepDetail unchanged.
     */
    override fun onFilterAdapterInteractionListener(fullTag: String, possion: Int) {
        var tag = fullTag
        pos = possion
        MyApplication.prefs!!.lastSelectedStoryTagPos = possion
        if (fullTag == "Όλα") tag = "All"
        else if (fullTag == "Δωρεάν") tag = "Free"

        getSleepDetail(tag)
    }

}
