/*
 * Shows one course's detail screen and routes taps to the audio, text or video player screens or
 * to the subscription screen. The course comes from the fragment arguments and fills the header,
 * image and chapter list. On each resume the list is first redrawn from the local database. Then,
 * when a network is connected, it is fetched from the server, and a successful response replaces
 * that course's stored chapters before the list is redrawn from the database again. Access depends
 * on the shared preference flags compSubPurchase and subPurchase and on the course's paidFree
 * value. Before audio starts, one of two dialogs built in onViewCreated may appear instead, keyed
 * on the stored brand, power save mode and the isfirst or isfirsthuwaie preference.
 */
package com.daltetia.greece.fragments

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.daltetia.greece.MyApplication
import com.daltetia.greece.Prefs
import com.daltetia.greece.R
import com.daltetia.greece.activity.ChapterWebTextActivity
import com.daltetia.greece.activity.PlayActivity
import com.daltetia.greece.activity.SubScriptionActivity
import com.daltetia.greece.activity.VideoPlayerActivity
import com.daltetia.greece.adapter.ChapterAdapter
import com.daltetia.greece.interfaces.ApiUtils
import com.daltetia.greece.interfaces.MindFulNessAPI
import com.daltetia.greece.model.Chapter
import com.daltetia.greece.model.ChapterModel
import com.daltetia.greece.model.CourseModel
import com.daltetia.greece.utils.AppDatabase
import java.io.Serializable
import java.util.ArrayList
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * ChapterAdapter receives this fragment as its OnCourseDetailAdapterInteractionListener, so the
 * chapter access check in onCourseDetailAdapterInteractionListener runs for every adapter
 * callback.
 */
public class ChapterListFragment : Fragment(), ChapterAdapter.OnCourseDetailAdapterInteractionListener {
    /**
     * Created once by dilogforOtherDevice during onViewCreated; the !! uses in the preview handler
     * and loadChapter depend on that having run first.
     */
    private var alertDialogOtherDevice: AlertDialog? = null
    /**
     * Created once by dilogforHuwaiDevice during onViewCreated and shown, not rebuilt, on each
     * blocked audio tap.
     */
    private var alertDialogHuwaieDevice: AlertDialog? = null
    private lateinit var db: AppDatabase
    /**
     * Starts null and becomes an empty list in onViewCreated, so loadDataFromDB can use !! from
     * onResume onward; getChapterList replaces it with the server list before the database reload.
     */
    private var chapterListModelArrayList: ArrayList<ChapterModel>? = null
    private var courseModel: CourseModel? = null
    private var listener: OnChapterListFragmentInteractionListener? = null
    /**
     * Stays 0 until onViewCreated copies courseModel.courseId; it keys the server request and both
     * chapter DAO queries.
     */
    private var courseId: Int? = 0
    private val BASE_URL = "http://api.backend.example/api/"
    /**
     * Bound to the main looper, so the delayed hide of the download note runs on the UI thread.
     */
    var handler = Handler(Looper.getMainLooper())

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_chapter_list, container, false)
    }

    /**
     * The arguments must carry a "courseModel" Serializable, because casting a missing (null)
     * value to the non-null CourseModel throws.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val configuration = resources.configuration
        // Caps system font scaling for this context before any text is styled or set.
        adjustFontScale(configuration)
        courseModel = requireArguments().getSerializable("courseModel") as CourseModel
        db = AppDatabase.getDatabase(requireContext())
        // Both dialogs are built here, before any click handler that shows them can run.
        dilogforHuwaiDevice()
        dilogforOtherDevice()
        chapterListModelArrayList = ArrayList()
        val regular: Typeface =
            Typeface.createFromAsset(requireContext().assets, "OpenSans-Bold.ttf")
        val Subregular: Typeface =
            Typeface.createFromAsset(requireContext().assets, "OpenSans-Regular.ttf")
        val Light: Typeface =
            Typeface.createFromAsset(requireContext().assets, "OpenSans-Light.ttf")
        val Mediam: Typeface =
            Typeface.createFromAsset(requireContext().assets, "OpenSans-Italic.ttf")


        // The Regular face goes to the preview, subscribe, subtitle and description texts, and the
        // Bold face to the title.
        requireView().findViewById<TextView>(R.id.tvPriview)!!.setTypeface(Subregular)
        requireView().findViewById<TextView>(R.id.tvSubscribe)!!.setTypeface(Subregular)
        requireView().findViewById<TextView>(R.id.tvTitle)!!.setTypeface(regular)
        requireView().findViewById<TextView>(R.id.tvSubTitle)!!.setTypeface(Subregular)
        requireView().findViewById<TextView>(R.id.tvDescription)!!.setTypeface(Subregular)

        // Tints the spinner's indeterminate drawable with the placeholder colour used behind the
        // course image.
        requireView().findViewById<ProgressBar>(R.id.progressBar).indeterminateDrawable.setColorFilter(
            ContextCompat.getColor(
                requireContext(),
                R.color.ic_blue_gray_500
            ), PorterDuff.Mode.SRC_IN
        )

        // Closing clears the stored sessionid and pops this fragment off the activity's back
        // stack.
        requireView().findViewById<ImageView>(R.id.ivChaperListClose).setOnClickListener {
            MyApplication.prefs!!.sessionid = ""
            requireActivity().supportFragmentManager.popBackStack()
        }

        // Consume clicks so they do not reach views underneath
        requireView().findViewById<RelativeLayout>(R.id.layTop).setOnClickListener {

        }
        requireView().findViewById<ImageView>(R.id.ivPreview).setOnClickListener {

        }
        requireView().findViewById<LinearLayout>(R.id.lay_midal).setOnClickListener {

        }
        requireView().findViewById<RelativeLayout>(R.id.layInf).setOnClickListener {

        }


        // showDowenlodeNote sets is_course_popup to false, so the note appears only on the first
        // view while the flag is still true; it is faded out 8000 ms (8 seconds) later.
        if (MyApplication.prefs!!.is_course_popup) {
            showDowenlodeNote()
            handler.postDelayed({
                hideDowenlodeNote()
            }, 8000)
        }

        val chapterRecyclerView: RecyclerView = requireView().findViewById(R.id.rvChapterList)
        chapterRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        // Nested scrolling is turned off so the list scrolls with its parent layout instead of on
        // its own.
        requireView().findViewById<RecyclerView>(R.id.rvChapterList).isNestedScrollingEnabled = false

        if (courseModel != null) {
            requireView().findViewById<TextView>(R.id.tvTitle).text = courseModel!!.title
            requireView().findViewById<TextView>(R.id.tvSubTitle).text = courseModel!!.subTitle
            requireView().findViewById<TextView>(R.id.tvDescription).text =
                courseModel!!.courseDescription
            courseId = courseModel!!.courseId
            // The placeholder colour stays visible until Glide loads the image, from the network
            // or its disk cache, and cross-fades it in.
            Glide.with(requireContext()).load(courseModel!!.backgroundImage)
                .placeholder(ColorDrawable(ContextCompat.getColor(requireContext(), R.color.ic_blue_gray_500))).transition(DrawableTransitionOptions.withCrossFade())
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(requireView().findViewById<ImageView>(R.id.ivPreview))
        }
        // Opens the subscription screen only when neither purchase flag is set and paidFree equals
        // "paid" ignoring case. For example, both flags false with paidFree "PAID" opens it. With
        // either flag true, or with a free course, the tap does nothing.
        requireView().findViewById<TextView>(R.id.tvSubscribe).setOnClickListener {
            if (!MyApplication.prefs!!.compSubPurchase) {
                if (!MyApplication.prefs!!.subPurchase) {
                    if (courseModel!!.paidFree.equals("paid", ignoreCase = true)) {
                        startActivity(
                            Intent(
                                requireContext(),
                                SubScriptionActivity::class.java
                            )
                        )
                    }
                }
            }
        }
        // Dispatches on the course's fileType ignoring case: "audio" goes to PlayActivity after
        // the device checks, "text" goes to ChapterWebTextActivity, and anything else, including
        // null, goes to VideoPlayerActivity.
        requireView().findViewById<TextView>(R.id.tvPriview).setOnClickListener {
            if (courseModel!!.fileType.equals(
                    "audio",
                    ignoreCase = true
                )
            ) {
                val mPrefs = Prefs(requireContext())
                val brand: String? = mPrefs.brand
                val mUsername = mPrefs.isfirst
                val mUsername1 = mPrefs.isfirsthuwaie
                // The brand match is case-sensitive, so only the exact value "huawei" takes this
                // branch; "Huawei" falls through to the power save check.
                if (brand.equals("huawei", ignoreCase = false)) {
                    // While isfirsthuwaie is blank the tap shows the dialog and does not start
                    // playback; either dialog button stores "no", so the next tap opens the
                    // player.
                    if (mUsername1.isNullOrBlank()) {
                        alertDialogHuwaieDevice!!.setCancelable(false)
                        alertDialogHuwaieDevice!!.show()
                    } else {
                        val intent = Intent(requireContext(), PlayActivity::class.java)
                        intent.putExtra("courseModel", courseModel)
                        startActivity(intent)
                    }
                } else {
                    // The power save check runs only while isfirst is blank. Only the dialog's
                    // negative button stores a value, so choosing settings leaves the check active
                    // on later taps.
                    if (mUsername.isNullOrBlank()) {
                        val powerManager =
                            requireContext().getSystemService(Context.POWER_SERVICE) as PowerManager
                        // With power save on, the non-cancellable dialog replaces playback for
                        // this tap; with it off, the player starts directly.
                        if (powerManager.isPowerSaveMode) {
                            Log.v("Powersaving", "Powersaving active: ")
                            alertDialogOtherDevice!!.setCancelable(false)
                            alertDialogOtherDevice!!.show()
                        } else {
                            Log.v("Powersaving", "Powersaving deactive: ")
                            val intent = Intent(requireContext(), PlayActivity::class.java)
                            intent.putExtra("courseModel", courseModel)
                            startActivity(intent)
                        }
                    } else {
                        val intent = Intent(requireContext(), PlayActivity::class.java)
                        intent.putExtra("courseModel", courseModel)
                        startActivity(intent)
                    }
                }
            } else if (courseModel!!.fileType.equals(
                    "text",
                    ignoreCase = true
                )
            ) {
                // The text screen receives the whole course and an empty courseTitle.
                val intent = Intent(requireContext(), ChapterWebTextActivity::class.java)
                intent.putExtra(
                    "courseModel",
                    courseModel as Serializable
                )
                intent.putExtra("courseTitle", "")
                startActivity(intent)
            } else {
                // Every fileType other than audio or text is treated as video.
                val intent = Intent(requireContext(), VideoPlayerActivity::class.java)
                intent.putExtra("courseModel", courseModel as Serializable)
                startActivity(intent)
            }
        }
    }

    /**
     * Forces font scale down to at most 1.0. For example, a user scale of 1.3 becomes 1.0 and
     * scaledDensity becomes 1.0 × density, so sp sizes match dp; a scale of 1.0 or less is left
     * alone.
     */
    private fun adjustFontScale(configuration: Configuration) {
        if (configuration.fontScale > 1.0) {
            configuration.fontScale = 1.0f
            val metrics = resources.displayMetrics
            val wm = requireContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
            // Refreshes the metrics from the default display before scaledDensity is overwritten
            // and the configuration is pushed to the resources.
            wm.defaultDisplay.getMetrics(metrics)
            metrics.scaledDensity = configuration.fontScale * metrics.density
            requireContext().resources.updateConfiguration(configuration, metrics)
        }
    }

    /**
     * Builds the Huawei battery dialog without showing it. Both buttons store "no" in
     * isfirsthuwaie, so the dialog stops appearing after any answer. The positive button then
     * opens a support web page through ACTION_VIEW, and the negative button just closes the
     * dialog.
     */
    fun dilogforHuwaiDevice() {
        val builder = AlertDialog.Builder(requireContext())
        builder.setMessage(
            "Κάποιες Huawei συσκευές μπλοκάρουν αυτόματα τα ηχητικά αρχεία για να εξοικονομήσουν μπαταρία.\n" +
                    "Παρακαλούμε απενεργοποιήστε αυτή τη λειτουργία για την εφαρμογή μας για να την απολαύσετε στο 100% χωρίς διακοπές."
        )

        val dialogClickListener =
            DialogInterface.OnClickListener { dialog, which ->
                when (which) {
                    DialogInterface.BUTTON_POSITIVE -> {
                        val mPrefs = Prefs(requireContext())
                        mPrefs.isfirsthuwaie = "no"
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data =
                            Uri.parse("https://www.support-site.example/app-troubleshooting")
                        startActivity(intent)
                    }
                    DialogInterface.BUTTON_NEGATIVE -> {
                        val mPrefs = Prefs(requireContext())
                        mPrefs.isfirsthuwaie = "no"
                        alertDialogHuwaieDevice!!.cancel()
                    }
                }
            }

        builder.setPositiveButton(getString(R.string.str_btn_go_link), dialogClickListener)
        builder.setNegativeButton(getString(R.string.str_btn_go_cncld), dialogClickListener)

        alertDialogHuwaieDevice = builder.create()


    }

    /**
     * Builds the power save dialog without showing it. The positive button opens the battery saver
     * settings screen, and the negative button stores "no" in isfirst before closing.
     */
    fun dilogforOtherDevice() {
        val builder = AlertDialog.Builder(requireContext())
        builder.setMessage("Η λειτουργία Εξοικονόμηση Μπαταρίας είναι ενεργή. Αυτό μπορεί να διακόψει τα ηχητικά αρχεία στη μέση.\n" +
                "Προτείνουμε να απενεργοποιήσετε αυτή τη λειτουργία για να απολαύσετε την εφαρμογή μας στο 100% χωρίς διακοπές.")

        val dialogClickListener =
            DialogInterface.OnClickListener { dialog, which ->
                when (which) {
                    DialogInterface.BUTTON_POSITIVE -> {
                        // Wrapped so that a device lacking the battery saver settings screen only
                        // prints the exception instead of crashing; isfirst is not set on this
                        // path.
                        try {
                            val intent = Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS)
                            startActivity(intent)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    DialogInterface.BUTTON_NEGATIVE -> {
                        try {
                            val mPrefs = Prefs(requireContext())
                            mPrefs.isfirst = "no"
                        } catch (e: java.lang.Exception) {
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
     * Grants a chapter when compSubPurchase is set, or when subPurchase is set, or when the
     * course's paidFree is "free" ignoring case; every other case opens the subscription screen.
     * For example, both flags false with paidFree "Paid" opens SubScriptionActivity.
     */
    override fun onCourseDetailAdapterInteractionListener(chapterModel: ChapterModel) {
        if (!MyApplication.prefs!!.compSubPurchase) {
            if (!MyApplication.prefs!!.subPurchase) {
                if (courseModel!!.paidFree.equals("free", ignoreCase = true)) {
                    loadChapter(chapterModel)
                } else {
                    startActivity(Intent(requireContext(), SubScriptionActivity::class.java))
                }
            } else {
                loadChapter(chapterModel)
            }
        } else {
            loadChapter(chapterModel)
        }
    }

    /**
     * A null active network means no default network at all; otherwise the result follows that
     * network's connected state.
     */
    private fun checkInternetConnection(): Boolean {
        //Check internet connection:
        val connectivityManager =
            requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        //Means that we are connected to a network (mobile  or wi-fi)
        val activeNetInfo = connectivityManager.activeNetworkInfo
        return activeNetInfo != null && activeNetInfo.isConnected
    }

    /**
     * Sets the subscribe label before loading data. compSubPurchase or a free course shows free; a
     * paid course shows purchased when subPurchase is set and paid otherwise. Cached chapters are
     * drawn first, so the list fills even offline, and the network refresh follows only when
     * connected.
     */
    override fun onResume() {
        super.onResume()
        if (!MyApplication.prefs!!.compSubPurchase) {
            if (!courseModel!!.paidFree.equals("free", ignoreCase = true)) {
                if (MyApplication.prefs!!.subPurchase) {
                    requireView().findViewById<TextView>(R.id.tvSubscribe).setText(R.string.str_purchased)
                } else {
                    requireView().findViewById<TextView>(R.id.tvSubscribe).setText(R.string.paid)
                }
            } else {
                requireView().findViewById<TextView>(R.id.tvSubscribe).setText(R.string.free)
            }

        } else {
            requireView().findViewById<TextView>(R.id.tvSubscribe).setText(R.string.free)
        }
        loadDataFromDB()
        if (checkInternetConnection()) {
            getChapterList()
        } else {
            Toast.makeText(
                requireContext(),
                getString(R.string.str_check_internet_connection),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Shows the spinner, then sends courseId as a string (12 becomes "12") together with the
     * stored customerId, which must be non-null. The response is handled asynchronously in the
     * callback below.
     */
    private fun getChapterList() {
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        //Create Retrofit instance
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(MindFulNessAPI::class.java)
        val mService = ApiUtils.getAPIService()
        mService.getChapterList(courseId.toString(), MyApplication.prefs!!.customerId!!)
            .enqueue(object : Callback<Chapter?> {
                override fun onResponse(call: Call<Chapter?>, response: Response<Chapter?>) {
                    // Only HTTP 200 counts as a response to parse; any other code hides the
                    // spinner and shows the generic error toast. The view lookups skip all UI work
                    // when the view is already gone.
                    if (response.code() == 200) {
                        if (view?.findViewById<ProgressBar>(R.id.progressBar) != null) {
                            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                                View.GONE
                            requireView().findViewById<RecyclerView>(R.id.rvChapterList).visibility = View.VISIBLE
                            val chapterResponse: Chapter = response.body()!!
                            // The body's status is compared case-sensitively with the str_success
                            // string resource; any other value shows the error toast and leaves
                            // the stored chapters untouched.
                            if (chapterResponse.status.equals(getString(R.string.str_success), ignoreCase = false)) {
                                chapterListModelArrayList =
                                    chapterResponse.chapter as ArrayList<ChapterModel>?
                                if (chapterListModelArrayList!!.size > 0) {
                                    db.chapterDao()!!.getAll(courseId!!).forEach { db.chapterDao()!!.delete(it) }
                                }
                                for (i in 0 until chapterListModelArrayList!!.size) {
                                    db.chapterDao()!!.insertAll(chapterListModelArrayList!!.get(i))
                                }
                                // Redraws from the database, so the screen shows what was stored
                                // rather than the raw response list.
                                loadDataFromDB()
                            } else {
                                Toast.makeText(
                                    requireActivity(), getString(R.string.str_something_went_wrong),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    } else if (view?.findViewById<ProgressBar>(R.id.progressBar) != null) {
                        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                            View.GONE
                        Toast.makeText(
                            requireActivity(), getString(R.string.str_something_went_wrong),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                // isAdded guards the toast, because requireActivity throws once the fragment is
                // detached.
                override fun onFailure(call: Call<Chapter?>, t: Throwable) {
                    if (isAdded) {
                        if (view?.findViewById<ProgressBar>(R.id.progressBar) != null) {
                            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                                View.GONE
                        }
                        Toast.makeText(
                            requireActivity(), getString(R.string.str_something_went_wrong),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            })
    }

    /**
     * Empties the shared list in place and refills it with this course's rows from the DAO. A new
     * ChapterAdapter is attached on every call, so each reload rebinds the whole list.
     */
    private fun loadDataFromDB() {
        if (chapterListModelArrayList!!.size > 0) {
            chapterListModelArrayList!!.clear()
        }
        chapterListModelArrayList!!.addAll(db.chapterDao()!!.getAll(courseId!!) as ArrayList<ChapterModel>)
        val chapterAdapter = chapterListModelArrayList?.let {
            ChapterAdapter(
                it, this@ChapterListFragment,
                requireContext()
            )
        }
        requireView().findViewById<RecyclerView>(R.id.rvChapterList).adapter = chapterAdapter
    }

    /**
     * Follows the same brand, isfirsthuwaie, isfirst and power save rules as the preview button,
     * but passes the chapter instead of the course. Audio also passes the course's backgroundImage
     * as "BackgroundImage", text passes an empty courseTitle, and video gets only the chapter.
     */
    private fun loadChapter(chapterModel: ChapterModel) {
        if (chapterModel.fileType.equals(
                "audio",
                ignoreCase = true
            )
        ) {
            val mPrefs = Prefs(requireContext())
            val brand: String? = mPrefs.brand
            val mUsername = mPrefs.isfirst
            val mUsername1 = mPrefs.isfirsthuwaie
            // Case-sensitive exactly as in the preview handler, so only "huawei" reaches the
            // Huawei dialog.
            if (brand.equals("huawei", ignoreCase = false)) {
                if (mUsername1.isNullOrBlank()) {
                    alertDialogHuwaieDevice!!.setCancelable(false)
                    alertDialogHuwaieDevice!!.show()
                } else {
                    val intent = Intent(requireContext(), PlayActivity::class.java)
                    intent.putExtra("chapterModel", chapterModel as Serializable)
                    intent.putExtra("BackgroundImage", courseModel!!.backgroundImage)
                    startActivity(intent)
                }
            } else {
                // As in the preview handler, the power save dialog can block only while isfirst is
                // blank.
                if (mUsername.isNullOrBlank()) {
                    val powerManager =
                        requireContext().getSystemService(Context.POWER_SERVICE) as PowerManager
                    if (powerManager.isPowerSaveMode) {
                        Log.v("Brand", "Powersaving active: ")
                        alertDialogOtherDevice!!.setCancelable(false)
                        alertDialogOtherDevice!!.show()
                    } else {
                        Log.v("Brand", "Powersaving deactive: ")
                        val intent = Intent(requireContext(), PlayActivity::class.java)
                        intent.putExtra("chapterModel", chapterModel as Serializable)
                        intent.putExtra("BackgroundImage", courseModel!!.backgroundImage)
                        startActivity(intent)
                    }
                } else {
                    val intent = Intent(requireContext(), PlayActivity::class.java)
                    intent.putExtra("chapterModel", chapterModel as Serializable)
                    intent.putExtra("BackgroundImage", courseModel!!.backgroundImage)
                    startActivity(intent)
                }
            }


        } else if (chapterModel.fileType.equals(
                "text",
                ignoreCase = true
            )
        ) {
            val intent = Intent(requireContext(), ChapterWebTextActivity::class.java)
            intent.putExtra("chapterModel", chapterModel as Serializable)
            intent.putExtra("courseTitle", "")
            startActivity(intent)
        } else {
            val intent = Intent(requireContext(), VideoPlayerActivity::class.java)
            intent.putExtra("chapterModel", chapterModel as Serializable)
            startActivity(intent)
        }
    }

    /**
     * Drops the listener reference once the fragment leaves its activity.
     */
    override fun onDetach() {
        super.onDetach()
        listener = null
    }


    /**
     * Declares a callback that receives a tapped ChapterModel.
     */
    interface OnChapterListFragmentInteractionListener {
        fun onChapterListFragmentInteraction(chapterModel: ChapterModel)
    }

    /**
     * Clears is_course_popup before anything else, so the note counts as shown even if it was
     * already visible; the fade-in plays only when the note was not visible yet.
     */
    fun showDowenlodeNote() {
        MyApplication.prefs!!.is_course_popup = false
        if (requireView().findViewById<ImageView>(R.id.iv_note_info).visibility != View.VISIBLE) {
            requireView().findViewById<ImageView>(R.id.iv_note_info).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.iv_note_info)
                .startAnimation(
                    AnimationUtils.loadAnimation(requireContext(), R.anim.fade_in)
                )
        }
    }

    /**
     * Plays fade_out when the note is visible, without changing its visibility here. The try block
     * catches the exception requireView throws if the 8-second delay fires after the view is
     * destroyed.
     */
    fun hideDowenlodeNote() {
        try {
            if (requireView().findViewById<ImageView>(R.id.iv_note_info).visibility == View.VISIBLE) {
                requireView().findViewById<ImageView>(R.id.iv_note_info)
                    .startAnimation(
                        AnimationUtils.loadAnimation(requireContext(), R.anim.fade_out)
                    )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
