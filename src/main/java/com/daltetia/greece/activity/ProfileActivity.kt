/*
 * Shows the signed-in user's profile screen: meditation stats passed in the launching intent,
 * name, email and picture, a Google Fit switch, and links to settings, help and legal pages.
 * onCreate builds the views, reads cached name and picture from MyApplication.prefs, and prepares
 * the logout dialog; onResume then fetches fresh profile data from the API and writes name and
 * picture back to prefs. The Fit switch asks for Fit write permission through onCheckedChanged,
 * and onActivityResult records the outcome in prefs.googleFit. Logout runs signOut, which clears
 * cached state and, after provider-specific sign-out, socialSignOut, which opens registration in a
 * fresh task.
 */
package com.daltetia.greece.activity

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.CompoundButton
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.common.api.Status
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataType
import com.google.firebase.messaging.FirebaseMessaging
import com.daltetia.greece.MyApplication
import com.daltetia.greece.Prefs
import com.daltetia.greece.R
import com.daltetia.greece.interfaces.ApiUtils
import com.daltetia.greece.meditation.R as MeditationR
import com.daltetia.greece.model.MeditationStateModel
import com.daltetia.greece.model.Profile
import com.daltetia.greece.model.ProfileDetail
import com.daltetia.greece.utils.AppDatabase

import java.io.Serializable

import kotlinx.android.synthetic.main.activity_profile.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProfileActivity : AppCompatActivity(), View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, CompoundButton.OnCheckedChangeListener,
    GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Built and connected in onCreate and disconnected in onDestroy; every Google sign-out call in
     * this class goes through it.
     */
    lateinit var mGoogleApiClient: GoogleApiClient
    private var alertDialog: AlertDialog? = null
    /**
     * Set only after a successful profile fetch; until then the edit button has no effect.
     */
    private var profileDetail: ProfileDetail? = null
    private var authToken: String? = ""

    private var googleFit :Boolean = false
    /**
     * Passed to GoogleSignIn.requestPermissions and matched in onActivityResult to tell the Fit
     * permission result apart.
     */
    private val GOOGLE_FIT_PERMISSIONS_REQUEST_CODE = 1001
    /**
     * Asks for write access to activity segments; hasPermissions checks against this set both when
     * the screen opens and when the switch is toggled.
     */
    private var fitnessOptions: FitnessOptions? = null
    private lateinit var db: AppDatabase

    private lateinit var meditationStateModel: MeditationStateModel
    private lateinit var intentData: Bundle

    /**
     * Read from prefs with a non-null assertion, so opening this screen without a stored customer
     * id throws; it is sent with every profile request.
     */
    private var customerId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context1 = this
        // Runs before setContentView so the layout is inflated with the capped font scale.
        adjustFontScale(resources.configuration)
        setContentView(R.layout.activity_profile)
        customerId = MyApplication.prefs!!.customerId!!
        authToken = MyApplication.prefs!!.authToken
        db = AppDatabase.getDatabase(context1)
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail().build()
        mGoogleApiClient = GoogleApiClient.Builder(context1).addApi(Auth.GOOGLE_SIGN_IN_API, gso).build()
        mGoogleApiClient.connect()

        // The extras bundle is required; an intent with no extras throws here, while a bundle
        // without "meditationStateModel" just leaves the stats as laid out.
        intentData = intent.extras!!
        if(intentData.containsKey("meditationStateModel")){
            meditationStateModel = intentData.get("meditationStateModel") as MeditationStateModel
            // toString() on a null stat gives the text "null", so a missing value shows as 0; for
            // example a longestStreak of 12 shows "12", while null shows "0".
            if( meditationStateModel.longestStreak.toString() == "null"){
                tvLogestStreakCount.text = "0"
            }else{
                tvLogestStreakCount.text = meditationStateModel.longestStreak.toString()
            }
            if(meditationStateModel.minuteMeditated.toString() == "null"){
                tvMinutesCount.text = "0"
            }else{
                tvMinutesCount.text = meditationStateModel.minuteMeditated.toString()
            }

            if(meditationStateModel.totalSessions.toString() == "null"){
                tvTotalSessionsCount.text = "0"
            }else{
                tvTotalSessionsCount.text = meditationStateModel.totalSessions.toString()
            }

        }

        val type = Typeface.createFromAsset(assets, "OpenSans-Bold.ttf")
        val type2 = Typeface.createFromAsset(assets, "OpenSans-Regular.ttf")
        tvHeader.typeface = type
        tvHeader.setTextColor(ContextCompat.getColor(context1, R.color.color_text_color))
        tvHeader.text = resources.getText(R.string.profile)
        tvProfileName.typeface = type
        tvProfileEmail.typeface = type2
        tvMinutesMeditated.typeface = type
        tvMinutesCount.typeface = type
        ivTotalSessions.typeface = type
        tvTotalSessionsCount.typeface = type
        tvLogestStreak.typeface = type
        tvLogestStreakCount.typeface = type2
        tvProfileEmail.typeface = type2
        tvProfileAboutTheCourse.typeface = type2
        tvProfileAboutUs.typeface = type2
        tvProfileFAQ.typeface = type2
        tvProfilePrivacy.typeface = type2
        tvProfileSubscription.typeface = type2
        tvProfileTerms.typeface = type2
        swGoogleFit.setOnCheckedChangeListener(this)
        tvLogout.typeface = type2
        // Stays unclickable until getProfileDetail gets a success response, so the edit screen
        // cannot be opened without profile data.
        ivHeaderRight.isClickable = false
        ivHeaderRight.setImageResource(R.drawable.ic_edit)
        ivHeaderRight.requestLayout()
        progressBar.indeterminateDrawable.setColorFilter(ContextCompat.getColor(context1, R.color.ic_blue_gray_500), PorterDuff.Mode.SRC_IN)
        ivHeaderLeft.setImageResource(R.drawable.ic_close_dark)
        ivHeaderLeft.requestLayout()
        // Logout has its own listener instead of the shared onClick; it relies on showDialog
        // having created alertDialog at the end of onCreate.
        tvLogout.setOnClickListener {
            if (!isFinishing) {
                alertDialog!!.show()
            }
        }
        ivHeaderLeft.setOnClickListener(this)
        ivHeaderRight.setOnClickListener(this)
        tvProfileAboutTheCourse.setOnClickListener(this)
        tvProfileAboutUs.setOnClickListener(this)
        tvProfileFAQ.setOnClickListener(this)
        tvHelpSupport.setOnClickListener(this)
        tvProfilePrivacy.setOnClickListener(this)
        tvProfileSubscription.setOnClickListener(this)
        tvProfileTerms.setOnClickListener(this)
        tvDownload.setOnClickListener(this)
        tvMyAccounts.setOnClickListener(this)
        // Turns off the pull-to-refresh gesture; the spinner is still shown and hidden from code
        // by getProfileDetail.
        swipeToRefresh.isEnabled = false
        val profilePic = MyApplication.prefs!!.profilePic
        val name = MyApplication.prefs!!.name
        tvProfileName.text = name
         // Shows the cached picture and name at once, before the network fetch in onResume
         // replaces them.
         Glide.with(this).load(profilePic).placeholder(R.drawable.ic_user_profile).apply(RequestOptions.circleCropTransform()).into(ivProfilePic)

        fitnessOptions = FitnessOptions.builder().addDataType(DataType.TYPE_ACTIVITY_SEGMENT, FitnessOptions.ACCESS_WRITE).build()

        googleFit = MyApplication.prefs!!.googleFit
        swipeToRefresh.setOnRefreshListener(this)

        // The listener is already attached, so setting isChecked here runs onCheckedChanged; if
        // the saved preference is true but Fit permission is missing, the permission request
        // starts as the screen opens.
        swGoogleFit.isChecked = googleFit

        val account = GoogleSignIn.getLastSignedInAccount(context1)
        // A granted Fit permission turns the switch on even when the saved preference is false.
        if (GoogleSignIn.hasPermissions(account, fitnessOptions!!)) {
            swGoogleFit.isChecked = true
        }
        if (!this@ProfileActivity.isFinishing) {
             showDialog()
        }

    }

    /**
     * Caps system font scaling at 1.0 for this activity. For example, fontScale 1.3 on a density
     * of 2.0 becomes scaledDensity 1.0 × 2.0 = 2.0 instead of 2.6; scales of 1.0 or less are left
     * as they are.
     */
    private fun adjustFontScale( configuration:Configuration) {
        if (configuration.fontScale > 1.0) {
            // Cap the font scale at 1.0
            configuration.fontScale = 1.0f
            val metrics = resources.displayMetrics
            val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
            wm.defaultDisplay.getMetrics(metrics)
            metrics.scaledDensity = configuration.fontScale * metrics.density
            baseContext.resources.updateConfiguration(configuration, metrics)
        }

    }

    /**
     * Only builds the logout confirmation and stores it in alertDialog; it is shown later from the
     * logout listener. Yes runs signOut and No dismisses the dialog.
     */
    private fun showDialog() {
        val builder1 = AlertDialog.Builder(this)
        builder1.setTitle(getString(R.string.app_name))
        builder1.setMessage(getString(R.string.str_are_you_sure_to_logout))
        val listener = DialogInterface.OnClickListener { dialog, which ->
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> signOut()
                DialogInterface.BUTTON_NEGATIVE -> alertDialog!!.dismiss()
            }
        }
        builder1.setPositiveButton(getString(R.string.str_yes), listener)
        builder1.setNegativeButton(getString(R.string.str_no), listener)
        alertDialog = builder1.create()
    }

    /**
     * Turning on requests Fit permission only if it is missing, with the progress bar showing
     * until onActivityResult hides it; the preference is set to true only there. Turning off
     * clears the preference and, if permission is held, disables Fit for the last signed-in
     * account and signs out of Google Sign-In.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked) {
            val account = GoogleSignIn.getLastSignedInAccount(this)
            if (!GoogleSignIn.hasPermissions(account, fitnessOptions!!)) {
                GoogleSignIn.requestPermissions(this, GOOGLE_FIT_PERMISSIONS_REQUEST_CODE,
                    GoogleSignIn.getLastSignedInAccount(this), fitnessOptions!!)
                progressBarGoogleFit.visibility = View.VISIBLE

            }
        } else {
            MyApplication.prefs!!.googleFit = false
            val account = GoogleSignIn.getLastSignedInAccount(this)
            if (GoogleSignIn.hasPermissions(account, fitnessOptions!!)) {
                Fitness.getConfigClient(this, GoogleSignIn.getLastSignedInAccount(this)!!).disableFit()
                Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(object : ResultCallback<Status> {
                    override fun onResult(status: Status) {
                        Log.d("Google", status.toString())
                    }
                })

            }
        }
    }

    /**
     * Hides the Fit progress bar for every result. RESULT_OK for the Fit request saves the
     * preference as true. Any other result code, for any request, clears the preference and
     * unchecks the switch, which runs onCheckedChanged with false.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        progressBarGoogleFit.visibility = View.GONE
        // Data is optional; with no data, result is null and the toasts below are skipped.
        val result = if (data != null) Auth.GoogleSignInApi.getSignInResultFromIntent(data) else null
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == GOOGLE_FIT_PERMISSIONS_REQUEST_CODE) {
                MyApplication.prefs!!.googleFit = true
                Log.d("Google", result.toString())
                // Shows the text returned by the status's zza() in a short toast.
                if (result != null) Toast.makeText(this@ProfileActivity, result.status.zza(), Toast.LENGTH_SHORT).show()
            }
        } else {
            MyApplication.prefs!!.googleFit = false
            // Unchecking here runs onCheckedChanged(false), which also disables Fit if permission
            // is still held.
            swGoogleFit.isChecked = false
            Log.d("Google", result.toString())
            if (result != null) Toast.makeText(this@ProfileActivity, result.status.zza(), Toast.LENGTH_SHORT).show()
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        // Disconnects before super.onDestroy, so no later callback uses this client.
        mGoogleApiClient.disconnect()
        super.onDestroy()
    }

    /**
     * Each GoogleApiClient connection callback overwrites prefs.googleFit: a failure or suspension
     * stores false, a connection stores true.
     */
    override fun onConnectionFailed(p0: ConnectionResult) {
        MyApplication.prefs!!.googleFit = false
    }

    override fun onConnected(p0: Bundle?) {
        MyApplication.prefs!!.googleFit = true
    }


    override fun onConnectionSuspended(p0: Int) {
        MyApplication.prefs!!.googleFit = false
    }


    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * getProfileDetail only starts the request, so isRefreshing is set to false right after the
     * call, before any response arrives.
     */
    override fun onRefresh() {
        if (checkInternetConnection()) {
            getProfileDetail()
        } else {
            Toast.makeText(this, getString(R.string.str_check_internet_connection), Toast.LENGTH_SHORT).show()
        }
        swipeToRefresh.isRefreshing = false
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Opens the edit screen only after a successful fetch, passing the loaded
            // ProfileDetail as a Serializable extra.
            MeditationR.id.ivHeaderRight -> if (profileDetail != null) {
                val intent = Intent(this@ProfileActivity, EditProfileActivity::class.java)
                intent.putExtra("profileDetail", profileDetail as Serializable)
                startActivity(intent)
            }
            MeditationR.id.tvLogout -> {
                if (!this@ProfileActivity.isFinishing) {
                    alertDialog!!.show()
                }
            }
            // Opens the help page in whatever app handles ACTION_VIEW for the URL.
            MeditationR.id.tvHelpSupport ->{
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("https://www.meditation-studio.example/chatbot")
                startActivity(intent)
            }
            MeditationR.id.ivHeaderLeft ->  finish()
            // The course, about, FAQ and terms pages all go to WebViewOpalActivity, which gets a
            // "header" title string and a "url" extra.
            MeditationR.id.tvProfileAboutTheCourse ->{
                val intent = Intent(this@ProfileActivity, WebViewOpalActivity::class.java)
                intent.putExtra("header", getString(R.string.str_about_the_course))
                intent.putExtra("url", "https://www.meditation-studio.example/information-app")
                startActivity(intent)
            }
            MeditationR.id.tvProfileAboutUs ->{
                val intent = Intent(this@ProfileActivity, WebViewOpalActivity::class.java)
                intent.putExtra("header", getString(R.string.str_about_us))
                intent.putExtra("url", "https://www.meditation-studio.example/about-us")
                startActivity(intent)
            }
            MeditationR.id.tvProfileFAQ ->{
                val intent = Intent(this@ProfileActivity, WebViewOpalActivity::class.java)
                intent.putExtra("header", getString(R.string.str_faq))
                intent.putExtra("url", "https://www.meditation-studio.example/app-help")
                startActivity(intent)
            }
            MeditationR.id.tvProfilePrivacy ->{
                startActivity(Intent(this@ProfileActivity, PrivacyPolicyActivity::class.java))
            }
            MeditationR.id.tvDownload ->{
                startActivity(Intent(this@ProfileActivity, DownloadActivity::class.java))

            }
            MeditationR.id.tvMyAccounts ->
                startActivity(Intent(this@ProfileActivity, AccountPrefrenceActivity::class.java))

            // Either the subscription or the comp-subscription flag counts as subscribed and opens
            // the subscribed screen; otherwise the purchase screen opens.
            MeditationR.id.tvProfileSubscription-> {
                if(MyApplication.prefs!!.subPurchase || MyApplication.prefs!!.compSubPurchase){
                    startActivity(Intent(this@ProfileActivity, SubScribedActivity::class.java))

                }else{
                    startActivity(Intent(this@ProfileActivity, SubScriptionActivity::class.java))
                }
            }
            MeditationR.id.tvProfileTerms ->{
                val intent = Intent(this@ProfileActivity, WebViewOpalActivity::class.java)
                intent.putExtra("header", getString(R.string.str_terms))
                intent.putExtra("url", "https://www.meditation-studio.example/terms")
                startActivity(intent)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Posting to the refresh view delays the fetch until the view is attached. It runs on
        // every resume, including a return from the edit screen, so edits made there show up.
        swipeToRefresh.post {
            if (checkInternetConnection()) {
                getProfileDetail()
            } else {
                Toast.makeText(this@ProfileActivity, getString(R.string.str_check_internet_connection), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Uses the deprecated activeNetworkInfo; false when there is no active network or it is not
     * connected. It reports connectivity, not whether the server can be reached.
     */
    private fun checkInternetConnection(): Boolean {
        val cm = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetworkInfo
        val isConnected: Boolean = activeNetwork != null && activeNetwork.isConnected
        // Check for network connections
        return isConnected
    }

    /**
     * The Gmail logout path; socialSignOut runs only once the Google sign-out result arrives.
     */
    private fun googleSignOut() {
        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(object : ResultCallback<Status> {
            override fun onResult(status: Status) {
                socialSignOut()
            }
        })
    }

    /**
     * Sends the auth token, the is_domain flag and the customer id. The auth token is asserted
     * non-null when the request is built.
     */
    private fun getProfileDetail() {
        swipeToRefresh.isRefreshing = true
        val callService = MyApplication.prefs!!.is_domain
        val jAnalyticsAPI = ApiUtils.getAPIService()
        // Retrofit runs these callbacks on the main thread, so they update views directly.
        jAnalyticsAPI.getProfileDetail(authToken!!, callService, customerId).enqueue(object : Callback<Profile> {
            override fun onFailure(call: Call<Profile>, t: Throwable) {
                if (swipeToRefresh != null) {
                    swipeToRefresh.isRefreshing = false
                }
                Toast.makeText(this@ProfileActivity, getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(call: Call<Profile>, response: Response<Profile>) {
                // The refresh view is null-checked because the callback can arrive after the
                // activity's views are gone. Only HTTP 200 responses are parsed; other codes clear
                // the spinner and show an error.
                if (response.code() == 200 && swipeToRefresh != null) {
                    swipeToRefresh.isRefreshing = false
                    val profile = response.body()!!
                    // Success matching is case-sensitive against str_success, while
                    // str_invalid_token below is matched ignoring case; an invalid token logs the
                    // user out.
                    if (profile.status.equals(this@ProfileActivity.getString(R.string.str_success), ignoreCase = false)) {
                        ivHeaderRight.isClickable = true
                        profileDetail = profile.data!!
                        // Missing first or last names become the text "null" when joined, for
                        // example "null Smith"; such names are not shown or cached, so the earlier
                        // name stays.
                        val name = profileDetail!!.firstName + " " + profileDetail!!.lastName
                        val firstName: CharSequence = name
                        if (!firstName.contains("null")) {
                            tvProfileName.text = firstName
                            MyApplication.prefs!!.name = name
                        }
                        // The picture URL is cached only when present, so a null picture keeps the
                        // earlier cached one.
                        if (profileDetail!!.profilePic != null) {
                            val profilePic = profileDetail!!.profilePic!!
                            MyApplication.prefs!!.profilePic = profilePic
                        }
                        tvProfileEmail.text = profileDetail!!.customerEmail
                        if (profileDetail!!.profilePic != null) {
                            // Glide is given the application context so the load is tied to the
                            // app rather than this activity.
                            Glide
                                .with(this@ProfileActivity.applicationContext)
                                .load(profileDetail!!.profilePic)
                                .placeholder(R.drawable.ic_user_profile)
                                .apply(RequestOptions.circleCropTransform())
                                .into(ivProfilePic)
                        }
                    }else if (profile.status.equals(this@ProfileActivity.getString(R.string.str_invalid_token), ignoreCase = true)) {
                        signOut()
                    } else {
                        Toast.makeText(this@ProfileActivity, getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT).show()
                    }
                } else if (swipeToRefresh != null) {
                    swipeToRefresh.isRefreshing = false
                    Toast.makeText(this@ProfileActivity, getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * Resets the MyApplication API flags to true and clears the cached account, subscription,
     * consent and journal values in both preference stores. The email is copied to
     * prevEmailAddress first, so it is kept after logout. The branch on loginType picks the
     * provider sign-out, and every path ends in socialSignOut.
     */
    private fun signOut() {
        MyApplication.isStoryAPI = true
        MyApplication.isSoundAPI = true
        MyApplication.isCourseAPI = true
        MyApplication.isLessonAPI = true
        MyApplication.isMeditationAPI = true
        MyApplication.isHomeAPI = true

        MyApplication.prefs!!.profilePic = ""
        MyApplication.prefs!!.name = ""
        MyApplication.prefs!!.customerId = ""
        MyApplication.prefs!!.compSubPurchase = false
        MyApplication.prefs!!.subPurchase = false
        MyApplication.prefs!!.is_domain = false
        MyApplication.prefs!!.prevDate = ""
        MyApplication.prefs!!.is_push_notification = false
        MyApplication.prefs!!.is_personalised_ads = false
        MyApplication.prefs!!.is_email_offers = false
        MyApplication.prefs!!.is_email_education = false

        val pref = Prefs(this@ProfileActivity)
        pref.sessionid = ""
        pref.isfirst = ""
        pref.jouneraltoday = ""
        pref.jouneral_7_day = ""
        pref.previousdateJouneral = ""
        pref.jonuraltodatdatasaved = ""
        pref.searchList = ""

        MyApplication.prefs!!.prevEmailAddress = MyApplication.prefs!!.emailAddress

        // Facebook logout is synchronous, so socialSignOut follows at once; Gmail waits for its
        // callback in googleSignOut.
        if (MyApplication.prefs!!.loginType.equals("Facebook", ignoreCase = true)) {
            LoginManager.getInstance().logOut()
                socialSignOut()
        } else if (MyApplication.prefs!!.loginType.equals("Gmail", ignoreCase = true)) {
            googleSignOut()
        } else {
            socialSignOut()
        }
    }

    /**
     * Unsubscribes from both push topics, starts one more Google sign-out whose callback clears
     * prefs.googleFit, then opens RegistrationActivity. Exceptions from the sign-out call are
     * caught and printed, so navigation still happens.
     */
    private fun socialSignOut() {
        FirebaseMessaging.getInstance().unsubscribeFromTopic("APP")
        FirebaseMessaging.getInstance().unsubscribeFromTopic("ALL")
        try {
            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(object : ResultCallback<Status> {
                override fun onResult(status: Status) {
                    MyApplication.prefs!!.googleFit = false
                    Log.d("Google", status.toString())
                }
            })
        }catch (e: Exception){
            e.printStackTrace()
        }
        val intent = Intent(this@ProfileActivity, RegistrationActivity::class.java)
        // NEW_TASK with CLEAR_TASK removes every existing activity in the task, so Back cannot
        // return to signed-in screens; finish() also closes this one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        finish()
    }

}
