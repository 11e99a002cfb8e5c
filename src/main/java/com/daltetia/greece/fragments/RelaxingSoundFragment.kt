/*
 * Shows a two-column grid of sounds and a horizontal row of tag filters, both built from JSON
 * lists cached in Prefs and refreshed from the sleep API. On view creation it loads the cached
 * tags and sounds or fetches them. A tag tap refetches the sound list for that tag, which rewrites
 * the cache and rebuilds the grid through loadDataFromDB. A scroll listener and a one-second
 * CountDownTimer share lastReach: scrolling drops ids that are no longer fully visible, and after
 * a second of idle list callReachAPI collects newly fully visible sleep ids into a ReachSubmit.
 * Tapping a sound either offers to delete its downloaded file or, after battery-saving dialogs
 * where needed, opens a player activity.
 */
package com.daltetia.greece.fragments

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.PowerManager
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AbsListView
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
import com.daltetia.greece.activity.PlaySleepTimerActivity
import com.daltetia.greece.activity.SubScriptionActivity
import com.daltetia.greece.adapter.FilterAdapterSound
import com.daltetia.greece.adapter.RelaxingSoundAdapter
import com.daltetia.greece.interfaces.ApiUtils
import com.daltetia.greece.model.DownloadFileModel
import com.daltetia.greece.model.ReachSubmit
import com.daltetia.greece.model.Sleep
import com.daltetia.greece.model.SleepTagModelResponse
import com.daltetia.greece.model.SoundModel
import com.daltetia.greece.utils.AppDatabase
import com.daltetia.greece.utils.ManagePermissions

import java.io.File
import java.io.Serializable

import kotlinx.android.synthetic.main.fragment_relaxing_sound.view.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Listens for both adapters and for the swipe layout, so tag taps, sound taps and refresh requests
 * all arrive at methods of this fragment.
 */
class RelaxingSoundFragment : Fragment(), FilterAdapterSound.OnFilterAdapterInteractionListener, RelaxingSoundAdapter.OnRelaxingSoundAdapterInteractionListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Index of the selected tag; restored from Prefs.lastSelectedSoundTagPos, reset to 0 whenever
     * tags are refetched, and passed to FilterAdapterSound, which marks it and scrolls to it.
     */
    private var pos: Int = 0

    /**
     * Backing list of the grid; layout manager positions index straight into it, so it must hold
     * the same items as the adapter. It is replaced by the API response and again by the JSON
     * parse in loadDataFromDB.
     */
    private lateinit var soundArrayList: ArrayList<SoundModel>

    /**
     * Read from prefs in onViewCreated; getSleepDetail unwraps it with !!, so a null token throws
     * there.
     */
    private var authToken: String? = ""

    /**
     * Built once in onViewCreated by dilogforHuwaiDevice and only shown from
     * onRelaxingSoundAdapterInteractionListener, so it must exist before any sound can be tapped.
     */
    private var alertDialogHuwaieDevice: AlertDialog? = null

    /**
     * Built by dilogforOtherDevice and shown from the same tap handler when power save mode is on.
     */
    private var alertDialogOtherDevice: AlertDialog? = null

    /**
     * Copied from MyApplication.isSoundAPI on every resume.
     */
    private var isSoundAPI: Boolean? = true

    /**
     * Cached in onViewCreated and sent with every sound list request made by getSleepDetail.
     */
    private var customerId: String = ""
    /**
     * Audio path or URL of the last tapped sound; the text after its final '/' is the file name
     * looked up in the download table.
     */
    private var audioPath: String? = null
    /**
     * Download table access for the lookup and delete in
     * onRelaxingSoundAdapterInteractionListener.
     */
    private lateinit var db: AppDatabase
    /**
     * Requests WRITE_EXTERNAL_STORAGE with PermissionsRequestCode when checkDownloadPermmission
     * finds it missing on API 23 to 32.
     */
    private lateinit var managePermissions: ManagePermissions

    private val BASE_URL = "http://admin.example/api/"

    /**
     * Download record matching the last tapped sound's file name, or null; the delete Snackbar
     * action reads it and sets it back to null once the file is removed.
     */
    private var downloadFileModelOld: DownloadFileModel? = null
    /**
     * Kept so loadDataFromDB can notify the current adapter after clearing the shared list, before
     * a new adapter replaces it.
     */
    private var relaxingSoundAdapter: RelaxingSoundAdapter? = null

    private val PermissionsRequestCode = 123

    // Track first and last visible position of a recyclerView
    var pFirstPosition = -1
    /**
     * Both are set by callReachAPI to the fully visible range whenever it finds new ids, and reset
     * to -1 in setUserVisibleHint.
     */
    var pLastPosition = -1

    // True while the user drags the list
    var isScrolling: Boolean = false

    // Array of last reached ids of user
    var lastReach: ArrayList<String>? = null

    /**
     * Latest countdown; a touch scroll cancels it through this reference, and each start creates a
     * new timer and overwrites the reference.
     */
    var timer: CountDownTimer? = null

    /**
     * Only inflates; all wiring happens in onViewCreated because it goes through requireView().
     */
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.fragment_relaxing_sound, container, false)
        return view
    }

    /**
     * Order matters here: the list, lastReach and layout manager must exist before the scroll
     * listener can fire, and both dialogs must be built before a tap can show them. Tags and
     * sounds then come from the Prefs cache when present, otherwise from the network.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Caps the font scale of this context's resources at 1.0 before any text is laid out.
        adjustFontScale(resources.configuration)
        // Both !! throw when prefs or the customer id is missing, so a stored customer is a
        // precondition for this screen.
        customerId = MyApplication.prefs!!.customerId!!

        authToken = MyApplication.prefs!!.authToken
        // Starts empty, so onScrolled skips pruning until callReachAPI has recorded a first set of
        // ids.
        lastReach = ArrayList()

        managePermissions = ManagePermissions(requireActivity(), listOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), PermissionsRequestCode)
        db = AppDatabase.getDatabase(requireContext())
        // Two-column grid; onScrolled casts it to LinearLayoutManager and callReachAPI to
        // GridLayoutManager, and both casts hold because GridLayoutManager extends
        // LinearLayoutManager.
        requireView().rvRelaxingSound.layoutManager = GridLayoutManager(requireContext(), 2)

        // Empty list so the scroll listener and loadDataFromDB can read its size before any data
        // arrives.
        soundArrayList = ArrayList()

        // Keeps lastReach limited to items that are still fully on screen, so an item scrolled
        // partly away and back is counted as new by the next callReachAPI.
        requireView().rvRelaxingSound.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Now record first visible item position
                if (lastReach!!.size > 0) {

                    val layoutManager = requireView().rvRelaxingSound.layoutManager as LinearLayoutManager
                    val firstPosition = layoutManager.findFirstVisibleItemPosition()
                    val lastPosition = layoutManager.findLastVisibleItemPosition()

                    Log.d("onScrolled", "first Position :  " + firstPosition)
                    Log.d("onScrolled", "last Position :  " + lastPosition)

                    // Sleep ids of the items fully visible in this scroll event.
                    var newIds = ArrayList<String>()

                    // Now check item view is fully visible or not
                    val firstCompletePosition: Int = layoutManager.findFirstCompletelyVisibleItemPosition()
                    val lastCompletePosition: Int = layoutManager.findLastCompletelyVisibleItemPosition()
                    // When no item is fully visible, both complete positions are -1 (NO_POSITION);
                    // the range -1..-1 is entered, but the position >= 0 check skips it and newIds
                    // stays empty.
                    if (firstCompletePosition <= lastCompletePosition) {
                        for (position in firstCompletePosition..lastCompletePosition) {
                            try {
                                if (position >= 0 && soundArrayList.size > position) {
                                    newIds.add(soundArrayList[position].sleepId.toString())
                                    Log.d("onScrolled", "Last id :  " + soundArrayList.size)
                                }
                            } catch (e: IndexOutOfBoundsException) {
                                e.printStackTrace()
                            }
                        }
                    }
                    Log.d("onScrolled", "first complete visible Position :  " + firstCompletePosition)
                    Log.d("onScrolled", "last complete visible Position :  " + lastCompletePosition)

                    Log.d("onScrolled", "Scrolled First :  " + firstPosition)
                    Log.d("onScrolled", "Scrolled Last :  " + lastPosition)

                    Log.d("onScrolled", "Last id :  " + lastReach)

                    // Check if item is among the completely visible ids
                    for (position in maxOf(firstPosition, 0)..minOf(lastPosition, soundArrayList.size - 1)) {
                        val item_id = soundArrayList[position].sleepId.toString()
                        Log.d("onScrolled", "Found id :  " + item_id)
                        // A partly visible item loses its recorded id; a fully visible one keeps
                        // it.
                        if (!newIds.contains(item_id)) {
                            lastReach!!.remove(item_id)
                            // Removed reached id from array

                            Log.d("onScrolled", "Removed ids :  " + item_id)
                        } else {

                            // Not removed complete visible item id
                            Log.d("onScrolled", "Complete Visible id :  " + item_id)
                        }
                    }
                } else {

                    Log.d("onScrolled", "Last id :  " + lastReach)
                }
            }

            // Uses the AbsListView constants, whose values 0 and 1 equal RecyclerView's idle and
            // dragging states. The settling state (2) after a fling matches neither branch, so the
            // timer is neither started nor cancelled then.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    AbsListView.OnScrollListener.SCROLL_STATE_IDLE -> {
                        isScrolling = false
                        // Once the list rests, reach is checked after one second unless dragging
                        // resumes first.
                        startStopCountDown(true)
                    }
                    AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL -> {
                        isScrolling = true
                        // Dragging cancels the pending check so positions are only read on a
                        // resting list.
                        startStopCountDown(false)
                    }
                }
            }
        })

        // Set swipe layout listener
        requireView().swipeToRefresh.setOnRefreshListener(this)

        // With the layout disabled, pulling down does not trigger onRefresh; the spinner is still
        // driven by isRefreshing in the API callbacks.
        requireView().swipeToRefresh.isEnabled = false

        // Both dialogs are only created here, not shown.
        dilogforHuwaiDevice()
        dilogforOtherDevice()
        requireView().rvTagsFilter.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)

        val prefs = Prefs(requireActivity().applicationContext)

        var tags = prefs.soundlist.toString()
        var listSleepTags = prefs.sleepSoundTagList.toString()
        // Restores the last chosen tag so the tag row highlights it again.
        pos = prefs.lastSelectedSoundTagPos;

        // A blank tag cache triggers a fetch; getTags calls loadTagData itself once it succeeds.
        if (listSleepTags.isNullOrBlank()) {
            getTags()
        } else {
            loadTagData()
        }

        // Cached sounds are shown without a request, otherwise the "All" list is fetched. In both
        // cases the timer starts so the first screen of items is counted once the list rests.
        if (tags.isNullOrBlank()) {
            getSleepDetail("All")
            startStopCountDown(true)
        } else {
            loadDataFromDB()
            startStopCountDown(true)
        }

        // Redraws the tag row from the cache; while the cache is still blank this does nothing and
        // getTags fills it later.
        loadTagData()

        //If it's true then api should get called and make it false
        if (MyApplication.prefs!!.is_sound_data_change) {
            getSleepDetail("All")
        }
    }

    /**
     * One-shot countdown of 1000 ms with a 1000 ms tick interval, so onTick fires about once at
     * the start and onFinish calls callReachAPI after one second. Stopping cancels only the timer
     * held in the field.
     */
    fun startStopCountDown(start: Boolean) {
        if (start) {
            // Start timer
            Log.d("Scroll", "Start")
            timer = object : CountDownTimer(1000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    Log.d("Scroll", "Tick")
                }

                override fun onFinish() {
                    // Check visible items for reach
                    Log.d("Scroll", "Call")
                    callReachAPI()
                }
            }
            timer!!.start()
        } else {
            // Stop timer
            Log.d("Scroll", "Stop")
            if (timer != null) {
                timer!!.cancel()
            }
        }
    }

    /**
     * Finds the fully visible sleep ids and splits off the ones not already in lastReach. When any
     * are new, it builds a ReachSubmit of type "sleep" with the customer id and only the new ids,
     * records the range, and replaces lastReach with all fully visible ids. Example: lastReach [3,
     * 4] with visible ids 3, 4, 5 gives newIds [5] and lastReach [3, 4, 5]; with visible ids 3 and
     * 4 only, nothing changes.
     */
    private fun callReachAPI() {
        // The timer can finish after the view is gone, so the view is checked before the list is
        // read.
        if (view?.rvRelaxingSound != null) {
            try {

                val layoutManager = (requireView().rvRelaxingSound.layoutManager) as GridLayoutManager

                // Get first and last position of recyclerView
                val firstPosition: Int = layoutManager.findFirstCompletelyVisibleItemPosition()
                val lastPosition: Int = layoutManager.findLastCompletelyVisibleItemPosition()

                Log.d("first position", firstPosition.toString())
                Log.d("last position", lastPosition.toString())

                // make new id array to find last unique ids
                var newIds = ArrayList<String>()
                var lastIds = ArrayList<String>()
                // When nothing is fully visible both positions are -1, so the loop reads index -1;
                // the exception goes to the catch below and no ids are recorded.
                if (firstPosition <= lastPosition) {
                    for (position in firstPosition..lastPosition) {

                        Log.d("Item position", soundArrayList[position].sleepId.toString())
                        // Check if position value not same from last remove unique ids
                        if (lastReach!!.size > 0 && lastReach!!.contains(soundArrayList[position].sleepId.toString())) {
                            Log.d("position", "Sent")
                        } else {
                            Log.d("position", "Added")
                            newIds.add(soundArrayList[position].sleepId.toString())
                        }

                        // make array for new last ids
                        lastIds.add(soundArrayList[position].sleepId.toString())
                    }
                }

                // Build the reach submit if new ids found
                // Get customer id from SharedPreferences
                val prefs = MyApplication.prefs!!
                // Throws into the catch below when no customer id is stored, and then nothing is
                // recorded.
                val customerId = prefs.customerId!!

                if (newIds.size > 0) {
                    val reachSubmit = ReachSubmit()
                    reachSubmit.type = "sleep"
                    reachSubmit.customerId = customerId
                    reachSubmit.ids = newIds
                    pFirstPosition = firstPosition
                    pLastPosition = lastPosition
                    // make last ids array
                    lastReach = lastIds

                    Log.d("Reach", "Reach API Called")
                    Log.d("Reach", "New Ids : " + newIds)
                    Log.d("Reach", "Last Ids : " + lastReach)
                } else {
                    Log.d("Reach", "Same Position or Item Not Found")
                    Log.d("Reach", "Last Ids : " + lastReach)
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * When the fragment becomes visible to the user while resumed, the reach state is wiped so
     * every fully visible item counts as new, and the countdown starts.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && isResumed()) {
            pFirstPosition = -1
            pLastPosition = -1
            lastReach = ArrayList()
            lastReach!!.clear()
            startStopCountDown(true)
        }
    }

    /**
     * Clears lastReach so the items shown after reloading are counted again, then refetches the
     * tags (resetting the chosen tag to position 0) and the "All" sounds.
     */
    override fun onRefresh() {
        if (isAdded) {
            if (checkInternetConnection()) {
                lastReach!!.clear()
                getTags()
                getSleepDetail("All")
            } else {
                // Stops the spinner here because no request will end it.
                requireView().swipeToRefresh.isRefreshing = false
                Toast.makeText(requireContext(), getString(R.string.str_check_internet_connection), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Clamps a font scale above 1.0 to 1.0 and recomputes scaledDensity as fontScale times
     * density. Example: density 2.75 at scale 1.3 would give 3.575; after clamping it is 2.75.
     * Scales of 1.0 or less are left untouched.
     */
    private fun adjustFontScale(configuration: Configuration) {
        if (configuration.fontScale > 1.0) {
            configuration.fontScale = 1.0f
            val metrics: DisplayMetrics = resources.displayMetrics
            val wm: WindowManager = getContext()!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            wm.defaultDisplay.getMetrics(metrics)
            metrics.scaledDensity = configuration.fontScale * metrics.density
            getContext()!!.resources.updateConfiguration(configuration, metrics)
        }
    }

    /**
     * The work is posted to the swipe layout's message queue, so isAdded is checked again when it
     * runs. A refetch only happens when the data-change flag is set.
     */
    override fun onResume() {
        super.onResume()
        requireView().swipeToRefresh.post(Runnable {
            if (isAdded) {
                if (checkInternetConnection()) {

                    isSoundAPI = MyApplication.isSoundAPI
                    isSoundAPI!!
                    if (MyApplication.prefs!!.is_sound_data_change) {
                        getSleepDetail("All")
                    }
                } else {
                    Toast.makeText(requireContext(), getString(R.string.str_check_internet_connection), Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * True only when an active network exists and reports connected; no active network gives
     * false.
     */
    private fun checkInternetConnection(): Boolean {
        val connectivityManager = requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo
        return activeNetwork?.isConnected == true
    }

    /**
     * Only a 200 response with the success status changes anything. Failures and other codes are
     * ignored, and the spinner is then left as it was.
     */
    private fun getTags() {
        val call1 = ApiUtils.getAPIService().getSleepTags()
        call1.enqueue(object : Callback<SleepTagModelResponse?> {
            override fun onResponse(call: Call<SleepTagModelResponse?>, response: Response<SleepTagModelResponse?>) {
                if (response.code() == 200 && isAdded && view != null) {
                    if (requireView().swipeToRefresh != null) {
                        requireView().swipeToRefresh.isRefreshing = false
                    }
                    val sleepTagModelResponse = response.body()!!
                    try {
                        if (sleepTagModelResponse.status == getString(R.string.str_success)) {
                            var tag: ArrayList<String>? = sleepTagModelResponse.sounds;
                            // The two fixed labels are put in front of the server tags, for
                            // example [A, B] becomes [Όλα, Δωρεάν, A, B];
                            // onFilterAdapterInteractionListener maps them to the "All" and "Free"
                            // keys.
                            tag!!.add(0, "Όλα")
                            tag!!.add(1, "Δωρεάν")

                            Log.d("Tags", tag!!.toArray().toString())
                            val prefs = Prefs(requireActivity().applicationContext)
                            if (tag!!.size > 0) {
                                prefs.sleepSoundTagList = ""
                            }
                            prefs.sleepSoundTagList = Gson().toJson(tag)
                            // The new list may order tags differently, so the selection returns to
                            // the first tag.
                            pos = 0
                            prefs.lastSelectedSoundTagPos = 0;
                            loadTagData();
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            override fun onFailure(call: Call<SleepTagModelResponse?>, t: Throwable) {}
        })
    }

    /**
     * Shows the spinner, then requests the sounds for subCat. On success the JSON is cached and
     * the flag cleared, and loadDataFromDB re-parses that JSON to rebuild the grid. Every callback
     * checks isAdded and view first because the response can arrive after the view is destroyed.
     */
    private fun getSleepDetail(subCat: String) {
        requireView().swipeToRefresh.isRefreshing = true
        ApiUtils.getAPIService().sleepListByKey(subCat, authToken!!, customerId).enqueue(object : Callback<Sleep> {
            override fun onResponse(call: Call<Sleep>, response: Response<Sleep>) {
                if (response.code() == 200 && isAdded && view != null) {
                    requireView().swipeToRefresh.isRefreshing = false
                    val sleep = response.body()!!
                    if (sleep.status == getString(R.string.str_success)) {
                        // The cache is written before loadDataFromDB clears this same list, so the
                        // items survive in Prefs.soundlist.
                        soundArrayList = sleep.sleep!!.sound as ArrayList<SoundModel>
                        val prefs = Prefs(requireActivity().applicationContext)
                        if (soundArrayList.size > 0) {
                            prefs.soundlist = ""
                        }
                        val gson = Gson()
                        prefs.soundlist = gson.toJson(soundArrayList)
                        // Clearing the flag stops onViewCreated and onResume from fetching again.
                        MyApplication.prefs!!.is_sound_data_change = false
                        loadDataFromDB()
                    } else {
                        // A 200 response without the success status leaves the current grid
                        // untouched.
                        Toast.makeText(activity, getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT).show()
                    }
                } else if (isAdded && view != null) {
                    requireView().swipeToRefresh.isRefreshing = false
                    Toast.makeText(requireActivity(), getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(call: Call<Sleep>, t: Throwable) {
                if (isAdded && view != null) {

                    if (requireView().swipeToRefresh != null) {
                        requireView().swipeToRefresh.isRefreshing = false
                    }
                    Toast.makeText(requireActivity(), getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * Builds the dialog without showing it. Both buttons set isfirsthuwaie to "no", so later taps
     * skip the dialog and open the player directly; the tap that showed it starts no playback. The
     * positive button also opens a help page with ACTION_VIEW.
     */
    public fun dilogforHuwaiDevice() {
        val builder = AlertDialog.Builder(requireContext())
        builder.setMessage("Κάποιες Huawei συσκευές μπλοκάρουν αυτόματα τα ηχητικά αρχεία για να εξοικονομήσουν μπαταρία.\nΠαρακαλούμε απενεργοποιήστε αυτή τη λειτουργία για την εφαρμογή μας για να την απολαύσετε στο 100% χωρίς διακοπές.")
        val dialogClickListener = DialogInterface.OnClickListener { dialog, which ->
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    Prefs(requireContext()).isfirsthuwaie = "no"
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse("https://www.help.example/app-troubleshooting")
                    startActivity(intent)
                }
                DialogInterface.BUTTON_NEGATIVE -> {
                    Prefs(requireContext()).isfirsthuwaie = "no"
                    alertDialogHuwaieDevice!!.cancel()

                }
            }
        }
        builder.setPositiveButton(getString(R.string.str_btn_go_link), dialogClickListener)
        builder.setNegativeButton(getString(R.string.str_btn_go_cncld), dialogClickListener)


        alertDialogHuwaieDevice = builder.create()

    }


    /**
     * Builds the power-save dialog. The positive button opens the battery saver settings screen; a
     * missing handler is caught and logged. Only the negative button stores isfirst = "no", so
     * after choosing settings the dialog can appear again on the next tap while power save stays
     * on.
     */
    public fun dilogforOtherDevice() {
        val builder = AlertDialog.Builder(requireContext())
        builder.setMessage("Η λειτουργία Εξοικονόμηση Μπαταρίας είναι ενεργή. Αυτό μπορεί να διακόψει τα ηχητικά αρχεία στη μέση.\nΠροτείνουμε να απενεργοποιήσετε αυτή τη λειτουργία για να απολαύσετε την εφαρμογή μας στο 100% χωρίς διακοπές.")
        val dialogClickListener = DialogInterface.OnClickListener { dialog, which ->
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    try {
                        val intent = Intent("android.settings.BATTERY_SAVER_SETTINGS")
                        startActivity(intent)

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                DialogInterface.BUTTON_NEGATIVE -> try {
                    Prefs(context!!).isfirst = "no"
                    alertDialogOtherDevice!!.cancel()
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        }
        builder.setPositiveButton(getString(R.string.str_btn_go_settings), dialogClickListener)
        builder.setNegativeButton(getString(R.string.str_btn_go_cncld), dialogClickListener)


        alertDialogOtherDevice = builder.create()

    }

    /**
     * Parses the cached tag JSON and installs a new FilterAdapterSound that marks pos and scrolls
     * to it. A blank cache or an empty list leaves the current tag row as it is.
     */
    private fun loadTagData() {
        val prefs = Prefs(requireActivity().applicationContext)
        val gson = Gson()
        val response = prefs.sleepSoundTagList.toString()

        if (response.isNotBlank()) {
            val itemsCopyListType = object : TypeToken<ArrayList<String?>?>() {}.type
            val tagList = gson.fromJson<ArrayList<String>>(response, itemsCopyListType)
            if (tagList.size > 0) {
                val adapter = FilterAdapterSound(tagList, this, requireContext(), pos)
                requireView().rvTagsFilter.adapter = adapter
                requireView().rvTagsFilter?.layoutManager!!.scrollToPosition(pos)
            }
        }
    }

    /**
     * Reads the sound list from the JSON in Prefs.soundlist, rebuilds the grid adapter, then
     * handles a pending sessionid: the part after the first "_" is matched against sleepId.
     * Example: "x_42" selects the sound with sleepId 42. A free sound opens, a paid one without
     * subPurchase or compSubPurchase opens SubScriptionActivity, otherwise it opens; every match
     * clears sessionid.
     */
    private fun loadDataFromDB() {
        try {

            // The old adapter is told the list is empty before the list variable is replaced with
            // a new instance.
            if (soundArrayList.size > 0) {
                soundArrayList.clear()
                relaxingSoundAdapter?.notifyDataSetChanged()
            }


            val prefs = Prefs(requireActivity().applicationContext)

            val gson = Gson()
            val response = prefs.soundlist.toString()

            if (response.isNotBlank()) {
                val itemsCopyListType = object : TypeToken<ArrayList<SoundModel?>?>() {}.type
                soundArrayList = gson.fromJson(response, itemsCopyListType)
            }

            relaxingSoundAdapter = RelaxingSoundAdapter(soundArrayList, this, requireContext(), this)
            requireView().rvRelaxingSound.adapter = relaxingSoundAdapter

            val myPreferences = MyApplication.prefs!!
            var sessionId = myPreferences.sessionid
            if (sessionId.isNullOrBlank()) {
                return
            }
            var id = ""
            // Without "_" the id stays blank, no sound is opened and sessionid is kept.
            if (sessionId.contains("_")) {
                id = sessionId.split("_").toTypedArray()[1]
            }
            val subPurchase = MyApplication.prefs!!.subPurchase
            val compSubPurchase = MyApplication.prefs!!.compSubPurchase

            if (id.isNotBlank()) {
                // An empty list gives 0..-1, which runs no iterations.
                for (i in 0..soundArrayList.size - 1) {
                    if (id == soundArrayList[i].sleepId.toString()) {
                        if (soundArrayList[i].paidFree.equals("free", true)) {
                            onRelaxingSoundAdapterInteractionListener(soundArrayList[i], false)
                            myPreferences.sessionid = ""
                        } else if (!subPurchase && !compSubPurchase) {
                            startActivity(Intent(context, SubScriptionActivity::class.java))
                            myPreferences.sessionid = ""
                        } else {
                            onRelaxingSoundAdapterInteractionListener(soundArrayList[i], false)
                            myPreferences.sessionid = ""
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns foundPerms as it stands at the return. On API 33 and above it depends on the Dexter
     * listener having set it to true with every permission granted. On API 23 to 32 it reflects
     * WRITE_EXTERNAL_STORAGE, asking for it when missing and returning false, so the caller must
     * try again after a grant. Below API 23 neither branch runs and it returns false.
     */
    fun checkDownloadPermmission(): Boolean {
        var foundPerms = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            Dexter.withContext(requireContext())
                    .withPermissions(
                            android.Manifest.permission.READ_MEDIA_AUDIO,
                    )
                    .withListener(object : MultiplePermissionsListener {
                        override fun onPermissionsChecked(report: MultiplePermissionsReport) {

                            // check if all permissions are granted
                            if (report.areAllPermissionsGranted()) {
                                foundPerms = true;
                            }

                            // check for permanent denial of any permission
                            if (report.isAnyPermissionPermanentlyDenied()) {
                                // A permanent denial overrides the grant check above.
                                foundPerms = false;
                            }
                        }

                        override fun onPermissionRationaleShouldBeShown(
                                permissions: List<PermissionRequest>,
                                token: PermissionToken
                        ) {
                            // Continues the request without showing a rationale.
                            token.continuePermissionRequest()
                        }
                    })
                    .onSameThread()
                    .check()
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //Checking for user permissions on Android 6.0+ devices
            if (ContextCompat.checkSelfPermission(requireActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED

            ) {
                foundPerms = true;
            } else {
                managePermissions.checkPermissions();
                foundPerms = false;
            }
        }
        return foundPerms;
    }

    override fun onDetach() {
        super.onDetach()
    }

    /**
     * Takes the file name after the last '/', for example ".../audio/rain.mp3" gives "rain.mp3",
     * and loads the matching download record on the calling thread. With wantToDelete it asks to
     * delete a downloaded file and does nothing when no record exists. Otherwise it opens
     * PlaySleepTimerActivity or PlaySleepActivity, passing the sound as a Serializable extra.
     */
    override fun onRelaxingSoundAdapterInteractionListener(soundModel: SoundModel, wantToDelete: Boolean) {
        audioPath = soundModel.audioFile
        var fileName = ""
        if (audioPath != null) {
            fileName = audioPath!!.substring(audioPath!!.lastIndexOf('/') + 1)
        }
        // With an empty name the lookup is skipped and downloadFileModelOld keeps its value from
        // the previous tap.
        if (fileName != "") {
            downloadFileModelOld = db.downloadDao().loadDownloadFile(fileName)
        }
        if (wantToDelete) {
            if (downloadFileModelOld != null) {

                // The indefinite length is overridden by setDuration, so the prompt stays for 2
                // seconds. The path joins audioFilePath and fileName directly, so audioFilePath
                // must end with a separator.
                val snackbar = Snackbar.make(requireView().swipeToRefresh, getString(R.string.str_delete_a_file), Snackbar.LENGTH_INDEFINITE)
                        .setDuration(2000)
                        .setAction(getString(R.string.str_yes), object : View.OnClickListener {
                            override fun onClick(view: View) {
                                val path = downloadFileModelOld!!.audioFilePath + downloadFileModelOld!!.fileName

                                // The file and its table row are removed together only when the
                                // file exists; otherwise the row stays and a toast is shown.
                                val file = File(path)

                                // check if file exists
                                if (file.exists()) {
                                    // Delete Downloaded file
                                    file.delete()
                                    // Delete file from database
                                    db.downloadDao().delete(downloadFileModelOld!!)
                                    downloadFileModelOld = null
                                    // Update recyclerview
                                    requireView().rvRelaxingSound.adapter!!.notifyDataSetChanged()
                                } else {
                                    // If File not exists
                                    Toast.makeText(requireContext(), "file not found", Toast.LENGTH_SHORT).show()
                                }
                            }
                        })

                // Tapping the Snackbar body dismisses it without deleting.
                snackbar.view.setOnClickListener {
                    if (snackbar.isShown) snackbar.dismiss()
                }
                snackbar.show()
            }
        } else {
            // Sounds whose timer value is true open the timer player; false or null open the plain
            // player below.
            if (soundModel.timer == true) {
                val mPrefs = Prefs(requireContext())
                // For this stored brand, the first tap while isfirsthuwaie is blank shows the
                // dilogforHuwaiDevice dialog instead of playing.
                if (mPrefs.brand == "huawei") {
                    if (mPrefs.isfirsthuwaie.isNullOrBlank()) {
                        alertDialogHuwaieDevice!!.setCancelable(false)
                        alertDialogHuwaieDevice!!.show()
                    } else {
                        val intent = Intent(requireContext(), PlaySleepTimerActivity::class.java)
                        intent.putExtra("soundModel", soundModel as Serializable)
                        startActivity(intent)
                    }
                } else {

                    // For other brands the dialog appears only while isfirst is blank and the
                    // device is in power save mode; otherwise playback starts.
                    if (mPrefs.isfirst.isNullOrBlank()) {

                        val powerManager = requireContext().getSystemService(Context.POWER_SERVICE) as PowerManager
                        if (powerManager.isPowerSaveMode) {
                            Log.v("Brand", "Powersaving active: ")
                            alertDialogOtherDevice!!.setCancelable(false)
                            alertDialogOtherDevice!!.show()
                        } else {
                            Log.v("Brand", "Powersaving deactive: ")
                            val intent = Intent(requireContext(), PlaySleepTimerActivity::class.java)
                            intent.putExtra("soundModel", soundModel as Serializable)
                            startActivity(intent)
                        }


                    } else {
                        val intent = Intent(requireContext(), PlaySleepTimerActivity::class.java)
                        intent.putExtra("soundModel", soundModel as Serializable)
                        startActivity(intent)
                    }


                }


            } else {
                // Same gating as the timer branch, ending in PlaySleepActivity.
                val mPrefs = Prefs(requireContext())
                if (mPrefs.brand == "huawei") {
                    if (mPrefs.isfirsthuwaie.isNullOrBlank()) {
                        alertDialogHuwaieDevice!!.setCancelable(false)
                        alertDialogHuwaieDevice!!.show()
                    } else {
                        val intent = Intent(requireContext(), PlaySleepActivity::class.java)
                        intent.putExtra("soundModel", soundModel as Serializable)
                        startActivity(intent)
                    }
                } else {

                    if (mPrefs.isfirst.isNullOrBlank()) {

                        val powerManager = requireContext().getSystemService(Context.POWER_SERVICE) as PowerManager
                        if (powerManager.isPowerSaveMode) {
                            Log.v("Brand", "Powersaving active: ")
                            alertDialogOtherDevice!!.setCancelable(false)
                            alertDialogOtherDevice!!.show()
                        } else {
                            Log.v("Brand", "Powersaving deactive: ")
                            val intent = Intent(requireContext(), PlaySleepActivity::class.java)
                            intent.putExtra("soundModel", soundModel as Serializable)
                            startActivity(intent)
                        }


                    } else {
                        val intent = Intent(requireContext(), PlaySleepActivity::class.java)
                        intent.putExtra("soundModel", soundModel as Serializable)
                        startActivity(intent)
                    }


                }


            }

        }
    }

    /**
     * Persists the chosen position, maps the two labels added by getTags to the API keys "All" and
     * "Free", and sends every other tag as it stands.
     */
    override fun onFilterAdapterInteractionListener(toString: String, possion: Int) {
        pos = possion;
        MyApplication.prefs!!.lastSelectedSoundTagPos = possion;
        var tag = toString;
        if (tag == "Όλα") {
            tag = "All";
        } else if (tag == "Δωρεάν") {
            tag = "Free";
        }
        getSleepDetail(tag)

    }

}
