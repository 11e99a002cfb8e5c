/*
 * Shows a list of meditation sessions kept in a local database and refreshes it from a server API.
 * onViewCreated reads the customer id and token, opens the database, builds the two warning
 * dialogs and sets up the list, so it must run before onResume. onResume shows the cached rows at
 * once and fetches from the API when the daily-change preference or MyApplication.isMeditationAPI
 * asks for it; a successful reply replaces the table and reloads the list. Adapter taps either
 * delete a downloaded audio file after a snackbar confirmation or open PlayActivity, sometimes
 * behind a one-time battery dialog. loadDataFromDB also consumes a pending sessionid preference to
 * open that session automatically.
 */
package com.daltetia.greece.fragments

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings.ACTION_BATTERY_SAVER_SETTINGS
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.snackbar.Snackbar
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.daltetia.greece.MyApplication
import com.daltetia.greece.Prefs
import com.daltetia.greece.R
import com.daltetia.greece.activity.PlayActivity
import com.daltetia.greece.activity.RegistrationActivity
import com.daltetia.greece.activity.SelfTimerActivity
import com.daltetia.greece.activity.SubScriptionActivity
import com.daltetia.greece.adapter.MeditationAdapter
import com.daltetia.greece.interfaces.ApiUtils
import com.daltetia.greece.model.DownloadFileModel
import com.daltetia.greece.model.Meditate
import com.daltetia.greece.model.MeditationModel
import com.daltetia.greece.model.MeditationStateModel
import com.daltetia.greece.utils.AppDatabase
import com.daltetia.greece.utils.ManagePermissions

import java.io.File
import java.util.Collections

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Acts as the adapter's tap listener and as the swipe-to-refresh listener, though swipe gestures
 * are turned off in onViewCreated.
 */
class MeditateFragment : Fragment(), MeditationAdapter.OnMeditationAdapterInteractionListener,
    SwipeRefreshLayout.OnRefreshListener {
    /**
     * Request code handed to ManagePermissions so its result can be matched to this request.
     */
    private val PermissionsRequestCode = 123
    /**
     * Copied from MyApplication.isMeditationAPI inside onResume's posted runnable; true means the
     * list still has to be fetched from the API.
     */
    private var isMeditationAPI: Boolean? = true
    /**
     * Assigned in onViewCreated; any method that touches db earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var db: AppDatabase
    /**
     * Filled from preferences in onViewCreated and sent with every list request.
     */
    private var customerId: String = ""
    private var authToken: String? = ""
    /**
     * Backs the adapter. loadDataFromDB replaces it with a new instance, and each new adapter
     * receives the current one.
     */
    private var meditationModelArrayList: ArrayList<MeditationModel>? = null
    /**
     * Comes from the API reply or from the first row of the state table, and is passed to
     * PlayActivity as an extra; it stays null if neither has supplied one.
     */
    private var meditationStateModel: MeditationStateModel? = null
    private lateinit var managePermissions: ManagePermissions
    private var audioPath: String? = null
    /**
     * Download row for the last tapped item's file name, read later by the snackbar's Yes action.
     * It keeps its previous value when the tapped item yields an empty file name.
     */
    private var downloadFileModelOld: DownloadFileModel? = null
    /**
     * Both dialogs are created once in onViewCreated; the tap handler and the button listeners
     * dereference them with !!, so they depend on that order.
     */
    private var alertDialogOtherDevice: AlertDialog? = null


    private var alertDialogHuwaieDevice: AlertDialog? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_maditade, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Caps the text scale before anything else reads resources, so large system font settings
        // do not enlarge this screen.
        adjustFontScale(resources.configuration)
        // Both !! throw a NullPointerException if the app preferences or the stored customer id
        // are null.
        customerId = MyApplication.prefs!!.customerId!!
        authToken = MyApplication.prefs!!.authToken
        db = AppDatabase.getDatabase(requireContext())
        // The dialogs are built here but shown only from onMeditationAdapterInteractionListener.
        dilogforHuwaiDevice()
        dilogforOtherDevice()
        // Used by checkDownloadPermmission on API 23 to 32 to request the write-storage
        // permission.
        managePermissions = ManagePermissions(
            requireActivity(), listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            PermissionsRequestCode
        )

        // Must exist before onResume, because loadDataFromDB dereferences the list with !!.
        meditationModelArrayList = ArrayList()

        Typeface.createFromAsset(requireContext().assets, "OpenSans-Bold.ttf")
        Typeface.createFromAsset(requireContext().assets, "OpenSans-Regular.ttf")
        Typeface.createFromAsset(requireContext().assets, "OpenSans-Light.ttf")

        // Vertical list with one row per meditation.
        requireView().findViewById<RecyclerView>(R.id.rvMeditation).layoutManager =
            LinearLayoutManager(requireContext())
        // The listener stays registered, but the next line disables the gesture; the spinner is
        // still driven from code in getMeditateList.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).setOnRefreshListener(this)


        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).isEnabled = false
    }

    /**
     * Clamps only scales above 1.0. For example, fontScale 1.3 becomes 1.0, and with density 2.75
     * scaledDensity becomes 1.0 × 2.75 = 2.75, so sp sizes equal dp sizes. Scales of 1.0 or less
     * are left untouched. context!! throws if the fragment is detached.
     */
    private fun adjustFontScale(configuration: Configuration) {
        if (configuration.fontScale > 1.0f) {
            configuration.fontScale = 1.0.toFloat()
            val metrics: DisplayMetrics = resources.displayMetrics
            val wm = context!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            wm.defaultDisplay.getMetrics(metrics)
            metrics.scaledDensity = configuration.fontScale * metrics.density
            context!!.resources.updateConfiguration(configuration, metrics)
        }
    }

    private fun openSelfTimerActivity() {
        val intent = Intent(requireContext(), SelfTimerActivity::class.java)
        startActivity(intent)
    }

    /**
     * Called by MeditationAdapter for a row tap. wantToDelete picks the delete path; otherwise the
     * session is opened, possibly behind a battery warning dialog.
     */
    override fun onMeditationAdapterInteractionListener(
        meditationModel: MeditationModel,
        wantToDelete: Boolean
    ) {
        audioPath = meditationModel.audioFile
        // Takes the text after the last slash: "dir/sub/track.mp3" gives "track.mp3". With no
        // slash, lastIndexOf returns -1, +1 gives 0, and the whole string is kept. A null
        // audioFile gives "".
        val fileName = audioPath?.substring(audioPath!!.lastIndexOf('/') + 1) ?: ""
        if (fileName != "") {
            // Looks up the download record by bare file name; the result is checked for null below
            // to tell whether the file was downloaded.
            downloadFileModelOld = db.downloadDao().loadDownloadFile(fileName)
        }
        try {
            if (wantToDelete) {
                // Delete Download File
                if (downloadFileModelOld != null) {
                    try {
                        // LENGTH_INDEFINITE is overridden at once by setDuration(2000), so the
                        // confirmation disappears after 2000 ms unless Yes is pressed.
                        val mySnackbar = Snackbar.make(
                            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh),
                            getString(R.string.str_delete_a_file), Snackbar.LENGTH_INDEFINITE
                        ).setDuration(2000)
                            .setAction(getString(R.string.str_yes), object : View.OnClickListener {

                                override fun onClick(v: View) {
                                    // Plain concatenation, so audioFilePath must end with a
                                    // separator: "/files/audio/" + "track.mp3" gives
                                    // "/files/audio/track.mp3".
                                    val filePath =
                                        downloadFileModelOld!!.audioFilePath + downloadFileModelOld!!.fileName
                                    val file = File(filePath)
                                    // The database row is removed only when the file is on disk; a
                                    // missing file leaves the row in place and shows a toast.
                                    if (file.exists()) {
                                        file.delete()
                                        db.downloadDao().delete(downloadFileModelOld!!)
                                        downloadFileModelOld = null
                                        // Rebinds every row so the adapter can redraw the item's
                                        // download state after the row is gone.
                                        requireView().findViewById<RecyclerView>(R.id.rvMeditation).adapter!!.notifyDataSetChanged()
                                    } else {
                                        Toast.makeText(
                                            requireContext(),
                                            "file not found",
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                }
                            })
                        // Tapping the snackbar body dismisses it without deleting anything.
                        mySnackbar.view.setOnClickListener {
                            mySnackbar.dismiss()
                        }
                        mySnackbar.show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } else {
                //Play Audio File
                val prefs2: Prefs = Prefs(requireContext());
                // brand is compared with "huawei" case-sensitively, so any other spelling takes
                // the other-device branch.
                val brand = prefs2.brand
                val isFirst = prefs2.isfirst
                val isFirstHuwiae = prefs2.isfirsthuwaie
                // On Huawei the dialog appears until isfirsthuwaie is set, and both of its buttons
                // set it. The tap that shows the dialog does not start playback; a later tap does.
                if (brand.equals("huawei")) {
                    if (isFirstHuwiae.isNullOrBlank()) {
                        alertDialogHuwaieDevice!!.setCancelable(false)
                        alertDialogHuwaieDevice!!.show()
                    } else {
                        // putExtra needs Parcelable or Serializable values, so both models must
                        // support one of them; PlayActivity reads them back by these keys.
                        val intent = Intent(requireContext(), PlayActivity::class.java)
                        intent.putExtra("meditationModel", meditationModel)
                        intent.putExtra("meditationStateModel", meditationStateModel)
                        startActivity(intent)
                    }
                } else {

                    // For other brands the power-save check runs only until isfirst is set, and
                    // only the dialog's cancel button sets it. Going to settings leaves it blank,
                    // so the dialog comes back on the next tap while power saving is still on.
                    if (isFirst.isNullOrBlank()) {

                        val powerManager =
                            requireContext().getSystemService(Context.POWER_SERVICE) as PowerManager
                        val isPowerSaveMode = powerManager.isPowerSaveMode

                        // The dialog replaces playback for this tap; the user has to tap again
                        // after dismissing it.
                        if (isPowerSaveMode) {
                            Log.v("Brand", "Powersaving active: ")
                            alertDialogOtherDevice!!.setCancelable(false)
                            alertDialogOtherDevice!!.show()
                        } else {
                            Log.v("Brand", "Powersaving deactive: ")
                            val intent = Intent(requireContext(), PlayActivity::class.java)
                            intent.putExtra("meditationModel", meditationModel)
                            intent.putExtra("meditationStateModel", meditationStateModel)
                            startActivity(intent)

                        }
                    } else {
                        // Once isfirst is set, playback starts whatever the power-save state.
                        val intent = Intent(requireContext(), PlayActivity::class.java)
                        intent.putExtra("meditationModel", meditationModel)
                        intent.putExtra("meditationStateModel", meditationStateModel)
                        startActivity(intent)
                    }

                }
            }
        } catch (e: Exception) {

        }
    }
    /**
     * Builds, but does not show, the Huawei battery dialog. Both buttons set isfirsthuwaie to
     * "no", which stops it from being shown again.
     */
    fun dilogforHuwaiDevice() {
        val builder = AlertDialog.Builder(requireContext())
        builder.setMessage("Κάποιες Huawei συσκευές μπλοκάρουν αυτόματα τα ηχητικά αρχεία για να εξοικονομήσουν μπαταρία.\n" +
                "Παρακαλούμε απενεργοποιήστε αυτή τη λειτουργία για την εφαρμογή μας για να την απολαύσετε στο 100% χωρίς διακοπές.")
        builder.setPositiveButton(getString(R.string.str_btn_go_link), DialogInterface.OnClickListener { dialog, which ->
            when (which) {
                // The preference is written before the browser intent starts, so the dialog will
                // not return even if the page is never viewed.
                AlertDialog.BUTTON_POSITIVE -> {
                    val prefs2: Prefs = Prefs(requireContext());
                    prefs2!!.isfirsthuwaie = "no"

                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse("https://www.vendor.example/app-troubleshooting")

                    startActivity(intent)
                }
            }
        })
        builder.setNegativeButton(getString(R.string.str_btn_go_cncld), DialogInterface.OnClickListener { dialog, which ->
            val prefs2: Prefs = Prefs(requireContext());
            prefs2!!.isfirsthuwaie = "no"
            // Closes the dialog; the flag written above already keeps it from reappearing.
            alertDialogHuwaieDevice!!.cancel()
        })
        alertDialogHuwaieDevice = builder.create()
    }



   /**
    * Builds the power-saving dialog for non-Huawei devices. Only its negative button records that
    * it has been seen.
    */
   fun dilogforOtherDevice() {
        val builder = AlertDialog.Builder(requireContext())
       builder.setMessage("Η λειτουργία Εξοικονόμηση Μπαταρίας είναι ενεργή. Αυτό μπορεί να διακόψει τα ηχητικά αρχεία στη μέση.\n" +
       "Προτείνουμε να απενεργοποιήσετε αυτή τη λειτουργία για να απολαύσετε την εφαρμογή μας στο 100% χωρίς διακοπές.")
        builder.setPositiveButton(getString(R.string.str_btn_go_settings), DialogInterface.OnClickListener { dialog, which ->
            when (which) {
                AlertDialog.BUTTON_POSITIVE -> {
                    try {
                        // The battery-saver settings screen may not exist on every device; the
                        // catch absorbs ActivityNotFoundException.
                        startActivity(Intent(ACTION_BATTERY_SAVER_SETTINGS))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        })
        builder.setNegativeButton(getString(R.string.str_btn_go_cncld), DialogInterface.OnClickListener { dialog, which ->
           try {
               val prefs2: Prefs = Prefs(requireContext());
               prefs2!!.isfirst = "no"
           } catch (e: Exception) {
               e.printStackTrace()
           }
            // Cancel runs even if the preference write above fails.
            alertDialogOtherDevice!!.cancel()
        })
        alertDialogOtherDevice = builder.create()
    }
    /**
     * Checks the storage or media permission that applies to the running API level and returns the
     * recorded result.
     */
    fun checkDownloadPermmission():Boolean{
        var isPermission:Boolean ?= false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Dexter.withContext(requireContext())
                .withPermissions(Manifest.permission.READ_MEDIA_AUDIO)
                .withListener(object : MultiplePermissionsListener {
                    override fun onPermissionsChecked(multiplePermissionsReport: MultiplePermissionsReport) {
                        // Granted sets true; a permanent denial sets false, so a permanent denial
                        // decides the outcome whenever both checks apply.
                        if (multiplePermissionsReport.areAllPermissionsGranted()) {
                            isPermission = true
                        }
                        if (multiplePermissionsReport.isAnyPermissionPermanentlyDenied) {
                            isPermission = false
                        }
                    }

                    override fun onPermissionRationaleShouldBeShown(
                        list: List<PermissionRequest>,
                        permissionToken: PermissionToken
                    ) {
                        // Continues straight to the system prompt without showing any rationale.
                        permissionToken.continuePermissionRequest()
                    }
                }).onSameThread()
                .check()
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(
                    requireActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                isPermission = true
            } else {
                //requesting permission.
                managePermissions.checkPermissions()
                isPermission = false
            }
        }
        return isPermission!!;
    }

    override fun onRefresh() {
        // Skips all work if the fragment is no longer attached. Without a network connection it
        // stops the spinner that the swipe layout may show.
        if (isAdded) {
            if (checkInternetConnection()) {
                getMeditateList()
            } else {
                Toast.makeText(
                    requireContext(),
                    getString(R.string.str_check_internet_connection),
                    Toast.LENGTH_SHORT
                ).show()
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).isRefreshing =
                    false
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Shows the cached rows immediately so the list is not empty while any request runs.
        loadDataFromDB()

        // The daily-change flag forces a fetch; getMeditateList clears it after a successful save.
        if (MyApplication.prefs!!.is_daily_meditation_data_change)
        {
            getMeditateList()
        } else {
            loadDataFromDB()
        }
        // post delays the check until the view's message queue runs. The fetch happens only while
        // MyApplication.isMeditationAPI is true; a successful reply sets it false and signOut sets
        // it true again.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).post(Runnable {
            if (isAdded) {
                if (checkInternetConnection()) {
                    isMeditationAPI = MyApplication.isMeditationAPI
                    if (isMeditationAPI!!) {
                        getMeditateList()
                    }
                } else {
                    Toast.makeText(
                        requireContext(),
                        getString(R.string.str_check_internet_connection),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        })
    }

    /**
     * Returns false when no network is active, and also when a network exists but is not
     * connected.
     */
    private fun checkInternetConnection(): Boolean {
        val cm =
            requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork: NetworkInfo? = cm.activeNetworkInfo
        return activeNetwork != null && activeNetwork.isConnected
    }

    /**
     * Turns on the spinner and enqueues the list request. Retrofit delivers the callbacks on the
     * Android main thread, so they can touch views directly.
     */
    private fun getMeditateList() {
        if (requireView().findViewById<SwipeRefreshLayout?>(R.id.swipeToRefresh) != null) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).isRefreshing = true
        }
        val apiService = ApiUtils.getAPIService()
        // authToken!! throws if no token is stored; the customer id goes with it in the request.
        apiService.getMeditateList(authToken!!, customerId).enqueue(object : Callback<Meditate> {
            override fun onResponse(
                call: Call<Meditate>,
                response: Response<Meditate>
            ) {
                // Only HTTP 200 updates the list. Other codes leave the list as it is, stop the
                // refresh indicator and show an error.
                if (response.code() == 200) {
                    try {
                        // The reply can arrive after the user leaves the screen, so nothing is
                        // touched unless the fragment is still added.
                        if (isAdded) {
                            if (view!!.findViewById<SwipeRefreshLayout?>(R.id.swipeToRefresh) != null) {
                                view!!.findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).isRefreshing =
                                    false
                                view!!.findViewById<RecyclerView>(R.id.rvMeditation).visibility =
                                    View.VISIBLE
                                // A 200 reply with an empty body throws here; the
                                // NullPointerException catch below absorbs it and the list keeps
                                // its old contents.
                                val meditate = response.body()!!
                                // Marks the list as fetched so later onResume calls use the cache,
                                // unless the daily-change flag is set.
                                MyApplication.isMeditationAPI = false
                                meditationStateModel = meditate.meditationState
                                // Success is compared case-sensitively, while the invalid-token
                                // status below is compared ignoring case.
                                if (meditate.status.equals(getString(R.string.str_success))) {
                                    meditationModelArrayList =
                                        (meditate.meditate as ArrayList<MeditationModel>)

                                    // The table is cleared only when the reply has rows. An empty
                                    // reply keeps the old rows, and the loop over 0..-1 runs zero
                                    // times.
                                    if (meditationModelArrayList!!.size > 0) {
                                        db.meditationDao().deleteAll()
                                    }
                                    for (i in 0..meditationModelArrayList!!.size - 1) {
                                        db.meditationDao()
                                            .insertAll(meditationModelArrayList!!.get(i))
                                    }
                                    MyApplication.prefs!!.is_daily_meditation_data_change = false
                                    // Reloads from the table rather than using the reply directly,
                                    // so sorting, adapter setup and pending-session handling all
                                    // go through one path.
                                    loadDataFromDB()
                                } else if (meditate.status.equals(
                                        getString(R.string.str_invalid_token),
                                        ignoreCase = true
                                    )
                                ) {
                                    // An expired or rejected token logs the user out and returns
                                    // them to registration.
                                    signOut()
                                } else {
                                    Toast.makeText(
                                        activity!!,
                                        getString(R.string.str_something_went_wrong),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }
                        }
                    } catch (e: NullPointerException) {
                        e.printStackTrace()
                    }
                } else if (isAdded) {
                    // For any non-200 code, view?. tolerates a missing view while the spinner is
                    // stopped and an error is shown.
                    view?.findViewById<SwipeRefreshLayout?>(R.id.swipeToRefresh)?.isRefreshing = false
                    Toast.makeText(
                        requireContext(),
                        getString(R.string.str_something_went_wrong),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            override fun onFailure(
                call: Call<Meditate>,
                t: Throwable
            ) {
                // Handles transport failures such as no route or a timeout. The list keeps
                // whatever loadDataFromDB last showed.
                try {
                    if (isAdded) {
                        if (view!!.findViewById<SwipeRefreshLayout?>(R.id.swipeToRefresh) != null) {
                            view!!.findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).isRefreshing =
                                false
                        }
                        Toast.makeText(
                            activity!!,
                            getString(R.string.str_something_went_wrong),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Clears the stored identity and purchase flags and sets every API flag back to true so each
     * screen refetches after the next login. Only the played and state tables are emptied; the
     * meditation list and download tables are kept. The flags start registration as a fresh task,
     * and finish closes the current activity.
     */
    private fun signOut() {
        MyApplication.prefs!!.customerId = ""
        MyApplication.isStoryAPI = true
        MyApplication.isSoundAPI = true
        MyApplication.isCourseAPI = true
        MyApplication.isLessonAPI = true
        MyApplication.isMeditationAPI = true
        MyApplication.isHomeAPI = true
        MyApplication.prefs!!.compSubPurchase = false
        MyApplication.prefs!!.subPurchase = false
        MyApplication.prefs!!.profilePic = ""
        MyApplication.prefs!!.name = ""
        MyApplication.prefs!!.meditaionId = 0
        db.meditationPlayedDao().deleteAll()
        db.meditationStateDao().deleteAll()
        val intent =
            Intent(requireActivity(), RegistrationActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        requireActivity().finish()
    }

    /**
     * Rebuilds the list from the meditation table, sorts it, attaches a new adapter and then opens
     * any session waiting in the sessionid preference.
     */
    private fun loadDataFromDB() {
        // The old list is emptied before being replaced, so an adapter still holding it sees no
        // rows.
        if (meditationModelArrayList!!.size > 0) {
            meditationModelArrayList!!.clear()
            meditationModelArrayList = ArrayList()
        }
        val sessionid = MyApplication.prefs!!.sessionid
        val isPurchased = MyApplication.prefs!!.subPurchase
        val isCompPurchased = MyApplication.prefs!!.compSubPurchase
        // getAll must return an ArrayList at runtime, otherwise this cast throws
        // ClassCastException.
        meditationModelArrayList!!.addAll(db.meditationDao().getAll() as ArrayList<MeditationModel>)
        Collections.sort(meditationModelArrayList, object : Comparator<MeditationModel?> {
            /*
             * parameter = 2 object to be compared.
             * return /  0 (zero) : if object1 is equal to object2.
             * return  1/ positive value : if object1 is greater than object2.
             * return -1/ negative value : if object1 is less than object2.
             */
            override fun compare(o1: MeditationModel?, o2: MeditationModel?): Int {
                // Sorts ascending by meditateId: with o1 = 3 and o2 = 7, 7 > 3 returns -1, so 3
                // comes first. A null element or null id throws here.
                return if (o2!!.meditateId!! > o1!!.meditateId!!) {
                    -1
                } else if (o2.meditateId!! < o1.meditateId!!) {
                    1
                } else 0
            }
        })

        val meditationStateModels = db.meditationStateDao().getAll()
        // Only the first state row is used. If the table is empty, the value from the last API
        // reply, if any, is kept.
        if (meditationStateModels.size > 0) {
            meditationStateModel = meditationStateModels[0]
        }
        // A fresh adapter is made on every load, with this fragment passed as the interaction
        // listener.
        requireView().findViewById<RecyclerView>(R.id.rvMeditation).adapter =
            MeditationAdapter(meditationModelArrayList, this, requireContext(), this)

        // sessionid is compared as text, so "12" matches meditateId 12. A free session opens
        // directly; a paid one opens only with either purchase flag, otherwise the subscription
        // screen starts.
        if (!sessionid.isNullOrBlank()) {
            for (i in 0..meditationModelArrayList!!.size - 1) {
                if (sessionid == meditationModelArrayList!!.get(i).meditateId.toString()) {
                    if (sessionid == meditationModelArrayList!!.get(i).meditateId.toString()) {
                        if (meditationModelArrayList!!.get(i).type.equals(
                                "free",
                                ignoreCase = true
                            )
                        ) {
                            // Opening goes through the same path as a row tap, so the battery
                            // dialogs can still appear instead of PlayActivity.
                            onMeditationAdapterInteractionListener(
                                meditationModelArrayList!!.get(i),
                                false
                            )
                            // Every branch clears sessionid, so a pending session is acted on once
                            // even though loadDataFromDB can run several times.
                            MyApplication.prefs!!.sessionid = ""
                        } else {
                            if (isPurchased || isCompPurchased) {
                                onMeditationAdapterInteractionListener(
                                    meditationModelArrayList!!.get(i),
                                    false
                                )
                                MyApplication.prefs!!.sessionid = ""
                            } else {
                                startActivity(
                                    Intent(
                                        requireContext(),
                                        SubScriptionActivity::class.java
                                    )
                                )
                                MyApplication.prefs!!.sessionid = ""
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
    }
}
