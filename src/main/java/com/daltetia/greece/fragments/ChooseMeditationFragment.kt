/*
 * Shows a tag filter and a list of meditations, keeping both as JSON strings in Prefs and
 * redrawing the RecyclerViews from that stored JSON. onViewCreated draws whatever is stored, then
 * fetches through Retrofit when the stored JSON is blank or the data-change flag in prefs is set.
 * onResume and pull-to-refresh run the same two requests, and their callbacks write the JSON back
 * and call loadTagData or loadDataFromDB to redraw. Picking a tag refetches the list for that tag.
 * Tapping a meditation either offers to delete its downloaded file or opens the player, first
 * showing a battery-saving dialog when the device brand or power-save mode calls for it, and
 * loadDataFromDB also consumes a pending session id from prefs.
 */
package com.daltetia.greece.fragments

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.PowerManager
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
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
import com.daltetia.greece.activity.PlayChooseMeditationActivity
import com.daltetia.greece.activity.SubScriptionActivity
import com.daltetia.greece.adapter.ChooseMeditationAdapter
import com.daltetia.greece.adapter.FilterChooseMeditationAdapter
import com.daltetia.greece.interfaces.ApiUtils
import com.daltetia.greece.model.ChooseMeditationModel
import com.daltetia.greece.model.ChooseMeditationResponce
import com.daltetia.greece.model.ChooseTagModelResponce
import com.daltetia.greece.model.DownloadFileModel
import com.daltetia.greece.model.MeditationStateModel
import com.daltetia.greece.utils.AppDatabase
import com.daltetia.greece.utils.ManagePermissions

import java.io.File

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements three listener interfaces so that the tag adapter, the meditation adapter and the
 * SwipeRefreshLayout all call back into this fragment.
 */
class ChooseMeditationFragment : Fragment(),
    FilterChooseMeditationAdapter.OnFilterAdapterInteractionListener,
    ChooseMeditationAdapter.OnRelaxingSoundAdapterInteractionListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Holds the meditations on screen, and its contents follow whichever source wrote last:
     * loadDataFromDB rebuilds it from the stored JSON, while getMeditationData first replaces it
     * with the server list.
     */
    private lateinit var meditationArrayList: ArrayList<ChooseMeditationModel>
    private var chooseMeditationAdapter: ChooseMeditationAdapter? = null
    /**
     * Remote path of the last tapped item; only its last path segment is used, as the key into the
     * download table.
     */
    private var audioPath: String? = null

    private lateinit var db        :    AppDatabase
    private var alertDialogHuwaieDevice: AlertDialog? = null
    private var alertDialogOtherDevice: AlertDialog? = null

    /**
     * Download record found for the last tapped item, read later by the delete snackbar action and
     * set to null after a successful delete.
     */
    private var downloadFileModelOld : DownloadFileModel? = null
    var isScrolling : Boolean = false

    var isSwipeDown : Boolean = false
    /**
     * This class only creates this list and clears it before each refetch.
     */
    var lastReach : ArrayList<String>? = null

    /**
     * Set from the API response, then overwritten by the first row of meditationStateDao in
     * loadDataFromDB, and passed to the player as an extra.
     */
    private var meditationStateModel: MeditationStateModel? = null

    /**
     * Index of the selected tag: restored from lastselectedtagpos, reset to 0 when tags are
     * refetched and set by filter clicks. loadTagData unwraps it with !!, so it must be set before
     * that call.
     */
    private var pos :Int? = null
    var timer: CountDownTimer? = null

    /**
     * False while a tag request is in flight and true again after a 200 response or a failure; a
     * non-200 response leaves it false.
     */
    var iscalledtag = true

    var pFirstPosition = -1
    var pLastPosition = -1

    /**
     * Read from prefs in onViewCreated; getMeditationData passes it with !!, so a null token from
     * prefs throws at that point.
     */
    private var authToken: String? ="";
    private var isSoundAPI : Boolean? = true

    private var customerId: String = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_choose_meditation, container, false)
    }

    /**
     * The order of steps matters: db, pos and the dialogs must exist before loadDataFromDB,
     * loadTagData and the adapter callbacks use them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val mConfiguration = resources.configuration

        // Keep the layout from growing with large system font sizes
        if (mConfiguration.fontScale>1.0) {
            // Caps the font scale, e.g. a system scale of 1.3 becomes 1.0, so with density 2.75
            // the scaledDensity becomes 1.0 × 2.75 = 2.75, the same as at normal size.
            mConfiguration.fontScale = 1.0f
            val mMetrics = resources.displayMetrics
            val mWindowManager = (context!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
            // Refreshes the display metrics before scaledDensity is recomputed from them.
            mWindowManager.defaultDisplay.getMetrics(mMetrics)
            mMetrics.scaledDensity = mConfiguration.fontScale * mMetrics.density
            context!!.resources.updateConfiguration(mConfiguration, mMetrics);
        }

        // Both values are unwrapped with !!, so prefs and the customer id must be set before this
        // screen opens.
        customerId = MyApplication.prefs!!.customerId!!
        authToken = MyApplication.prefs!!.authToken
        // Built for WRITE_EXTERNAL_STORAGE with request code 123; checkDownloadPermmission uses it
        // only on API 23 to 32.
        managePermissions = ManagePermissions(
            requireActivity(), listOf<String>(
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ), PermissionsRequestCode
        )
        lastReach = ArrayList<String>()
        db               =   AppDatabase.getDatabase(requireContext())
        meditationArrayList = ArrayList()

        requireView().findViewById<RecyclerView>(R.id.rvTagsFilter).layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).setOnRefreshListener(this)
        // Turns off the pull gesture; the spinner is set through isRefreshing by getMeditationData
        // and the callbacks.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).setEnabled(false)

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).setOnClickListener {

        }

        // Both dialogs are built once here and only shown later from
        // onRelaxingSoundAdapterInteractionListener, which unwraps them with !!.
        dialogForHuaweiDevice()
        dialogForOtherDevice()

        val mPrefs              =        Prefs(activity!!.applicationContext)
        val json                =        mPrefs.choosemeditationlist.toString()
        // pos is restored before loadTagData runs, because that method unwraps it.
        pos          =                   mPrefs.lastselectedtagpos
        // Draws the stored list at once, which may also consume a pending session id, before any
        // network decision is made.
        loadDataFromDB()
        loadTagData()
        // Tags are fetched only when no tag JSON is stored; otherwise the stored tags are drawn
        // again.
        if (mPrefs.choosemeditationtaglist.toString().isBlank()) {
            getChooseMeditationTags()
        } else {
            loadTagData()
        }
        // The "All" list is fetched when nothing is stored or the data-change flag is set;
        // getMeditationData clears that flag on success.
        if (json.isBlank()) {
            getMeditationData("All")
        } else {
            val isDataChange = MyApplication.prefs!!.is_choose_meditation_data_change
            if (isDataChange){
                getMeditationData("All")
            } else {
                loadDataFromDB()
            }

        }
    }


    /**
     * Works only with a network: it refetches the tags, which resets the selection to the first
     * label, clears lastReach and reloads the "All" list. Offline, it stops the spinner and shows
     * a toast.
     */
    override fun onRefresh() {
        if (!isAdded) return

        if (checkInternetConnection()) {
            getChooseMeditationTags()
            isSwipeDown = true
            lastReach!!.clear()
            getMeditationData("All")
        } else {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).isRefreshing = false
            Toast.makeText(requireContext(),getString(R.string.str_check_internet_connection), Toast.LENGTH_SHORT).show()
        }
    }

    override fun onResume() {
        super.onResume()

        // post runs the block later on the UI thread, so isAdded is checked again inside it. Data
        // is refetched only when the data-change flag is set, but being offline shows the toast on
        // every resume.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).post {
            if (!isAdded) return@post
            if (checkInternetConnection()) {
                val isref = MyApplication.prefs!!.is_choose_meditation_data_change
                if (isref) {
                    isSwipeDown = true
                    lastReach!!.clear()
                    getChooseMeditationTags()
                    getMeditationData("All")
                }
            } else {
                Toast.makeText(requireContext(),getString(R.string.str_check_internet_connection), Toast.LENGTH_SHORT).show()
            }
        }
    }



    private fun checkInternetConnection(): Boolean {
        val status: Boolean
        val cm = requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null activeNetworkInfo, meaning no default network, counts as offline.
        val networkInfo = cm.activeNetworkInfo
        if (networkInfo != null) {
            status = networkInfo.isConnected
        } else {
            status = false
        }
        return status

    }


    /**
     * On a 200 response with a success status, puts two fixed labels in front of the server tags,
     * stores the list as JSON, resets the selection to 0 and redraws. For example, server tags
     * ["Sleep","Focus"] become ["Όλα","Δωρεάν","Sleep","Focus"].
     */
    private fun getChooseMeditationTags() {
        iscalledtag  = false
        val call         = ApiUtils.getAPIService().getChooseMeditationTags()
        call.enqueue(object : Callback<ChooseTagModelResponce> {
            override fun onResponse(call: Call<ChooseTagModelResponce>, response: Response<ChooseTagModelResponce>) {
                if (response.code() == 200) {
                    // The flag is reset before the isAdded check, so it recovers even if the
                    // fragment has already left.
                    iscalledtag = true
                    if (!isAdded) return
                    if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh) != null) {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).isRefreshing = false
                    }
                    val modelResponce = response.body()!!
                    try {
                        if(modelResponce.status.equals(getString(R.string.str_success))){
                            val tags = modelResponce.tags
                            tags!!.add(0, "Όλα")
                            tags!!.add(1, "Δωρεάν")
                            Log.d("Tags", tags.toArray().toString())

                            val mPrefs = Prefs(activity!!.applicationContext)

                            if (tags.size > 0){
                                mPrefs.choosemeditationtaglist = ""
                            }
                            val json = Gson().toJson(tags)
                            mPrefs.choosemeditationtaglist = json
                            // Any fresh tag list moves the selection back to the first label in
                            // the field and in prefs; the meditation list itself is not refetched
                            // here.
                            pos                  = 0
                            mPrefs.lastselectedtagpos = 0
                            loadTagData()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            override fun onFailure(call: Call<ChooseTagModelResponce>, t: Throwable) {
                iscalledtag = true

            }
        })
    }

    /**
     * Turns the spinner on and requests meditations for the token, customer id and tag. On success
     * it replaces the list, stores it as JSON, clears the data-change flag and redraws; a
     * non-success status, a non-200 code or a failure shows a toast.
     */
    private fun getMeditationData(mediFor: String){
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).isRefreshing  = true
        val call             = ApiUtils.getAPIService().getChooseMeditation(authToken!!, customerId, mediFor)
        call.enqueue(object : Callback<ChooseMeditationResponce> {
            override fun onResponse(call: Call<ChooseMeditationResponce>, response: Response<ChooseMeditationResponce>) {
                if (response.code() == 200 && isAdded
                    && requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh) != null) {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).isRefreshing = false
                    val modelResponce = response.body()!!
                    if (modelResponce.status.equals(getString(R.string.str_success))) {
                        meditationStateModel = modelResponce.meditationState
                        // The cast expects data to arrive as an ArrayList of
                        // ChooseMeditationModel.
                        meditationArrayList = modelResponce.data as ArrayList<ChooseMeditationModel>
                        val mPrefs = Prefs(activity!!.applicationContext)

                        if (meditationArrayList.size > 0){
                            mPrefs.choosemeditationlist = ""
                        }
                        val json = Gson().toJson(meditationArrayList)
                        mPrefs.choosemeditationlist = json
                        mPrefs.is_choose_meditation_data_change = false
                        // Redraws by reading the JSON just written rather than the list directly,
                        // so the screen always matches what is stored; this can also consume a
                        // pending session id.
                        loadDataFromDB()
                    } else {
                        Toast.makeText(activity, getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT).show()
                    }
                } else if (isAdded) {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).isRefreshing = false
                    Toast.makeText(requireActivity(), getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(call: Call<ChooseMeditationResponce>, t: Throwable) {
                if (!isAdded) return
                if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh) != null) {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).isRefreshing = false
                }
                Toast.makeText(requireActivity(), getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Both buttons set isfirsthuwaie to "no", so the dialog appears only until either button is
     * pressed. The positive button also opens a web page through ACTION_VIEW.
     */
    private fun dialogForHuaweiDevice() {
        val huwaieAlterDialogBuilder  =   AlertDialog.Builder(requireContext())
        huwaieAlterDialogBuilder.setMessage("Κάποιες Huawei συσκευές μπλοκάρουν αυτόματα τα ηχητικά αρχεία για να εξοικονομήσουν μπαταρίες.\nΠαρακαλούμε απενεργοποιήστε αυτή τη λειτουργία για την εφαρμογή μας για να την απολαύσετε στο 100% χωρίς διακοπές.")
        val dialogClickListener  =   DialogInterface.OnClickListener { dialog, which ->
            when (which) {
                DialogInterface.BUTTON_NEGATIVE -> {
                    val mPrefs              =         Prefs(requireContext())
                    mPrefs.isfirsthuwaie     =        "no"
                    alertDialogHuwaieDevice!!.cancel()
                }
                DialogInterface.BUTTON_POSITIVE -> {
                    val mPrefs             =    Prefs(requireContext())
                    mPrefs.isfirsthuwaie    =    "no"
                    val browserIntent      =    Intent(Intent.ACTION_VIEW, Uri.parse("https://www.calm-audio.example/app-troubleshooting"))
                    startActivity(browserIntent)
                }
            }
        }
        huwaieAlterDialogBuilder.setPositiveButton(getString(R.string.str_btn_go_link), dialogClickListener)
        huwaieAlterDialogBuilder.setNegativeButton(getString(R.string.str_btn_go_cncld), dialogClickListener)
        alertDialogHuwaieDevice   =   huwaieAlterDialogBuilder.create()
    }

    /**
     * Only the negative button sets isfirst to "no". The positive button opens battery saver
     * settings and leaves isfirst blank, so the dialog can appear again on a later tap while power
     * save is still on.
     */
    private fun dialogForOtherDevice() {
        val alterDialogBuilder = AlertDialog.Builder(requireContext())

        alterDialogBuilder.setMessage("Η λειτουργία Εξοικονόμηση Μπαταρίας είναι ενεργή. Αυτό μπορεί να διακόψει τα ηχητικά αρχεία στη μέση.\nΠροτείνουμε να απενεργοποιήσετε αυτή τη λειτουργία για να απολαύσετε την εφαρμογή μας στο 100% χωρίς διακοπές.")
        val dialogClickListener = DialogInterface.OnClickListener { dialog, which ->
            when (which) {
                DialogInterface.BUTTON_NEGATIVE -> {
                    try {
                        val mPrefs              =         Prefs(requireContext())
                        mPrefs.isfirst           =        "no"
                        alertDialogOtherDevice!!.cancel()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                DialogInterface.BUTTON_POSITIVE -> {
                    try {
                        // The catch keeps the app running if no activity handles the battery saver
                        // settings intent.
                        startActivity(Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        alterDialogBuilder.setPositiveButton(getString(R.string.str_btn_go_settings), dialogClickListener)
        alterDialogBuilder.setNegativeButton(getString(R.string.str_btn_go_cncld), dialogClickListener)
        alertDialogOtherDevice   =   alterDialogBuilder.create()
    }

    /**
     * Parses the stored JSON as a list of strings, builds the filter adapter with pos as the
     * selected index and scrolls to it. Blank JSON or an empty list leaves the current adapter in
     * place.
     */
    private fun loadTagData() {
        val mPrefs              =         Prefs(activity!!.applicationContext)
        val mGson               =         Gson()
        val json               =         mPrefs.choosemeditationtaglist.toString()

        if (!json.isBlank()) {
            val tagList = mGson.fromJson<ArrayList<String>>(json, object : TypeToken<ArrayList<String>>() {}.type)
            if (tagList.size > 0) {
               requireView().findViewById<RecyclerView>(R.id.rvTagsFilter).adapter = FilterChooseMeditationAdapter(tagList, this, requireContext(), pos!!)
                requireView().findViewById<RecyclerView>(R.id.rvTagsFilter)?.layoutManager!!.scrollToPosition(pos!!)
            }
        }
    }

    /**
     * Clears and re-parses the stored list, then shows either the list or the no-data text; blank
     * JSON leaves the views untouched. It then takes the meditation state from Room and acts on a
     * pending session id.
     */
    private fun loadDataFromDB() {

        if (meditationArrayList.size > 0) {
            meditationArrayList.clear()
        }

        val mPrefs = Prefs(activity!!.applicationContext)
        val mGson = Gson()
        val json = mPrefs.choosemeditationlist.toString()
        if (!json.isBlank()) {
            meditationArrayList = mGson.fromJson(json, object : TypeToken<ArrayList<ChooseMeditationModel>>() {}.type)
            if (meditationArrayList.isNotEmpty()) {
                requireView().findViewById<TextView>(R.id.tvNo_data).setVisibility(View.GONE);
                requireView().findViewById<RecyclerView>(R.id.rvChooseMedi).setVisibility(View.VISIBLE);
                chooseMeditationAdapter = ChooseMeditationAdapter(meditationArrayList, this, requireContext(), this)
                requireView().findViewById<RecyclerView>(R.id.rvChooseMedi).adapter = chooseMeditationAdapter
            } else {
                requireView().findViewById<TextView>(R.id.tvNo_data).setVisibility(View.VISIBLE);
                requireView().findViewById<RecyclerView>(R.id.rvChooseMedi).setVisibility(View.GONE);
            }
        }

        val sessionid = MyApplication.prefs!!.sessionid ?: ""

        // Runs the query synchronously on whichever thread called this method; only the first row
        // is used.
        val listmeditState     =   db.meditationStateDao().getAll()
        if (listmeditState.size > 0) {
            meditationStateModel        =   listmeditState[0]
        }

        // A pending session id opens the matching meditation once the list is loaded
        if (!sessionid.isNullOrBlank()) {
            try {
                val subPurchase = MyApplication.prefs!!.subPurchase
                val compSubPurchase = MyApplication.prefs!!.compSubPurchase
                if (!sessionid.isBlank()) {
                    // For example, 3 items give a lastIndex of 2, so i runs from 0 to 2. An empty
                    // list skips the loop and keeps the session id for a later load.
                    val lastIndex = meditationArrayList.size - 1
                    if (lastIndex >= 0) {
                        var i = 0
                        do {
                            // Matches by comparing meditateId as a string with the stored session
                            // id.
                            if (sessionid.equals(meditationArrayList!!.get(i).meditateId.toString())) {



                                // Free items always open. Paid items open only when subPurchase or
                                // compSubPurchase is true, and otherwise the subscription screen
                                // opens. Every branch clears sessionid, so a given id is acted on
                                // by only one load.
                                if (meditationArrayList!!.get(i).paidFree.equals("free", true)) {
                                    onRelaxingSoundAdapterInteractionListener(
                                        meditationArrayList!!.get(
                                            i
                                        ), false
                                    )
                                    MyApplication.prefs?.sessionid = ""
                                } else if(subPurchase == true || compSubPurchase == true) {
                                    onRelaxingSoundAdapterInteractionListener(
                                        meditationArrayList!!.get(
                                            i
                                        ), false
                                    )
                                    MyApplication.prefs?.sessionid = ""
                                }
                                else {
                                    startActivity(Intent(context!!, SubScriptionActivity::class.java))
                                    MyApplication.prefs?.sessionid = ""
                                }
                            }
                            i += 1
                        } while (i <= lastIndex)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private  val PermissionsRequestCode = 123
    private lateinit var managePermissions: ManagePermissions
    /**
     * On API 33 and up, asks for READ_MEDIA_AUDIO through Dexter: all granted sets true, and any
     * permanent denial sets false over that. On API 23 to 32, checks WRITE_EXTERNAL_STORAGE and,
     * if it is missing, requests it and returns false. Below API 23 it returns false.
     */
    fun checkDownloadPermmission(): Boolean{
        var isPermission = false
        if (Build.VERSION.SDK_INT >= 33) {

            Dexter.withContext(requireContext())
                .withPermissions(Manifest.permission.READ_MEDIA_AUDIO
                ).withListener(object : MultiplePermissionsListener {
                    override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                        if (report.areAllPermissionsGranted()) {
                            isPermission = true
                        }
                        if (report.isAnyPermissionPermanentlyDenied) {
                            isPermission = false
                        }
                    }

                    override fun onPermissionRationaleShouldBeShown(
                        permissions: List<PermissionRequest>,
                        token: PermissionToken,
                    ) {
                        // Continuing the request lets the system prompt appear without a custom
                        // rationale.
                        token.continuePermissionRequest()
                    }
                }).onSameThread().check()
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                if (ContextCompat.checkSelfPermission(requireActivity(),Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    isPermission = true
                } else {
                    managePermissions.checkPermissions()
                    isPermission = false
                }
        }
        return isPermission
    }

    override fun onDetach() {
        super.onDetach()
    }


    /**
     * Looks up the download record for the tapped item by its file name. With wantToDelete it asks
     * for confirmation through a snackbar; otherwise it goes to the playback path.
     */
    override fun onRelaxingSoundAdapterInteractionListener(soundModel: ChooseMeditationModel, wantToDelete: Boolean) {
            audioPath              = soundModel.audioFile
            // For example, "media/sleep/calm.mp3" gives "calm.mp3", and a path with no slash gives
            // the whole string (lastIndexOf returns -1, plus 1 is 0). A null path gives "", which
            // skips the lookup and keeps the previous downloadFileModelOld.
            val audioFileName      = if (audioPath!= null) audioPath!!.substring(audioPath!!.lastIndexOf('/') + 1) else ""

            if (audioFileName != "")  {
                downloadFileModelOld = db.downloadDao().loadDownloadFile(audioFileName)
            }

        if (wantToDelete) {
             if (downloadFileModelOld != null) {
                         val snackbar = Snackbar.make(requireView().findViewById(R.id.swipeToRefresh),
                        getString(R.string.str_delete_a_file),Snackbar.LENGTH_INDEFINITE)

                         // The indefinite length is replaced by 2000 ms. Pressing Yes deletes the
                         // file at audioFilePath plus fileName joined directly, so audioFilePath
                         // must end with a separator; it then removes the Room row, clears the
                         // field and redraws the list.
                         snackbar.setDuration(2000).setAction(getString(R.string.str_yes)) {
                             val file = File(downloadFileModelOld!!.audioFilePath + downloadFileModelOld!!.fileName)
                             if (file.exists()) {
                                 file.delete()
                                 db.downloadDao()!!.delete(downloadFileModelOld!!)
                                 downloadFileModelOld  = null
                                 (requireView().findViewById<RecyclerView>(R.id.rvChooseMedi).getAdapter())!!.notifyDataSetChanged()
                             } else {
                                 Toast.makeText(requireContext(), "file not found", Toast.LENGTH_SHORT).show()
                             }
                }
                // Tapping the snackbar body dismisses it without deleting anything.
                snackbar.view.setOnClickListener {
                    if (snackbar.isShown) {
                        snackbar.dismiss()
                    }
                }
                         snackbar.show()
            }
        } else {
            val mPrefs              = Prefs(requireContext())
            val brand               = mPrefs.brand
            val powerSavePri        = mPrefs.isfirst
            val huwaieAlertPri      = mPrefs.isfirsthuwaie
            // For the one brand value checked here, the tap that shows the dialog does not start
            // playback; the user must tap again after a button has stored isfirsthuwaie.
            if (brand =="huawei") {
                if (huwaieAlertPri.isNullOrBlank()) {
                    alertDialogHuwaieDevice!!.setCancelable(false)
                    alertDialogHuwaieDevice!!.show()
                } else {
                    val intent = Intent(requireContext(), PlayChooseMeditationActivity::class.java)
                    intent.putExtra("meditationModel", soundModel)
                    intent.putExtra("meditationStateModel", meditationStateModel)
                    startActivity(intent)
                }

            }
            else {
                // For other brands, the battery dialog appears only while isfirst is blank and
                // power save mode is on; otherwise the player starts with the meditation and state
                // extras.
                if (powerSavePri.isNullOrBlank()) {
                    val manager = requireContext().getSystemService(Context.POWER_SERVICE) as PowerManager
                    if (manager.isPowerSaveMode()) {
                        Log.v("Brand", "Powersaving active: ")
                        alertDialogOtherDevice!!.setCancelable(false)
                        alertDialogOtherDevice!!.show()
                    } else {
                        Log.v("Brand", "Powersaving deactive: ")
                        val intent = Intent(requireContext(), PlayChooseMeditationActivity::class.java)
                        intent.putExtra("meditationModel", soundModel)
                        intent.putExtra("meditationStateModel", meditationStateModel)
                        startActivity(intent)
                    }
                } else {
                    val intent = Intent(requireContext(), PlayChooseMeditationActivity::class.java)
                    intent.putExtra("meditationModel", soundModel)
                    intent.putExtra("meditationStateModel", meditationStateModel)
                    startActivity(intent)
                }
            }
        }
    }

   override fun onFilterAdapterInteractionListener(toString: String, position : Int) {
       // Saving the position in the field and in prefs lets loadTagData select the same tag after
       // a reload. For example, position 1 "Δωρεάν" is sent as "Free", and other labels are sent
       // exactly as shown.
       pos = position
       MyApplication.prefs!!.lastselectedtagpos = position
        // The first two filter labels are shown in Greek but sent to the API as "All" and "Free"
        var tag = toString
        if (tag.equals("Όλα")) {
            tag = "All"
        } else if (tag.equals("Δωρεάν")) {
            tag = "Free"
        }
       getMeditationData("${tag}")
    }
}
