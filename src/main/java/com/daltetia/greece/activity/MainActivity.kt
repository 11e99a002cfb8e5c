/*
 * Runs the app's main screen: a bottom navigation bar swaps tab fragments into
 * R.id.fragment_container, and a first-run consent dialog sets four preference flags through its
 * switches and buttons. Those flags go to the app's own API through ApiUtils and to a mailing-list
 * service through Retrofit clients built inside each call. onCreate works in a fixed order: font
 * scale before inflating, stored token and customer id before the first API call, then FCM
 * registration, the notification permission check, the dialog and its listeners, and last the tab
 * chosen from notification extras. Shared state lives mostly in MyApplication.prefs, and
 * selectedCount links the four switches to the label of tvActiveAll, which in turn decides which
 * consent payload is sent. Network calls run asynchronously, and most of their callbacks only hide
 * the progress bar.
 */
package com.daltetia.greece.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Typeface
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.daltetia.greece.MyApplication
import com.daltetia.greece.Prefs
import com.daltetia.greece.R
import com.daltetia.greece.fragments.BadTimeStoriesFragment
import com.daltetia.greece.fragments.ChapterListFragment
import com.daltetia.greece.fragments.CoursesFragment
import com.daltetia.greece.fragments.HomeFragment
import com.daltetia.greece.fragments.MeditationMainFragmentNew
import com.daltetia.greece.fragments.RelaxingSoundFragment
import com.daltetia.greece.interfaces.ApiUtils
import com.daltetia.greece.interfaces.MindFulNessAPI
import com.daltetia.greece.model.ChapterModel
import com.daltetia.greece.model.CourseModel
import com.daltetia.greece.model.JournalTodayData
import com.daltetia.greece.model.StatusModel
import com.daltetia.greece.utils.AppDatabase

import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Implements both fragment listener interfaces so HomeFragment and CoursesFragment can ask this
 * activity to switch tabs or push a ChapterListFragment onto the back stack.
 */
class MainActivity : AppCompatActivity(), HomeFragment.OnHomeFragmentInteractionListener, CoursesFragment.OnCoursesFragmentInteractionListener {
    /**
     * Holds the pos argument of the most recent changeFragment call; the tab listener passes one
     * of 1 to 5, one number per tab, and this class only writes the value.
     */
    var prevFragmentPos = 0
    /**
     * Copied from prefs in onCreate before any API call; getTodayDada unwraps it with !!, which
     * holds because onResume always runs after onCreate.
     */
    private var authToken: String? = ""
    /**
     * Running count of consent switches turned on minus those turned off. The switch listeners use
     * it to choose the tvActiveAll label, and the accept-all branch sets it to 4 before checking
     * every switch.
     */
    var selectedCount: Int = 0
    /**
     * Built and connected in onCreate and disconnected in onDestroy, so the two calls stay paired
     * over the activity's life.
     */
    lateinit var mGoogleApiClient: GoogleApiClient
    var loginType = ""
    /**
     * Room-style database handle obtained in onCreate from AppDatabase.getDatabase; it is set here
     * and not read again in this class.
     */
    lateinit var db: AppDatabase
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Set from prefs in onCreate with !!, so a missing stored customer id stops onCreate there;
     * callLastUsed reads it, which is why that call comes after the assignment.
     */
    private lateinit var customerId:String

    /**
     * MD5 hex of the stored e-mail address, computed once; callUserInfo sends it as the member key
     * when it looks the user up on the mailing-list service.
     */
    var email:String?

    init {
        // Runs while the activity object is constructed, before onCreate, so MyApplication.prefs
        // must already be non-null; a later change to the stored address does not update this
        // field.
        email = MD5_Hash(MyApplication.prefs!!.emailAddress.toString())
    }

    /**
     * Tab selection handler. Each known item clears the stored session id so no
     * notification-chosen audio lingers, then replaces the container with a fresh fragment
     * instance.
     */
    private val mOnNavigationItemSelectedListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        val songIds = MyApplication.prefs!!.downloadId
        val prefs = Prefs(this)
        // Returning true lets BottomNavigationView mark the tapped item as selected; an id matched
        // by no branch falls through to false and the highlight stays where it was.
        when (item.itemId) {
            R.id.navigation_home -> {
                prefs.sessionid = ""
                changeFragment(HomeFragment(), 1)
                return@OnNavigationItemSelectedListener true
            }
            R.id.navigation_cources -> {
                prefs.sessionid = ""
                changeFragment(CoursesFragment(), 5)
                return@OnNavigationItemSelectedListener true
            }
            R.id.navigation_medidate -> {
                prefs.sessionid = ""
                changeFragment(MeditationMainFragmentNew(), 2)
                return@OnNavigationItemSelectedListener true
            }
            R.id.navigation_sounds -> {
                prefs.sessionid = ""
                changeFragment(RelaxingSoundFragment(), 3)
                return@OnNavigationItemSelectedListener true
            }
            R.id.navigation_sleep -> {
                prefs.sessionid = ""
                changeFragment(BadTimeStoriesFragment(), 4)
                return@OnNavigationItemSelectedListener true
            }

        }
        // Reached only for menu ids not listed above; no fragment change happens in that case.
        false
    }

    /**
     * Sets up the screen in a fixed order. Later steps read fields and views that earlier steps
     * prepare, so moving a step can leave a lateinit unset or a view not yet inflated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val configuration = resources.configuration
        // Must run before setContentView so the layout is inflated with the capped font scale;
        // calling it after would leave the current views at the system size.
        adjustFontScale(configuration)
        setContentView(R.layout.activity_main)

        authToken = MyApplication.prefs!!.authToken
        // The !! means onCreate throws here if no customer id is stored; callLastUsed on the next
        // line reads customerId, so these two lines must keep this order.
        customerId = MyApplication.prefs!!.customerId!!
        callLastUsed()

        // Saves the lowercase device brand into prefs for other screens to read.
        checkdevicedetails()

        val context:Context = this
        val prefs = Prefs(context)
        db = AppDatabase.getDatabase(context)

        // Firebase is initialized explicitly before FirebaseMessaging and FirebaseAnalytics are
        // used below.
        FirebaseApp.initializeApp(context)
        try {
            // Asks FCM for the current registration token asynchronously; on success the token is
            // saved under the key "d_token" and sent to the app server through updateFCMtoServer.
            FirebaseMessaging.getInstance().token.addOnCompleteListener(object : OnCompleteListener<String> {
                override fun onComplete(task: Task<String>) {
                    // A failed token request is dropped silently; nothing is retried here, so the
                    // server keeps whatever token it had before.
                    if (!task.isSuccessful) {
                        return
                    }
                    val token = task.result.toString()
                    MyApplication.prefs!!.save("d_token", token)
                    Log.d("Token", token.toString())
                    val token1 = task.result.toString()
                    updateFCMtoServer(token1)
                }
            })
        }catch (e:Exception){
            // Exceptions thrown while registering the listener are only printed, so a missing
            // Firebase setup does not stop the rest of onCreate.
            e.printStackTrace()
        }

        // On Android 13 and later this asks for the runtime notification permission; on older
        // versions the method does nothing.
        checkNotificationPermission()

        // The consent dialog appears only while is_dilog_first is false and is_domain is false.
        // callUpdatePermisionStatus sets is_dilog_first to true, which stops the dialog from being
        // scheduled on later launches.
        if (!prefs.is_dilog_first && !MyApplication.prefs!!.is_domain){
            // The 1.5 second delay lets the screen settle before the sound, the ball shake and the
            // fade-in play together.
            Handler(Looper.getMainLooper()).postDelayed({
                playSounds(R.raw.noti_on_popup)
                val animation = AnimationUtils.loadAnimation(this, R.anim.vibret_aminamtion)
                findViewById<ImageView>(R.id.ivBall).startAnimation(animation)
                val fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in_main)
                findViewById<RelativeLayout>(R.id.layDilogFirst).startAnimation(fadeInAnimation)
                findViewById<RelativeLayout>(R.id.layDilogFirst).visibility = View.VISIBLE
            },1500)
        }
        // Consumes clicks so they do not reach the views behind the dialog
        findViewById<RelativeLayout>(R.id.layDilogFirst).setOnClickListener {

        }
        // Close button: declines everything. It sends an all-false consent payload, hides the
        // dialog after its fade-out, then checks the mailing-list service for the user.
        findViewById<ImageView>(R.id.ivDClose).setOnClickListener {
            findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
            // Records on the app server that the dialog was answered; on a 200 reply with a body
            // this sets is_dilog_first so the dialog is not shown again.
            callUpdatePermisionStatus()
            // The 800 ms delay lets the fade-out animation started below play before the layout is
            // set to GONE.
            Handler(Looper.getMainLooper()).postDelayed({
                findViewById<RelativeLayout>(R.id.layDilogFirst).visibility = View.GONE
                findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
            },800)
            val fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out_main)
            findViewById<RelativeLayout>(R.id.layDilogFirst).startAnimation(fadeOutAnimation)


            // The payload is built as an org.json JSONObject and then re-parsed with Gson, because
            // the API methods take a Gson JsonObject; gsonObject itself is not used.
            val gsonObject:JsonObject = JsonObject()
            var jsonData = JSONObject()

            jsonData.put("notification", false)
            jsonData.put("dataNotifications", false)
            jsonData.put("personalisedAds", false)
            jsonData.put("emailOffers", false)
            jsonData.put("emailEducational", false)
            jsonData.put("advertisingRemarketing", false)
            jsonData.put("newsletter", false)

            val jsonParser = JsonParser()
            val gson = jsonParser.parse(jsonData.toString()) as JsonObject
            Log.e("MY gson.JSON:  ", "AS PARAMETER  $gson")

            // On a successful reply this unsubscribes the FCM topics, turns off Facebook and
            // Firebase analytics collection, and clears all four consent flags in prefs.
            callUpdateMydataDeactivate(gson)


            // callUserInfo runs 500 ms later; if the user exists on the mailing-list service it
            // sends an unsubscribed status for the stored address.
            Handler(Looper.getMainLooper()).postDelayed({
                callUserInfo()
            },500)

        }
        // Accept button. The text currently shown on tvActiveAll decides the branch: "Αποδοχή
        // Επιλογών" sends only the switches the user chose, and any other text turns every switch
        // on and sends all-true.
        findViewById<TextView>(R.id.tvActiveAll).setOnClickListener {


            callUpdatePermisionStatus()
            // The label compared here is the one the switch listeners below write, so changing
            // either string means changing both places.
            if (findViewById<TextView>(R.id.tvActiveAll).text.equals("Αποδοχή Επιλογών")){
                val gsonObject:JsonObject = JsonObject()
                var jsonData = JSONObject()
                // The flags come from the local Prefs instance, while the switch listeners write
                // them through MyApplication.prefs.
                jsonData.put("notification", prefs.is_push_notification)
                jsonData.put("dataNotifications", prefs.is_push_notification)
                jsonData.put("personalisedAds", prefs.is_personalised_ads)
                jsonData.put("advertisingRemarketing", prefs.is_personalised_ads)
                jsonData.put("emailOffers", prefs.is_email_offers)
                jsonData.put("emailEducational", prefs.is_email_education)

                // newsletter is true when at least one of the two e-mail flags is on. For example,
                // offers on and education off gives true.
                if (!MyApplication.prefs!!.is_email_offers && !MyApplication.prefs!!.is_email_education){
                    jsonData.put("newsletter", false)
                }else{
                    jsonData.put("newsletter", true)
                }
                var jsonParser = JsonParser()
                var gson = jsonParser.parse(jsonData.toString()) as JsonObject
                Log.e("MY gson.JSON:  ", "AS PARAMETER  $gson")

                callUpdateMydata(gson)


                ////////////////////////////////////////Js Onjext For add User/////////////////////////////////////////
                val gsonObject2:JsonObject = JsonObject()
                var jsonData2 = JSONObject()
                var mArray = JSONArray()
                // The tag list holds "Educational Email" and "Email Offer" for each e-mail flag
                // that is on, plus "App" when either is on. With both off the list is empty and
                // the status becomes "unsubscribed".
                if(MyApplication.prefs!!.is_email_education){
                    mArray.put("Educational Email")
                }
                if (MyApplication.prefs!!.is_email_offers){
                    mArray.put("Email Offer")
                }
                if (MyApplication.prefs!!.is_email_education || MyApplication.prefs!!.is_email_offers){
                    mArray.put("App")
                }

                jsonData2.put("email_address", MyApplication.prefs!!.emailAddress.toString())
                jsonData2.put("tags", mArray)
                if (!MyApplication.prefs!!.is_email_education && !MyApplication.prefs!!.is_email_offers){
                    jsonData2.put("status", "unsubscribed")
                }else{
                    jsonData2.put("status", "subscribed")
                }
                jsonData2.put("vip", false)
                jsonData2.put("is_syncing", false)
                var jsonParser2 = JsonParser()
                var gson2 = jsonParser2.parse(jsonData2.toString()) as JsonObject
                callAddUser(gson2)
                // Same 800 ms hide-after-fade pattern as the close button, so the layout
                // disappears once the animation ends.
                Handler(Looper.getMainLooper()).postDelayed({
                    findViewById<RelativeLayout>(R.id.layDilogFirst).visibility = View.GONE
                },800)
                val fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out_main)
                findViewById<RelativeLayout>(R.id.layDilogFirst).startAnimation(fadeOutAnimation)


                // The subscribe and tag calls wait 500 ms, after callAddUser has been enqueued;
                // both use the same stored address.
                Handler(Looper.getMainLooper()).postDelayed({
                    val gsonObjecteesd:JsonObject = JsonObject()
                    var jsonData1esd = JSONObject()

                    var EmailArray = JSONObject()
                    var mArray = JSONArray()
                    EmailArray.put("email_address", MyApplication.prefs!!.emailAddress.toString())
                    if (!MyApplication.prefs!!.is_email_education && !MyApplication.prefs!!.is_email_offers){
                        EmailArray.put("status","unsubscribed")
                    }else{
                        EmailArray.put("status","subscribed")
                    }
                    mArray.put(EmailArray)
                    // Sends a batch with a single member; update_existing true asks the service to
                    // update that member's status if the address is already listed.
                    jsonData1esd.put("members", mArray)
                    jsonData1esd.put("update_existing", true)
                    var jsonParseresd = JsonParser()
                    var gsoaresdn = jsonParseresd.parse(jsonData1esd.toString()) as JsonObject
                    Log.e("MY gson.JSON:  ", "AS PARAMETER  $gsoaresdn")
                    callSubscibeUnsubsribeEmail(gsoaresdn)

                    //For Add remove Tags
                    val gsonObjectesd:JsonObject = JsonObject()
                    var jsonDataesd = JSONObject()

                    var EducationalsEmailesd = JSONObject()
                    var OffersEmailesd = JSONObject()
                    var NotificationEmailesd = JSONObject()

                    var mArrayesd = JSONArray()

                    // Each enabled category is sent as a tag marked "active". Categories that are
                    // off are left out of the array rather than sent with another status.
                    if(MyApplication.prefs!!.is_email_education){
                        EducationalsEmailesd.put("name", "Educational Email")
                        EducationalsEmailesd.put("status", "active")
                        mArrayesd.put(EducationalsEmailesd)
                    }

                    if (MyApplication.prefs!!.is_email_offers){
                        OffersEmailesd.put("name", "Email Offer")
                        OffersEmailesd.put("status", "active")
                        mArrayesd.put(OffersEmailesd)
                    }

                    if (MyApplication.prefs!!.is_email_education || MyApplication.prefs!!.is_email_offers){
                        NotificationEmailesd.put("name", "App")
                        NotificationEmailesd.put("status", "active")
                        mArrayesd.put(NotificationEmailesd)
                    }
                    jsonDataesd.put("tags", mArrayesd)
                    jsonDataesd.put("is_syncing", false)
                    var jsonParseresda = JsonParser()
                    var gsonresda = jsonParseresda.parse(jsonDataesd.toString()) as JsonObject
                   callAddRemoveTags(gsonresda)
                },500)

            }else{
                // Accept-all path: the count is set to 4 before the switches are checked so the
                // label logic sees every option as selected.
                selectedCount = 4
                // Setting isChecked fires each switch's listener when its state changes, so those
                // listeners also add to selectedCount, write prefs and change topics and
                // analytics. Starting from all four off, the count goes from 4 to 8 and the label
                // still reads "Αποδοχή".
                findViewById<Switch>(R.id.swNotifications).isChecked = true
                findViewById<Switch>(R.id.swPersonalised).isChecked = true
                findViewById<Switch>(R.id.swEmailOffersInfo).isChecked = true
                findViewById<Switch>(R.id.swEducational).isChecked = true

                // The 1 second delay lets the switch listeners above finish their pref writes
                // before the all-true payload is sent.
                Handler(Looper.getMainLooper()).postDelayed({
                    val gsonObject:JsonObject = JsonObject()
                    var jsonData = JSONObject()

                    jsonData.put("notification", true)
                    jsonData.put("advertisingRemarketing", true)
                    jsonData.put("personalisedAds", true)
                    jsonData.put("dataNotifications", true)
                    jsonData.put("emailOffers", true)
                    jsonData.put("emailEducational", true)
                    jsonData.put("newsletter", true)
                    var jsonParser = JsonParser()
                    var gson = jsonParser.parse(jsonData.toString()) as JsonObject
                    Log.e("MY gson.JSON:  ", "AS PARAMETER  $gson")

                    // On a successful reply this subscribes the FCM topics, turns analytics on and
                    // sets all four consent flags in prefs.
                    callUpdateMydataActivate(gson)


                    ////////////////////////////////////////Js Onjext For add User/////////////////////////////////////////
                    val gsonObject2:JsonObject = JsonObject()
                    var jsonData2 = JSONObject()
                    var mArray = JSONArray()
                    mArray.put("Educational Email")
                    mArray.put("Email Offer")
                    mArray.put("App")

                    jsonData2.put("email_address", MyApplication.prefs!!.emailAddress.toString())
                    jsonData2.put("tags", mArray)
                    jsonData2.put("status", "subscribed")
                    jsonData2.put("vip", false)
                    jsonData2.put("is_syncing", false)
                    var jsonParser2 = JsonParser()
                    var gson2 = jsonParser2.parse(jsonData2.toString()) as JsonObject
                    // Registers the address with all three tags and status "subscribed", whatever
                    // the switches showed before.
                    callAddUser(gson2)
                    Handler(Looper.getMainLooper()).postDelayed({
                        findViewById<RelativeLayout>(R.id.layDilogFirst).visibility = View.GONE
                    },800)
                    val fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out_main)
                    findViewById<RelativeLayout>(R.id.layDilogFirst).startAnimation(fadeOutAnimation)

                    // Nested 500 ms delay: the batch subscribe and tag update follow the add-user
                    // request, as in the other branch.
                    Handler(Looper.getMainLooper()).postDelayed({
                        val gsonObjecteesd:JsonObject = JsonObject()
                        var jsonData1esd = JSONObject()

                        var EmailArray = JSONObject()
                        var mArray = JSONArray()
                        EmailArray.put("email_address", MyApplication.prefs!!.emailAddress.toString())
                        EmailArray.put("status","subscribed")
                        mArray.put(EmailArray)
                        jsonData1esd.put("members", mArray)
                        jsonData1esd.put("update_existing", true)
                        var jsonParseresd = JsonParser()
                        var gsoaresdn = jsonParseresd.parse(jsonData1esd.toString()) as JsonObject
                        Log.e("MY gson.JSON:  ", "AS PARAMETER  $gsoaresdn")
                        callSubscibeUnsubsribeEmail(gsoaresdn)

                        //For Add remove Tags
                        val gsonObjectesd:JsonObject = JsonObject()
                        var jsonDataesd = JSONObject()

                        var EducationalsEmailesd = JSONObject()
                        var OffersEmailesd = JSONObject()
                        var NotificationEmailesd = JSONObject()
                        var mArrayesd = JSONArray()
                        // All three tag objects are sent active; the variable names do not match
                        // the tag names they carry, so the tag names are what matters here.
                        EducationalsEmailesd.put("name", "Educational Email")
                        EducationalsEmailesd.put("status", "active")

                        OffersEmailesd.put("name", "App")
                        OffersEmailesd.put("status", "active")

                        NotificationEmailesd.put("name", "Email Offer")
                        NotificationEmailesd.put("status", "active")

                        mArrayesd.put(EducationalsEmailesd)
                        mArrayesd.put(OffersEmailesd)
                        mArrayesd.put(NotificationEmailesd)

                        jsonDataesd.put("tags", mArrayesd)
                        jsonDataesd.put("is_syncing", false)
                        var jsonParseresda = JsonParser()
                        var gsonresda = jsonParseresda.parse(jsonDataesd.toString()) as JsonObject
                        callAddRemoveTags(gsonresda)
                    },500)

                },1000)
            }

        }
        // The four switch listeners share one pattern: update selectedCount, relabel tvActiveAll,
        // and write the matching pref flag at once, before either button is pressed.
        findViewById<Switch>(R.id.swEducational).setOnCheckedChangeListener { buttonView, isChecked ->
            if(isChecked){
                // A count from 1 to 3, or a negative count, shows "Αποδοχή Επιλογών", and 0 or 4
                // and above shows "Αποδοχή". For example, turning on two switches from all off
                // gives 2 and the longer label, and turning on all four gives 4 and the shorter
                // one.
                selectedCount+=1
                if(selectedCount==0){
                    findViewById<TextView>(R.id.tvActiveAll).setText("Αποδοχή")
                }
                else if(selectedCount==4){
                    findViewById<TextView>(R.id.tvActiveAll).setText("Αποδοχή")
                }
                else if(selectedCount<=3){
                    findViewById<TextView>(R.id.tvActiveAll).setText("Αποδοχή Επιλογών")
                }
                else{
                    findViewById<TextView>(R.id.tvActiveAll).setText("Αποδοχή")
                }

                // The flag is written immediately, so the "Αποδοχή Επιλογών" branch of the accept
                // button later reads the value this switch left.
                MyApplication.prefs!!.is_email_education = true
            }else{
                selectedCount-=1

                if(selectedCount==0){
                    findViewById<TextView>(R.id.tvActiveAll).setText("Αποδοχή")
                }
                else if(selectedCount==4){
                    findViewById<TextView>(R.id.tvActiveAll).setText("Αποδοχή")
                }
                else if(selectedCount<=3){
                    findViewById<TextView>(R.id.tvActiveAll).setText("Αποδοχή Επιλογών")
                }
                else{
                    findViewById<TextView>(R.id.tvActiveAll).setText("Αποδοχή")
                }

                MyApplication.prefs!!.is_email_education = false
            }
        }
        // Same counting and labeling as the educational switch; it drives the e-mail offers flag.
        findViewById<Switch>(R.id.swEmailOffersInfo).setOnCheckedChangeListener { buttonView, isChecked ->
            if(isChecked){
                selectedCount+=1
                if(selectedCount==0){
                    findViewById<TextView>(R.id.tvActiveAll).setText("Αποδοχή")
                }
                else if(selectedCount==4){
                    findViewById<TextView>(R.id.tvActiveAll).setText("Αποδοχή")
                }
                else if(selectedCount<=3){
                    findViewById<TextView>(R.id.tvActiveAll).setText("Αποδοχή Επιλογών")
                }
                else{
                    findViewById<TextView>(R.id.tvActiveAll).setText("Αποδοχή")
                }
                MyApplication.prefs!!.is_email_offers = true

            }else{
                selectedCount-=1
                if(selectedCount==0){
                    findViewById<TextView>(R.id.tvActiveAll).setText("Αποδοχή")
                }
                else if(selectedCount==4){
                    findViewById<TextView>(R.id.tvActiveAll).setText("Αποδοχή")
                }
                else if(selectedCount<=3){
                    findViewById<TextView>(R.id.tvActiveAll).setText("Αποδοχή Επιλογών")
                }
                else{
                    findViewById<TextView>(R.id.tvActiveAll).setText("Αποδοχή")
                }
                MyApplication.prefs!!.is_email_offers = false
            }
        }
        // Same counting and labeling; it also changes the FCM topic subscriptions at toggle time,
        // not when the dialog is accepted.
        findViewById<Switch>(R.id.swNotifications).setOnCheckedChangeListener { buttonView, isChecked ->
            if(isChecked){
                selectedCount+=1

                if(selectedCount==0){
                    findViewById<TextView>(R.id.tvActiveAll).setText("Αποδοχή")
                }
                else if(selectedCount==4){
                    findViewById<TextView>(R.id.tvActiveAll).setText("Αποδοχή")
                }
                else if(selectedCount<=3){
                    findViewById<TextView>(R.id.tvActiveAll).setText("Αποδοχή Επιλογών")
                }
                else{
                    findViewById<TextView>(R.id.tvActiveAll).setText("Αποδοχή")
                }

                // Subscribing to both "APP" and "ALL" is what delivers topic pushes; the unchecked
                // branch leaves the same two topics.
                FirebaseMessaging.getInstance().subscribeToTopic("APP")
                FirebaseMessaging.getInstance().subscribeToTopic("ALL")
                MyApplication.prefs!!.is_push_notification = true


            }else{
                selectedCount-=1
                if(selectedCount==0){
                    findViewById<TextView>(R.id.tvActiveAll).setText("Αποδοχή")
                }
                else if(selectedCount==4){
                    findViewById<TextView>(R.id.tvActiveAll).setText("Αποδοχή")
                }
                else if(selectedCount<=3){
                    findViewById<TextView>(R.id.tvActiveAll).setText("Αποδοχή Επιλογών")
                }
                else{
                    findViewById<TextView>(R.id.tvActiveAll).setText("Αποδοχή")
                }

                FirebaseMessaging.getInstance().unsubscribeFromTopic("APP")
                FirebaseMessaging.getInstance().unsubscribeFromTopic("ALL")
                MyApplication.prefs!!.is_push_notification = false
            }
        }
        // Same counting and labeling; this switch controls ad-related collection in both the
        // Facebook SDK and Firebase Analytics.
        findViewById<Switch>(R.id.swPersonalised).setOnCheckedChangeListener { buttonView, isChecked ->
            if(isChecked){
                selectedCount+=1

                if(selectedCount==0){
                    findViewById<TextView>(R.id.tvActiveAll).setText("Αποδοχή")
                }
                else if(selectedCount==4){
                    findViewById<TextView>(R.id.tvActiveAll).setText("Αποδοχή")
                }
                else if(selectedCount<=3){
                    findViewById<TextView>(R.id.tvActiveAll).setText("Αποδοχή Επιλογών")
                }
                else{
                    findViewById<TextView>(R.id.tvActiveAll).setText("Αποδοχή")
                }

                // Automatic Facebook app event logging and Firebase Analytics collection follow
                // this switch together, and the pref flag records the choice.
                FacebookSdk.setAutoLogAppEventsEnabled(true);
                FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true)
                MyApplication.prefs!!.is_personalised_ads = true
            }else{
                selectedCount-=1

                if(selectedCount==0){
                    findViewById<TextView>(R.id.tvActiveAll).setText("Αποδοχή")
                }
                else if(selectedCount==4){
                    findViewById<TextView>(R.id.tvActiveAll).setText("Αποδοχή")
                }
                else if(selectedCount<=3){
                    findViewById<TextView>(R.id.tvActiveAll).setText("Αποδοχή Επιλογών")
                }
                else{
                    findViewById<TextView>(R.id.tvActiveAll).setText("Αποδοχή")
                }

                FacebookSdk.setAutoLogAppEventsEnabled(false);
                FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(false)
                MyApplication.prefs!!.is_personalised_ads = false
            }
        }

        // Opens the privacy page in the in-app web view, passing the title string and the address
        // as intent extras.
        findViewById<TextView>(R.id.tvPrivacy).setOnClickListener {
            var intent = Intent(this, WebViewOpalActivity::class.java)
            intent.putExtra("header",getString(R.string.str_privacy))
            intent.putExtra("url","https://www.calm-app.example/gdpr-policy")
            startActivity(intent)
        }

        // Logs two Facebook app events each time the activity is created.
        logSentFriendRequestEvent()


        firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        // A notification tap delivers its data as intent extras: "room" is stored as the session
        // id and "click_action" as the navigation target read further down.
        if (intent.extras != null) {
            try {
                val bundle = intent.extras
                // The !! throws if extras vanish between the null check and here; the catch below
                // only prints it, so navigation then falls back to whatever clickaction prefs
                // already held.
                val r = bundle!!["room"]
                System.out.print(r)

                Log.d("Notif id", bundle.get("room").toString())
                Log.d("Notif action", bundle.get("click_action").toString())

                // toString() on a missing key yields the text "null", which is stored as is and
                // matches none of the routes below, so the screen opens Home.
                prefs.sessionid = r.toString()
                prefs.clickaction = bundle.get("click_action").toString()


                Log.d("Not", bundle.toString())
            }catch (e:Exception){
                e.printStackTrace()
            }
        }

        var tfBdHeading = Typeface.createFromAsset(assets,"OpenSans-Bold.ttf")
        var tfBdPrice = Typeface.createFromAsset(assets,"OpenSans-Regular.ttf")
        // toString() stores the text "null" when prefs hold no login type.
        loginType = MyApplication.prefs!!.loginType.toString()

        // Google Sign-In client that requests the e-mail scope; it is connected here and
        // disconnected in onDestroy.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .build()

        mGoogleApiClient = GoogleApiClient.Builder(context)
            .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
            .build()
        mGoogleApiClient.connect()

        // Child 0 of BottomNavigationView is its menu view; each child of that is one item view.
        val navigation = findViewById<View>(R.id.navigation) as BottomNavigationView
        val menuView = navigation.getChildAt(0) as BottomNavigationMenuView
        val count = menuView.childCount
        for (i in 0 until count) {
            val iconView = menuView.getChildAt(i)
            val itemView = iconView as BottomNavigationItemView
            // Looks up the material library's internal largeLabel view in each item and sets the
            // regular OpenSans face with no padding. Despite the variable name, only the large
            // label is styled.
            val smallLabel = itemView.findViewById<View>(R.id.largeLabel) as TextView
            smallLabel.typeface = tfBdPrice
            smallLabel.setPadding(0, 0, 0, 0)

        }

        // The listener is attached before the routing below, but that routing marks items with
        // isChecked, so the listener is not triggered here.
        findViewById<BottomNavigationView>(R.id.navigation).setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)

        // clickaction comes from prefs, which the notification-extras block above may have just
        // set. Marking a menu item checked only moves the highlight. Unlike setting
        // selectedItemId, it does not call the tab listener, so the fragment chosen here stays.
        // The value is cleared once the fragments chosen here have read it, so a later start of
        // this screen opens Home.
        val strNavigation = prefs.clickaction
        Handler(Looper.getMainLooper()).post { prefs.clickaction = "" }
        if(strNavigation.equals("meditate")){
            changeFragment(MeditationMainFragmentNew(), 2)
            findViewById<BottomNavigationView>(R.id.navigation).menu.getItem(1).isChecked = true
        }
        else if(strNavigation.equals("choose_meditation")){
            changeFragment(MeditationMainFragmentNew(), 2)
            findViewById<BottomNavigationView>(R.id.navigation).menu.getItem(1).isChecked = true
        }
        else if(strNavigation.equals("sleep")) {
            // The !! throws if no session id is stored. The id is split on "_" and its first part
            // picks the fragment: for example "stories_12" gives "stories" and opens
            // BadTimeStoriesFragment.
            var audioId = prefs.sessionid!!
            var arrayaudio = audioId.split("_")
            if(arrayaudio[0].equals("stories")){
                changeFragment(BadTimeStoriesFragment(), 3)
                findViewById<BottomNavigationView>(R.id.navigation).menu.getItem(2).isChecked = true
            }else{
                changeFragment(RelaxingSoundFragment(), 4)
                findViewById<BottomNavigationView>(R.id.navigation).menu.getItem(3).isChecked = true
            }
        }
        else if(strNavigation.equals("courses")) {
            changeFragment(CoursesFragment(), 5)
            findViewById<BottomNavigationView>(R.id.navigation).menu.getItem(4).isChecked = true
        }
        else if(strNavigation.equals("journal")) {
            // Home is loaded as the tab under the journal screen, so closing the journal returns
            // to Home.
            changeFragment(HomeFragment(), 1)
            findViewById<BottomNavigationView>(R.id.navigation).menu.getItem(0).isChecked = true
            startActivity(Intent(context,  JounralActivity::class.java))
        }
        else
        {
            changeFragment(HomeFragment(), 1)
            findViewById<BottomNavigationView>(R.id.navigation).menu.getItem(0).isChecked = true
        }


    }

    /**
     * Creates an AppEventsLogger for the given app id and logs an event named "event" with empty
     * parameters, then one named "sentFriendRequest".
     */
    fun logSentFriendRequestEvent() {
        val logger =
            AppEventsLogger.newLogger(this, "YOUR_FACEBOOK_APP_ID")
        val parameters = Bundle()
        logger.logEvent("event", parameters)
        logger.logEvent("sentFriendRequest")
    }

    /**
     * Called by HomeFragment. A non-zero positionId switches to the tab given by menuId, and zero
     * opens the chapter list for courseModel on top of the current tab.
     */
    override fun onHomeFragmentInteractionListener(
        courseModel: CourseModel, fragment: Fragment,
        menuId: Int,
        positionId: Int
    ) {
        if (positionId != 0)
        {
            // Setting selectedItemId, unlike menu isChecked, calls the tab listener, which clears
            // the session id and replaces the fragment.
            findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = menuId
        }
        else
        {
            // ChapterListFragment receives the course through a Serializable argument under the
            // key "courseModel", so CourseModel must stay Serializable.
            val chapterListFragment = ChapterListFragment()
            val bundle = Bundle()
            bundle.putSerializable("courseModel", courseModel)
            chapterListFragment.arguments = bundle
            addFragment(chapterListFragment, fragment)
        }
    }

    /**
     * Caps the system font scale at 1.0 so large accessibility text cannot overflow the layouts;
     * values at or below 1.0 are left unchanged.
     */
    private fun adjustFontScale(configuration: Configuration) {
        if (configuration.fontScale > 1.0) {
            configuration.fontScale = 1.0f

            val metrics = resources.displayMetrics
            val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
            wm.defaultDisplay.getMetrics(metrics)
            // scaledDensity is recomputed from the capped scale. For example, with density 2.75
            // and system scale 1.3, the scale becomes 1.0 and scaledDensity becomes 2.75 instead
            // of about 3.58.
            metrics.scaledDensity = configuration.fontScale * metrics.density
            baseContext.resources.updateConfiguration(configuration, metrics)
        }
    }

    /**
     * Sends the tag list for the stored address to the mailing-list member endpoint. The member is
     * named in the path by the MD5 of the lowercased address, and the progress bar shows until the
     * request ends either way.
     */
    private fun callAddRemoveTags(gsonObjectesd: JsonObject) {
        var RemoveEmailName = MD5_Hash(MyApplication.prefs!!.emailAddress.toString())

        findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE

        var logging = HttpLoggingInterceptor()
        // set your desired log level
        logging.level = HttpLoggingInterceptor.Level.BODY
        // Body-level logging prints whole requests and responses; redacting Authorization keeps
        // the Basic credentials out of the log.
        logging.redactHeader("Authorization")

        // Each mailing-list call builds its own OkHttp client with 5-minute connect and read
        // timeouts, so a slow service keeps the progress bar visible for up to that long.
        val httpClient = OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.MINUTES) // connect timeout
            .addInterceptor(logging)
            .readTimeout(5, TimeUnit.MINUTES) // socket timeout
            .build()

// build retrofit
        val retrofit: Retrofit = Retrofit.Builder()
            .baseUrl(getString(R.string.mailchimp_url) + "lists/YOUR_LIST_ID/members/")
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()


        // The Basic header is the Base64 of the user:key string; NO_WRAP omits line breaks, which
        // would otherwise end up inside the header value.
        var call:Call<JsonObject> = retrofit.create(MindFulNessAPI::class.java).addRemoveTags("Basic "+Base64.encodeToString("user:YOUR_MAILCHIMP_API_KEY".toByteArray(),Base64.NO_WRAP),RemoveEmailName.toString(),gsonObjectesd)
        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                // Both response branches only hide the progress bar, so the reply code has no
                // other effect.
                if (response.code() == 200) {
                    findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                }else{
                    findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
            }
        })
    }
    /**
     * Sends the FCM token, with the stored auth token and customer id, to the app server; the
     * reply is only logged.
     */
    fun updateFCMtoServer(token: String) {
        val apiService = ApiUtils.getAPIService()

        // toString() sends the text "null" as the auth token if none was stored.
        val call = apiService.updateDeviceToken(authToken.toString(), customerId, token)

        call.enqueue(object : Callback<StatusModel> {
            override fun onResponse(call: Call<StatusModel>, response: Response<StatusModel>) {
                Log.d("FCM", "Device token update: " + response.code())
            }

            override fun onFailure(call: Call<StatusModel>, t: Throwable) {
                t.printStackTrace()
            }
        })
    }
    /**
     * Adds the user to the list using the base path ending in "lists/"; the endpoint path comes
     * from MindFulNessAPI.addUser and the body from the accept button.
     */
    private fun callAddUser(gsonObjectesd: JsonObject) {
        findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE

        var logging = HttpLoggingInterceptor()
        // set your desired log level
        logging.level = HttpLoggingInterceptor.Level.BODY
        logging.redactHeader("Authorization")

        val httpClient = OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.MINUTES) // connect timeout
            .addInterceptor(logging)
            .readTimeout(5, TimeUnit.MINUTES) // socket timeout
            .build()

// build retrofit
        val retrofit: Retrofit = Retrofit.Builder()
            .baseUrl(getString(R.string.mailchimp_url) + "lists/")
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()


        // Same Basic credential header as the other mailing-list calls; every outcome below only
        // hides the progress bar.
        var call:Call<JsonObject> = retrofit.create(MindFulNessAPI::class.java).addUser("Basic "+Base64.encodeToString("user:YOUR_MAILCHIMP_API_KEY".toByteArray(),Base64.NO_WRAP),gsonObjectesd)
        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.code() == 200) {
                    findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                }else{
                    findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
            }
        })
    }

    fun MD5_Hash(s: String): String? {
        val MD5 = "MD5"
        var digest: MessageDigest? = null
        try {
            digest = MessageDigest.getInstance(MD5)
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        // lowercase() with no argument uses the invariant locale, so the result does not depend on
        // the device language.
        val bytes = s.lowercase().toByteArray()
        digest!!.update(bytes,0,bytes.size)
        // BigInteger drops leading zero digits, so padStart restores them. For example, a digest
        // whose first byte is 0x0a prints as 31 digits and is padded to 32.
        val m = BigInteger(1, digest.digest()).toString(16).padStart(32, '0')
        return m
    }

    /**
     * Stores the lowercased Build.BRAND value in prefs so other code can check the device maker.
     */
    fun checkdevicedetails() {
        var brand = Build.BRAND
        var brandlower = brand.lowercase()
        Log.d("Brand",brandlower)
        Prefs(this).brand = brandlower

    }

    /**
     * Asks the app server for the journal entry of today's local date in yyyy-MM-dd form. It runs
     * on every resume and only logs the reply code.
     */
    private fun getTodayDada() {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
        val datetime: String =  simpleDateFormat.format(Date())
        val CusId =MyApplication.prefs!!.customerId
        val apiService = ApiUtils.getAPIService()
        // Both !! unwraps throw if onCreate has not set authToken or if no customer id is stored.
        val call = apiService.getTodayData(authToken!!,CusId!!,datetime)

        call.enqueue(object : Callback<JournalTodayData> {
            override fun onResponse(call: Call<JournalTodayData>, response: Response<JournalTodayData>) {
                Log.d("TodayData", "Response: " + response.code())
            }

            override fun onFailure(call: Call<JournalTodayData>, t: Throwable) {
                t.printStackTrace()
            }
        })
    }


    /**
     * Sends the all-true consent payload. On a 200 reply with status "success" it turns on topics
     * and analytics and sets all four pref flags.
     */
    fun callUpdateMydataActivate(gsonObject: JsonObject) {
        findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
        val apiService = ApiUtils.getAPIService()
        val call = apiService.updateCustomerOptionalData(gsonObject,MyApplication.prefs!!.customerId.toString())
        call.enqueue(object : Callback<StatusModel> {
            override fun onResponse(call: Call<StatusModel>, response: Response<StatusModel>) {
                if (response.code() == 200) {
                    // body()!! throws if a 200 reply has no body.
                    val status = response.body()!!.status
                    findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                    if(status.equals("success")){

                            FirebaseMessaging.getInstance().subscribeToTopic("APP")
                            FirebaseMessaging.getInstance().subscribeToTopic("ALL")
                            FacebookSdk.setAutoLogAppEventsEnabled(true);
                            FirebaseAnalytics.getInstance(this@MainActivity).setAnalyticsCollectionEnabled(true)
                        MyApplication.prefs!!.is_email_education = true
                        MyApplication.prefs!!.is_email_offers = true
                        MyApplication.prefs!!.is_push_notification = true
                        MyApplication.prefs!!.is_personalised_ads = true
                    }
                }
            }

            override fun onFailure(call: Call<StatusModel>, t: Throwable) {
                findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
            }
        })
    }
    /**
     * Sends the consent payload chosen with the switches. The flags were already written by the
     * switch listeners, so a success reply needs no local change.
     */
    fun callUpdateMydata(gsonObject: JsonObject) {
        findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
        val apiService = ApiUtils.getAPIService()
        val call = apiService.updateCustomerOptionalData(gsonObject,MyApplication.prefs!!.customerId.toString())
        call.enqueue(object : Callback<StatusModel> {
            override fun onResponse(call: Call<StatusModel>, response: Response<StatusModel>) {
                if (response.code() == 200) {
                    val status = response.body()!!.status
                    findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                    if(status.equals("success")){

                    }
                }
            }

            override fun onFailure(call: Call<StatusModel>, t: Throwable) {
                findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
            }
        })
    }
    /**
     * Sends the all-false payload without showing the progress bar; on a 200 reply with "success"
     * it undoes everything callUpdateMydataActivate turns on.
     */
    fun callUpdateMydataDeactivate(gsonObject: JsonObject) {
        val apiService = ApiUtils.getAPIService()
        val call = apiService.updateCustomerOptionalData(gsonObject,MyApplication.prefs!!.customerId.toString())
        call.enqueue(object : Callback<StatusModel> {
            override fun onResponse(call: Call<StatusModel>, response: Response<StatusModel>) {
                if (response.code() == 200) {
                    val status = response.body()!!.status
                    findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                    if(status.equals("success")){

                        FirebaseMessaging.getInstance().unsubscribeFromTopic("APP")
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("ALL")

                        FacebookSdk.setAutoLogAppEventsEnabled(false);
                        FirebaseAnalytics.getInstance(this@MainActivity).setAnalyticsCollectionEnabled(false)
                        MyApplication.prefs!!.is_email_education = false
                        MyApplication.prefs!!.is_email_offers = false
                        MyApplication.prefs!!.is_push_notification = false
                        MyApplication.prefs!!.is_personalised_ads = false

                    }
                }
            }

            override fun onFailure(call: Call<StatusModel>, t: Throwable) {
                findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
            }
        })
    }
    /**
     * Posts a members batch to the list endpoint to set each address's subscribed or unsubscribed
     * status; both the accept branches and callUserInfo use it.
     */
    private fun callSubscibeUnsubsribeEmail(gsonObjectesd: JsonObject) {
        findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE

        var logging = HttpLoggingInterceptor()
        // set your desired log level
        logging.level = HttpLoggingInterceptor.Level.BODY
        logging.redactHeader("Authorization")

        val httpClient = OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.MINUTES) // connect timeout
            .addInterceptor(logging)
            .readTimeout(5, TimeUnit.MINUTES) // socket timeout
            .build()

// build retrofit
        val retrofit: Retrofit = Retrofit.Builder()
            .baseUrl(getString(R.string.mailchimp_url) + "lists/")
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()


        var call:Call<JsonObject> = retrofit.create(MindFulNessAPI::class.java).subscribeUnsubscribeEmail("Basic "+Base64.encodeToString("user:YOUR_MAILCHIMP_API_KEY".toByteArray(),Base64.NO_WRAP),gsonObjectesd)
        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.code() == 200) {
                    findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                }else{
                    findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
            }
        })
    }
    private fun openDialogForLeave(currentFragment: Fragment, navigationItem: Int, curFragmentPos: Int): Boolean {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(getString(R.string.str_do_you_want_to_leave_this_tab)).setCancelable(false)
            .setPositiveButton(getString(R.string.str_yes)) { dialog, id ->
                MyApplication.prefs!!.downloadId = 0
                changeFragment(currentFragment, curFragmentPos)
                findViewById<BottomNavigationView>(R.id.navigation).menu.findItem(navigationItem).isChecked = true
            }
            .setNegativeButton(getString(R.string.str_no)) { dialog, id -> dialog.cancel() }
        val alert = builder.create()
        alert.setTitle(getString(R.string.app_name))
        if (!isFinishing) {
            alert.show()
        }
        return true
    }
    /**
     * Disconnects the Google API client before the activity is torn down.
     */
    override fun onDestroy() {
        mGoogleApiClient.disconnect()
        super.onDestroy()
    }

    override fun onBackPressed() {
        super.onBackPressed()

    }

    /**
     * Replaces the container with the given fragment, first popping the top back-stack entry so a
     * chapter list pushed by addFragment does not stay under the new tab.
     */
    private fun changeFragment(mainHomeFragment: Fragment, pos: Int) {
        val fm: FragmentManager = supportFragmentManager
        val mainHomeTransaction: FragmentTransaction = fm.beginTransaction()
        prevFragmentPos = pos
        // popBackStack is queued rather than run at once; the replace committed next is queued
        // after it, so the two run in that order.
        if (fm.backStackEntryCount > 0) {
            fm.popBackStack()
        }
        mainHomeTransaction.replace(R.id.fragment_container, mainHomeFragment)
        mainHomeTransaction.commit()
    }

    /**
     * Reloads today's journal data on every return to the screen. When another screen has set
     * isfromhome to "meditation", it also resets to the Home tab and clears that flag so this
     * happens only once.
     */
    override fun onResume() {
        super.onResume()
        getTodayDada()
        if(MyApplication.prefs!!.isfromhome.equals("meditation"))
        {
            // The session id is cleared for the same reason the tab listener clears it before
            // switching.
            Prefs(this).sessionid = ""
            changeFragment(HomeFragment(), 1)
            findViewById<BottomNavigationView>(R.id.navigation).menu.getItem(0).isChecked = true
            MyApplication.prefs!!.isfromhome = ""
        }
    }

    /**
     * Called by CoursesFragment. Only non-text chapters lead here to the chapter list for
     * courseModel; for text chapters nothing happens.
     */
    override fun onCoursesFragmentInteraction(
        isTextFragment: Boolean,
        chapterModel: ChapterModel,
        courseModel: CourseModel,
        fragment: Fragment
    ) {
        val chapterListFragment = ChapterListFragment()
        val bundle = Bundle()
        if(!isTextFragment)
        {
            try {
                bundle.putSerializable("courseModel", courseModel)
                chapterListFragment.arguments = bundle
                addFragment(chapterListFragment, fragment)
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
    }

    /**
     * Replaces the container with fragment and records the change on the back stack, so Back
     * restores the previous fragment; mainHomeFragment is accepted but not used.
     */
    private fun addFragment(fragment: Fragment, mainHomeFragment: Fragment) {
        try {
            val fm = supportFragmentManager
            val fragmentTransaction = fm.beginTransaction()
            // The back-stack entry is named after the fragment's simple class name, for example
            // "ChapterListFragment".
            fragmentTransaction.addToBackStack(fragment.javaClass.simpleName)
            fragmentTransaction.replace(R.id.fragment_container, fragment)
            fragmentTransaction.commit()
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Tells the app server that this customer answered the e-mail permission dialog; the !! throws
     * if no customer id is stored.
     */
    private fun callUpdatePermisionStatus() {
        val apiService = ApiUtils.getAPIService()
        val call = apiService.emailPermission(MyApplication.prefs!!.customerId!!)
        call.enqueue(object : Callback<StatusModel> {
            override fun onResponse(call: Call<StatusModel>, response: Response<StatusModel>) {
                if (response.code() == 200) {
                    val status = response.body()!!.status

                    // Both branches set is_dilog_first to true, so any 200 reply with a body hides
                    // the dialog on later launches.
                    if(status.equals(getString(R.string.str_success))){
                        MyApplication.prefs!!.is_dilog_first = true
                    }else{
                        MyApplication.prefs!!.is_dilog_first = true
                    }
                }
            }

            // Failures are ignored, so is_dilog_first stays false and the dialog is scheduled
            // again on the next onCreate.
            override fun onFailure(call: Call<StatusModel>, t: Throwable) {

            }
        })
    }
    /**
     * Plays a raw sound resource once and frees the player when playback ends.
     */
    fun playSounds(toneName: Int) {
        try {
            // MediaPlayer.create returns null when the resource cannot be prepared; the null then
            // fails on the next line and the catch below just prints it.
            val notificationSeound = MediaPlayer.create(this, toneName)
            // Resetting and then releasing the player on completion frees it, since nothing else
            // keeps a reference.
            notificationSeound.setOnCompletionListener { mp ->
                mp!!.reset()
                mp.release()
            }
            notificationSeound.start()
        }catch (e:Exception){
            e.printStackTrace()
        }
    }
    /**
     * Looks up the user on the mailing-list service by the hashed address in email. Any reply
     * other than 404 is treated as an existing member, and an unsubscribed status is then sent for
     * the stored address.
     */
    private fun callUserInfo() {
        findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE

        var logging = HttpLoggingInterceptor()
        logging.level = HttpLoggingInterceptor.Level.BODY
        logging.redactHeader("Authorization")

        val httpClient = OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.MINUTES) // connect timeout
            .addInterceptor(logging)
            .readTimeout(5, TimeUnit.MINUTES) // socket timeout
            .build()

        // The base URL must end with "/" or Retrofit's builder throws; getUserInfo's path is
        // resolved relative to it.
        val retrofit: Retrofit = Retrofit.Builder()
            .baseUrl(getString(R.string.mailchimp_url) + "lists/YOUR_LIST_ID/")
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        var call:Call<StatusModel> = retrofit.create(MindFulNessAPI::class.java).
        getUserInfo("Basic "+Base64.encodeToString("user:YOUR_MAILCHIMP_API_KEY".toByteArray(),Base64.NO_WRAP),email.toString())
        call.enqueue(object : Callback<StatusModel> {
            override fun onResponse(call: Call<StatusModel>, response: Response<StatusModel>) {
                findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                // A 404 means the service has no member for that hash, so nothing is sent; any
                // other code, error codes included, leads to the unsubscribe below.
                if (response.code() == 404) {
                    Log.e("okHttp","Error Responce "+response.errorBody())
                }else{
                     var jsonParser = JsonParser()
                    /////////////////////////////////////////Js Onjext For add User/////////////////////////////////////////
                    val gsonObject:JsonObject = JsonObject()
                    var jsonData1d = JSONObject()

                    var mArrayd1 = JSONObject()
                    var mArray1d = JSONArray()
                    mArrayd1.put("email_address", MyApplication.prefs!!.emailAddress.toString())
                    // Only the stored address is sent, marked unsubscribed; update_existing lets
                    // the service change an existing member.
                    mArrayd1.put("status", "unsubscribed")
                    mArray1d.put(mArrayd1)
                    jsonData1d.put("members", mArray1d)
                    jsonData1d.put("update_existing", true)
                    var gsonresda1d = jsonParser.parse(jsonData1d.toString()) as JsonObject
                    Log.e("MY gson.JSON:  ", "AS PARAMETER  $gsonresda1d")
                    callSubscibeUnsubsribeEmail(gsonresda1d)
                }
            }
            override fun onFailure(call: Call<StatusModel>, t: Throwable) {
                findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
            }
        })

    }


    /**
     * Requests the notification permission through Dexter. If the user has permanently refused, it
     * offers a dialog that leads to the app's settings page.
     */
    private fun checkNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so older devices
        // skip the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val permissionListener: MultiplePermissionsListener = object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                    if (report.areAllPermissionsGranted()) {
                    }
                    //check for permanent denial of any permission
                    if (report.isAnyPermissionPermanentlyDenied) {
                        // show alert dialog navigating to Settings if it is not finishing
                        if (!this@MainActivity.isFinishing)
                        showSettingsDialog()
                    }
                }

                // Continuing the token lets the system permission prompt appear again without
                // showing a custom rationale first.
                override fun onPermissionRationaleShouldBeShown(permissions: List<PermissionRequest>, token: PermissionToken) {
                    token.continuePermissionRequest()
                }
            }
            // onSameThread delivers the listener callbacks on the calling thread, here the main
            // thread, so showSettingsDialog can build its dialog directly.
            Dexter.withContext(this)
                .withPermissions(Manifest.permission.POST_NOTIFICATIONS)
                .withListener(permissionListener).onSameThread()
                .check()
        }
    }

        /**
         * Builds a platform AlertDialog with a button that cancels the dialog and opens this app's
         * settings page, and a Cancel button that only closes it.
         */
        private fun showSettingsDialog() {
            val builder = android.app.AlertDialog.Builder(this)
            builder.setTitle("Need Permissions")
            builder.setMessage("This app needs permission to use this feature. You can grant them in app settings.")
            builder.setPositiveButton(
                "GOTO SETTINGS"
            ) { dialog, which ->
                dialog.cancel()
                openSettings()
            }
            builder.setNegativeButton("Cancel") { dialog, which -> dialog.cancel() }
            builder.show()
        }

    // navigating user to app settings
    private fun openSettings() {
        // The "package" URI with this app's package name makes the settings screen open on this
        // app's details page.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri: Uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        // Request code 101 identifies this launch; this class defines no onActivityResult, so the
        // result is not read here.
        startActivityForResult(intent, 101)
    }

    /**
     * Reports the current locale's country name to the app server as a last-used record; the reply
     * is only logged.
     */
    private fun callLastUsed() {
        // displayCountry is the country name in the device language, for example "France" for
        // locale fr_FR on an English device, not a two-letter code.
        val country = resources.configuration.locale.displayCountry
        Log.d("COUNTRY",country)

        val auth = MyApplication.prefs!!.authToken.toString()

        val apiService = ApiUtils.getAPIService()
        // Reads customerId, so this method may only run after onCreate has assigned that lateinit
        // field.
        val call = apiService.lastUsed(auth,customerId,country)
        call.enqueue(object : Callback<StatusModel> {
            override fun onResponse(call: Call<StatusModel>, response: Response<StatusModel>) {
                Log.d("LastUsed", "Response: " + response.code())
            }

            override fun onFailure(call: Call<StatusModel>, t: Throwable) {
                t.printStackTrace()
            }
        })
    }
}
