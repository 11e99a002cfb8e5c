/*
 * Shows a tag filter row and a list of courses, and opens the selected course through the hosting
 * activity. onViewCreated draws both lists from JSON cached in Prefs, or fetches it from the API
 * when nothing is cached. getTags and getCourseList write fresh JSON back to Prefs and then redraw
 * from that cache, so the screen always shows what Prefs holds. onResume, swipe refresh and tag
 * taps all go through getCourseList. An invalid-token reply ends in signOut, which wipes session
 * data and restarts at registration.
 */
package com.daltetia.greece.fragments

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.os.CountDownTimer
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.daltetia.greece.MyApplication
import com.daltetia.greece.MyApplication.Companion.prefs
import com.daltetia.greece.Prefs
import com.daltetia.greece.R
import com.daltetia.greece.activity.RegistrationActivity
import com.daltetia.greece.adapter.CourseVerticalAdapter
import com.daltetia.greece.adapter.FilterAdapterCourse
import com.daltetia.greece.model.ChapterModel
import com.daltetia.greece.model.ChooseTagModelResponce
import com.daltetia.greece.model.Course
import com.daltetia.greece.model.CourseModel
import com.daltetia.greece.model.DownloadFileModel
import com.daltetia.greece.utils.AppDatabase
import com.daltetia.greece.utils.ManagePermissions

import java.util.ArrayList

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Acts as the listener for both adapters and for pull-to-refresh. The ChapterListFragment callback
 * is implemented but left empty.
 */
class CoursesFragment : Fragment(), FilterAdapterCourse.OnFilterAdapterInteractionListener,
    CourseVerticalAdapter.OnCourseVerticalAdapterInteractionListener,
    ChapterListFragment.OnChapterListFragmentInteractionListener,
    SwipeRefreshLayout.OnRefreshListener {

    /**
     * Assigned in onViewCreated; signOut uses it to clear the meditation tables.
     */
    private lateinit var db: AppDatabase
    private lateinit var managePermissions: ManagePermissions
    /**
     * Not read or written anywhere in this class.
     */
    private var downloadFileModelOld: DownloadFileModel? = null
    private var customerId: String = ""
    private var authToken: String? = ""
    /**
     * One empty ChapterModel shared by every course opened from this list; it is passed unchanged
     * to the host.
     */
    private val chapterModel = ChapterModel()
    /**
     * Created in onViewCreated, replaced after each successful fetch, and rebuilt from Prefs by
     * loadDataFromDB; it backs the course adapter.
     */
    private var courseModelArrayList: ArrayList<CourseModel>? = null
    /**
     * After a fetch this refers to the same object as courseModelArrayList, so the clear in
     * loadDataFromDB empties it too.
     */
    private var courseArrayListDown: ArrayList<CourseModel>? = null
    private var listener: OnCoursesFragmentInteractionListener? = null
    /**
     * Index of the selected tag chip. It is restored from Prefs, changed by tag taps and reset to
     * 0 when new tags arrive.
     */
    private var pos = 0
    var lastReach: ArrayList<String>? = null
    var isSwipeDown: Boolean = false
    private var isCourseAPI: Boolean? = false
    /**
     * Request code handed to ManagePermissions for the storage permission.
     */
    private val permissionsRequestCode = 123
    private var pFirstPosition = -1
    private var pLastPosition = -1
    var isScrolling = false

    var timer: CountDownTimer? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_cources, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adjustFontScale(resources.configuration)

        // Needs a logged-in customer: the double-bang throws if no customer id is stored.
        customerId = prefs!!.customerId!!
        authToken = prefs!!.authToken

        db = AppDatabase.getDatabase(requireContext())

        // Set before any refresh can run, because onRefresh clears it with a non-null assertion.
        lastReach = ArrayList()
        val permission = listOf(WRITE_EXTERNAL_STORAGE)
        managePermissions =
            ManagePermissions(requireActivity(), permission, permissionsRequestCode)

        val fontBold: Typeface =
            Typeface.createFromAsset(requireContext().assets, "OpenSans-Bold.ttf")

        courseArrayListDown = ArrayList()
        courseModelArrayList = ArrayList()

        val layoutManager = LinearLayoutManager(requireContext())
        // The layout manager must be set before an adapter is attached in loadDataFromDB.
        requireView().findViewById<RecyclerView>(R.id.rvCourse).layoutManager = layoutManager

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh)
            .setOnRefreshListener(this)
        // The pull gesture is turned off, so the user cannot trigger onRefresh while this stays
        // false. The code still shows and hides the spinner through isRefreshing.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).isEnabled = false

        requireView().findViewById<RecyclerView>(R.id.rvTagsFilter).layoutManager =
            LinearLayoutManager(
                requireContext(), LinearLayoutManager.HORIZONTAL, false
            )

        // Read before loadTagData so the chip the user chose last is highlighted and scrolled into
        // view.
        pos = prefs!!.lastSelectedCourseTagPos

        // An empty tag cache triggers a network fetch, which fills the cache and then calls
        // loadTagData. Otherwise the cached tags are shown at once.
        if (prefs!!.courseTagList.toString().isNullOrBlank()) {
            getTags()
        } else {
            loadTagData()
        }

        requireContext()
        // Same pattern for courses: an empty cache fetches the "All" list, and a filled cache is
        // drawn directly.
        if (prefs!!.corcelist.toString().isNullOrBlank()) {
            getCourseList("All")
        } else {
            loadDataFromDB()
        }

    }

    /**
     * Caps the system font scale at 1.0 so larger user font settings do not grow this screen's
     * text. For example, fontScale 1.3 becomes 1.0, and scaledDensity is set equal to density,
     * such as 2.75 for 2.75. Scales of 1.0 or less are left alone.
     */
    private fun adjustFontScale(
        configuration: Configuration
    ) {
        if (configuration.fontScale > 1.0) {
            configuration.fontScale = 1.0f
            val metrics: DisplayMetrics = resources.displayMetrics
            val wm = context!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            wm.defaultDisplay.getMetrics(metrics)
            metrics.scaledDensity = configuration.fontScale * metrics.density
            context!!.resources.updateConfiguration(configuration, metrics)
        }
    }

    /**
     * Only does work while attached. When offline it stops the spinner and shows a toast instead
     * of calling the API.
     */
    override fun onRefresh() {
        if (isAdded) {
            if (checkInternetConnection()) {
                isSwipeDown = true
                lastReach!!.clear()
                getTags()
                // Reloads tags and the unfiltered course list. Both calls run in parallel, and
                // each one stops the spinner when it succeeds.
                getCourseList("All")
            } else {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).isRefreshing =
                    false
                Toast.makeText(
                    requireContext(),
                    getString(R.string.str_check_internet_connection),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Posting to the SwipeRefreshLayout defers the work until the view has been laid out. The
        // isAdded check inside skips it if the fragment has been removed by then.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).post {
            if (isAdded) {
                if (checkInternetConnection()) {
                    isCourseAPI = MyApplication.isCourseAPI

                    // Refetches when any of three flags is set: the app-wide course flag (set by
                    // signOut and cleared after a successful fetch), or either Prefs flag (both
                    // cleared after a successful fetch). With all three false, the cached list
                    // stays.
                    if (isCourseAPI!!) {
                        getCourseList("All")
                    } else if (prefs!!.iscorcecomplete) {
                        getCourseList("All")
                    } else if (prefs!!.is_course_data_change) {
                        getCourseList("All")
                    }
                } else {
                    Toast.makeText(
                        requireContext(),
                        getString(R.string.str_check_internet_connection),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    /**
     * Returns true only when an active network exists and reports itself connected; no active
     * network gives false.
     */
    private fun checkInternetConnection(): Boolean {
        val connectivityManager =
            requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo
        val isConnected: Boolean = activeNetwork?.isConnected == true
        return isConnected
    }

    /**
     * Parses the cached tag JSON into strings and attaches a FilterAdapterCourse marked at pos. A
     * blank cache or an empty list leaves the row unchanged.
     */
    private fun loadTagData() {
        // Retrieve SharedPreferences object

        val prefs = Prefs(this.getActivity()!!.getApplicationContext())
        // Retrieve the ArrayList from SharedPreferences using Gson
        val gson = Gson()
        val json: String = prefs.courseTagList.toString()
        if (!json.isNullOrBlank()) {
            val dataList: ArrayList<String> =
                gson.fromJson(json, object : TypeToken<java.util.ArrayList<String?>?>() {}.type)

            if (dataList.size > 0) {
                requireView().findViewById<RecyclerView>(R.id.rvTagsFilter).adapter =
                    FilterAdapterCourse(
                        dataList, this, requireContext()!!,
                        pos
                    )

                val layoutManager = requireView().findViewById<RecyclerView>(R.id.rvTagsFilter)?.layoutManager
                // The layout manager was set in onViewCreated, so the assertion holds. Scrolling
                // makes a restored selection such as pos 5 visible.
                layoutManager!!.scrollToPosition(pos)
            }
        }
    }

    /**
     * Fetches course tags and rewrites the cached tag list. Non-200 replies and failures are
     * ignored.
     */
    private fun getTags() {
        val mAPIService = com.daltetia.greece.interfaces.ApiUtils.getAPIService()
        mAPIService.getCourseTags().enqueue(object : Callback<ChooseTagModelResponce> {
            override fun onResponse(
                call: Call<ChooseTagModelResponce>,
                response: Response<ChooseTagModelResponce>
            ) {
                // The isAdded check keeps requireView from throwing when the reply arrives after
                // the fragment has left.
                if (response.code() == 200 && isAdded) {
                    if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh) != null) {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).isRefreshing =
                            false
                    }
                    // Read outside the try, so a null body on a 200 reply throws here and is not
                    // caught.
                    val responce: ChooseTagModelResponce = response.body()!!
                    try {
                        // The success match is case-sensitive, unlike the invalid-token check in
                        // getCourseList.
                        if (responce.status.equals(
                                getString(R.string.str_success), false
                            )
                        ) {
                            // A cast failure here is caught below and only logged.
                            val lst = responce.tags as ArrayList<String>
                            // Two fixed labels are put at the front: for example, ["A","B"]
                            // becomes ["Όλα","Δωρεάν","A","B"]. onFilterAdapterInteractionListener
                            // maps these two labels back to the API keys "All" and "Free".
                            lst.add(0, "Όλα")
                            lst.add(1, "Δωρεάν")
                            Log.d("Tags", lst.toArray().toString())
                            val prefs = Prefs(this@CoursesFragment.getActivity()!!.getApplicationContext())
                            if (lst.size > 0) prefs.courseTagList = ""

                            prefs.courseTagList = Gson().toJson(lst)
                            // New tags may reorder the list, so the selection resets to the first
                            // label both in memory and in Prefs before the row is redrawn.
                            pos = 0
                            prefs.lastSelectedCourseTagPos = 0
                            loadTagData()
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            }

            override fun onFailure(call: Call<ChooseTagModelResponce>, t: Throwable) {
            }
        })
    }

    /**
     * Loads courses for one API tag key ("All", "Free" or a server tag). The spinner is shown
     * until a reply or failure arrives.
     */
    private fun getCourseList(strTag: String) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).isRefreshing = true
        val mAPIService = com.daltetia.greece.interfaces.ApiUtils.getAPIService()
        mAPIService.getCoursesByKey(strTag, authToken!!, customerId)
            .enqueue(object : Callback<Course> {
                // Network failure: stops the spinner and shows a generic error, but only while the
                // fragment is attached.
                override fun onFailure(call: Call<Course>, t: Throwable) {
                    if (isAdded) {
                        if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh) != null) {
                            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh)
                                .isRefreshing = false
                        }
                        Toast.makeText(
                            requireActivity(),
                            getString(R.string.str_something_went_wrong),
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    }
                }

                override fun onResponse(call: Call<Course>, response: Response<Course>) {
                    if (response.code() == 200 && isAdded) {
                        if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh) != null) {
                            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh)
                                .isRefreshing = false
                        }
                        val responseModel = response.body()!!
                        if (responseModel.status
                                .equals(getString(R.string.str_success), ignoreCase = false)
                        ) {
                            // Copies the server list. An empty list still counts as success and is
                            // cached as "[]".
                            courseModelArrayList = ArrayList(responseModel.course!!)
                            courseArrayListDown = courseModelArrayList!!
                            // Clears the app-wide flag so the next onResume does not fetch again.
                            MyApplication.isCourseAPI=false
                            if (courseModelArrayList!!.size > 0  ) {
                                val prefs = Prefs(requireActivity().applicationContext)
                                prefs.corcelist = ""
                            }
                            // Uses the application-wide prefs; the next line declares a local
                            // Prefs that shadows it for the remaining statements.
                            prefs!!.is_course_data_change=false
                            val prefs = Prefs(requireActivity().applicationContext)
                            prefs.iscorcecomplete=false

                            // The fresh list is cached as JSON, and loadDataFromDB then parses it
                            // back. The adapter is therefore always fed from the cache, not from
                            // the response object.
                            prefs.corcelist = Gson().toJson(courseModelArrayList)

                            loadDataFromDB()
                        } else if (responseModel.status
                                .equals(getString(R.string.str_invalid_token), ignoreCase = true)
                        ) {
                            signOut()
                        } else {
                            Toast.makeText(
                                requireActivity(),
                                getString(R.string.str_something_went_wrong),
                                Toast.LENGTH_SHORT
                            )
                                .show()
                        }
                    } else if (isAdded) {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh)
                            .isRefreshing = false
                        Toast.makeText(
                            requireActivity(),
                            getString(R.string.str_something_went_wrong),
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    }
                }
            })
    }

    /**
     * Clears the stored identity and profile and the subscription flags. It sets every module's
     * API flag so each screen refetches after the next login, deletes the meditation history, and
     * starts RegistrationActivity.
     */
    private fun signOut() {
        prefs!!.customerId = ""
        MyApplication.isStoryAPI = true
        MyApplication.isSoundAPI = true
        MyApplication.isCourseAPI = true
        MyApplication.isLessonAPI = true
        MyApplication.isMeditationAPI = true
        MyApplication.isHomeAPI = true
        prefs!!.profilePic = ""
        prefs!!.name = ""
        prefs!!.meditaionId = 0
        prefs!!.compSubPurchase = false
        prefs!!.subPurchase = false
        db.meditationPlayedDao().deleteAll()
        db.meditationStateDao().deleteAll()
        val intent = Intent(requireActivity(), RegistrationActivity::class.java)
        // Together these flags start registration in a fresh task and discard the existing back
        // stack; finish then closes the current activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        requireActivity().finish()
    }

    /**
     * Rebuilds the course list from the JSON cached in Prefs, not from AppDatabase, and attaches a
     * new CourseVerticalAdapter. A blank cache leaves the cleared list without a new adapter.
     */
    private fun loadDataFromDB() {
        requireContext()
        if (courseModelArrayList!!.size > 0) {
            courseModelArrayList!!.clear()
        }

        // Retrieve SharedPreferences object

        val prefs = Prefs(this.getActivity()!!.getApplicationContext())
        // Retrieve the ArrayList from SharedPreferences using Gson
        val gson = Gson()
        val json: String = prefs.corcelist.toString()
        if (!json.isNullOrBlank()) {
            // A stored session id selects a course to open automatically once the list is loaded.
            val sessionId: String? = MyApplication.prefs!!.sessionid
            courseModelArrayList = gson.fromJson(
                json, object : TypeToken<java.util.ArrayList<CourseModel?>?>() {}.type
            )
            requireView().findViewById<RecyclerView>(R.id.rvCourse).adapter =
                CourseVerticalAdapter(
                    courseModelArrayList, this, requireContext()
                )

            // The id is compared with each courseId as text. On a match the id is cleared before
            // the course is opened, so later reloads do not open it again.
            if (!sessionId.isNullOrBlank()) {
                for (i in 0 until courseModelArrayList!!.size) {
                    if (sessionId == courseModelArrayList!![i].courseId.toString()) {
                        MyApplication.prefs!!.sessionid = ""
                        onCourseVerticalAdapterInteractionListener(courseModelArrayList!![i])
                    }
                }
            }
        }
    }

    /**
     * Opens the tapped course as a ChapterListFragment, with isTextFragment false and the shared
     * empty chapterModel.
     */
    override fun onCourseVerticalAdapterInteractionListener(courseModel: CourseModel) {
        requireContext()

        onDetailFragmentLoad(false, chapterModel, courseModel, ChapterListFragment())
    }

    /**
     * Passes the request to the host activity. After onDetach the listener is null and the call is
     * dropped.
     */
    private fun onDetailFragmentLoad(
        isTextFragment: Boolean,
        chapterModel: ChapterModel,
        courseModel: CourseModel,
        fragment: Fragment
    ) {
        if (listener != null) {
            listener!!.onCoursesFragmentInteraction(
                isTextFragment, chapterModel, courseModel,
                fragment
            )
        }
    }

    /**
     * The host must implement OnCoursesFragmentInteractionListener; any other context makes
     * attaching fail with a RuntimeException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnCoursesFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(
                context
                    .toString() + " must implement OnFragmentInteractionListener"
            )
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Saves the tapped position so it is restored next time, then refetches courses for that tag.
     */
    override fun onFilterAdapterInteractionListener(strTag: String, possion: Int) {
        pos = possion
        prefs!!.lastSelectedCourseTagPos = possion

        // Map the localized filter labels to the API tag keys
        var strtags = strTag
        // Only the two fixed labels are translated; any other tag is sent to the API exactly as
        // shown.
        if (strTag == "Όλα") strtags = "All"
        if (strTag == "Δωρεάν") strtags = "Free"


        getCourseList(strtags)
    }

    override fun onChapterListFragmentInteraction(chapterModel: ChapterModel) {}

    /**
     * Implemented by the host activity, which decides how the given fragment is displayed for the
     * chosen course.
     */
    interface OnCoursesFragmentInteractionListener {
        fun onCoursesFragmentInteraction(
            isTextFragment: Boolean,
            chapterModel: ChapterModel,
            courseModel: CourseModel,
            fragment: Fragment
        )
    }
}
