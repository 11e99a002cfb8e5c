package com.daltetia.greece.fragments

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.snackbar.Snackbar
import com.daltetia.greece.MyApplication
import com.daltetia.greece.R
import com.daltetia.greece.activity.SubScriptionActivity
import com.daltetia.greece.adapter.CourseAdapter
import com.daltetia.greece.adapter.CustomPagerAdapter
import com.daltetia.greece.adapter.LessionAdapter
import com.daltetia.greece.adapter.SleepAdapter
import com.daltetia.greece.interfaces.ApiUtils
import com.daltetia.greece.model.CommanResponseModel
import com.daltetia.greece.model.CourseHomeModel
import com.daltetia.greece.model.CourseModel
import com.daltetia.greece.model.DownloadFileModel
import com.daltetia.greece.model.FeaturedModel
import com.daltetia.greece.model.LessonModel
import com.daltetia.greece.model.SleepModel
import com.daltetia.greece.utils.AppDatabase
import com.daltetia.greece.utils.CircleProgressView
import com.daltetia.greece.utils.ManagePermissions
import java.io.File
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HomeFragment : Fragment(), LessionAdapter.OnLessonAdapterInteractionListener,
    View.OnClickListener, SleepAdapter.OnSleepAdapterInteractionListener,
    CustomPagerAdapter.AutoViewPagerItemClickListner,CourseAdapter.OnCourseAdapterInteractionListener ,SwipeRefreshLayout.OnRefreshListener,
    PurchasesUpdatedListener, BillingClientStateListener {

    companion object

    private var audioPath: String?=null
    private lateinit var db: AppDatabase

    private var downloadFileModelOld: DownloadFileModel? = null

    private lateinit var managePermissions: ManagePermissions

    private var isHomeAPI: Boolean? = true

    private var path: String=""
    /**
     * Bound to the main looper so delayed actions run on the UI thread.
     */
    private var handler = Handler(Looper.getMainLooper())

    private var customerId :String?=null


    override fun onResume() {
        super.onResume()


        val billingCycle = MyApplication.prefs!!.compSubPurchase




        requireView().findViewById<ImageView>(R.id.iv_jouneral_info).visibility=View.GONE


        val todaysjounarlSave: String? = MyApplication.prefs!!.todaysjounarlsaved
        val isfromhome: String? = MyApplication.prefs!!.isfromhome



        if(todaysjounarlSave.equals("saved")) {
            requireActivity().runOnUiThread(Runnable {

                // The popup is shown only when the preference allows it, and it hides itself after
                // 8 seconds.
                if (MyApplication.prefs!!.is_thought_save_popup()) {
                    showDowenlodeNote()

                    handler.postDelayed(
                        {
                            hideDowenlodeNote()
                        }, 8000
                    )
                }
            })
        }



        // The progress bar shows for 2 seconds, then both flags are cleared so the save
        // confirmation appears only once per saved journal, not on every resume.
        if (todaysjounarlSave.equals("saved")){
                requireView().findViewById<ProgressBar>(R.id.progressJSave).visibility = View.VISIBLE
                Handler(Looper.getMainLooper()
                ).postDelayed({
                    MyApplication.prefs!!.todaysjounarlsaved = ""
                    MyApplication.prefs!!.isfromhome = ""




                    // The fragment may have lost its view during the 2-second delay, and
                    // requireView() would throw then, so check view first.
                    if(view?.findViewById<ProgressBar>(R.id.progressJSave)!=null)
                        requireView().findViewById<ProgressBar>(R.id.progressJSave).visibility = View.GONE

                    // Context is null once the fragment is detached, so skip the toast in that
                    // case.
                    if(context != null)
                    Toast.makeText(context, "Το ημερολόγιο αποθηκεύτηκε με επιτυχία", Toast.LENGTH_SHORT).show()

                },2000)


        }



        setBillingConnect()

        if(isAdded) {
            loadDataFromDB()
        }


        Glide.with(requireActivity())
            .load(MyApplication.prefs!!.profilePic)
            .placeholder(R.drawable.ic_user_profile)
            .apply(RequestOptions.circleCropTransform())
            .into(requireView().findViewById<ImageView>(R.id.ivHeaderRight))


        // The post runs after the current layout pass. The fragment may detach before it runs, so
        // isAdded is checked again inside.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).post {
            if (isAdded){

                if (checkInternetConnection()) {
                    // The flag is re-read on every resume, and the home data is fetched only when
                    // it is true.
                    isHomeAPI = MyApplication.isHomeAPI()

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

        // For example, a course id of 12 is sent as "12".
        if(associatedCourceId!=0){
            associatedSleepId2= associatedCourceId.toString()
        }
        else{
            associatedSleepId2 = "NA"
        }

        // The service takes the streak counts before the minutes, unlike this method's own
        // parameter order, so match the service signature when editing these arguments.
        val request = ApiUtils.getAPIService().setMeditationState(
            streakCurrent,
            streakLonger,
            min,
            total,
            associatedSleepId2,
            completionTime,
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

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)


        // This can be called before the fragment is attached, and the fetch needs a context, so it
        // runs only when visible and added.
        if (isVisibleToUser && isAdded) {

            getHomeScreenDetail()

        }

    }


    private fun checkInternetConnection(): Boolean {
        val connectivityManager =
            requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // This is null when there is no active network, which counts as offline.
        val networkInfo = connectivityManager.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnected
    }





    /**
     * Every course click opens CoursesFragment under the courses navigation id with 0 as the last
     * argument.
     */
    fun onCourseAdapterInteractionListenerFeture(courseModel: CourseModel) {
        onActionPerformed(
            courseModel,
            CoursesFragment(),
            R.id.navigation_cources,
            0
        )
    }

    override fun onCourseAdapterInteractionListener(courseHomeModel: CourseHomeModel) {

        val courseModel=CourseModel()

        // Calling toString() on a null field stores the text "null". subTitle must be non-null or
        // this line throws.
        courseModel.previewFile=courseHomeModel.previewFile.toString()
        courseModel.backgroundImage=courseHomeModel.backgroundImage.toString()
        courseModel.title=courseHomeModel.title.toString()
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

    override fun onClick(v: View?) {
        // Only the download icon is handled here. A null view throws.
        when (v!!.id) {
            com.daltetia.greece.meditation.R.id.ivDownload ->
                if (downloadFileModelOld != null) {

                    try {
                        // setDuration(2000) overrides LENGTH_INDEFINITE, so the prompt hides
                        // itself after 2 seconds.
                        val snackbar = Snackbar.make(
                            requireView().findViewById<RelativeLayout>(R.id.parentLayout),
                            getString(R.string.str_delete_a_file),
                            Snackbar.LENGTH_INDEFINITE
                        ).setDuration(2000)
                            .setAction(getString(R.string.str_yes)) {
                                // Directory and file name are joined with no separator, e.g.
                                // "/files/" + "a.mp3", so audioFilePath must end with one.
                                path = downloadFileModelOld!!.audioFilePath + downloadFileModelOld!!.fileName
                                val existingFile = File(path)
                                // The database row is removed only when the file exists. If the
                                // file is missing, the row stays and a toast is shown.
                                if (existingFile.exists()) {
                                    existingFile.delete()
                                    db.downloadDao().delete(downloadFileModelOld!!)
                                    // Clearing the model makes the next click on the icon take the
                                    // download branch.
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
                        // Tapping the snackbar body dismisses it without deleting.
                        snackbar.view.setOnClickListener(View.OnClickListener { snackbar.dismiss() })
                        snackbar.show()
                    } catch (e: Exception) {
                        // Any failure to build or show the prompt is logged and the click is
                        // ignored.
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

    /**
     * Items are routed by fromTable: "lesson" and "sleep" are matched case-insensitively, and
     * anything else opens as a course.
     */
    override fun onAutoViewPagerItemClickListner(featuredModel: FeaturedModel) {

        if (featuredModel.fromTable.equals("lesson", ignoreCase = true)) {


            val newSubpurchase = MyApplication.prefs!!.subPurchase
            val compSubPurchase = MyApplication.prefs!!.compSubPurchase



            // Free lessons play without checking subscriptions. Paid lessons need either purchase
            // flag, otherwise the subscription screen opens.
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


            val sleepModel = SleepModel()
            sleepModel.audioFile = featuredModel.fileUrl.toString()
            sleepModel.imageFile = featuredModel.backgroundImage.toString()
            sleepModel.title = featuredModel.title.toString()
            sleepModel.subTitle = featuredModel.subTitle.toString()
            sleepModel.sleepId = featuredModel.id
            sleepModel.timer = featuredModel.timer

            // timer must be non-null for sleep items, or this throws.
            if(featuredModel.timer!!){
              openPlatSleepWithTimer(sleepModel)

            }else {
                onSleepAdapterInteractionListener(sleepModel)
            }
        } else {



            val courseModel = CourseModel()

            courseModel.previewFile = featuredModel.fileUrl.toString()
            courseModel.backgroundImage = featuredModel.backgroundImage.toString()
            courseModel.title = featuredModel.title.toString()
            // subTitle must be non-null here, or this throws.
            courseModel.subTitle = featuredModel.subTitle!!
            courseModel.fileType = featuredModel.fileType.toString()
            courseModel.courseId = featuredModel.id
            courseModel.paidFree = featuredModel.paidFree.toString()
            courseModel.courseDescription = featuredModel.description
            courseModel.previewText = featuredModel.previewText

            onCourseAdapterInteractionListenerFeture(courseModel)

        }
    }



    private fun checkDownloadPermmissionFirstTime() {

        // Below API 23 storage permission is granted at install, so the runtime check applies only
        // from 23 on.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(
                    requireActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                managePermissions.checkPermissions()
            }

        }

        // This is cleared whatever the user answers, so the first-time request is made once.
        MyApplication.prefs!!.askPermissionFirst = false


    }

}
