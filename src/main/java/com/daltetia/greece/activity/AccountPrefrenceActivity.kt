/*
 * Shows an account screen with two destructive actions, each confirmed in a modal dialog before
 * any request is sent. The lighter path calls the account-data delete endpoint. On a success
 * status it resets load flags, preferences and the local database, then restarts the app at
 * MainActivity in a fresh task. The heavier path calls the delete-everything endpoint and also
 * clears identity, subscription and consent preferences. It then marks two mailing-list tags
 * inactive and deletes the list member keyed by the MD5 of the email. Whatever those two calls
 * return, it opens RegistrationActivity and asks the system to uninstall the package.
 */
package com.daltetia.greece.activity

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.facebook.FacebookSdk
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.daltetia.greece.MyApplication
import com.daltetia.greece.Prefs
import com.daltetia.greece.R
import com.daltetia.greece.interfaces.ApiUtils
import com.daltetia.greece.interfaces.MindFulNessAPI
import com.daltetia.greece.model.DeleteAccountResponce
import com.daltetia.greece.model.StatusModel
import com.daltetia.greece.utils.AppDatabase

import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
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
 * Holds no saved state of its own: every value it needs is read from MyApplication.prefs when the
 * screen is created.
 */
class AccountPrefrenceActivity : AppCompatActivity() {

    /**
     * Computed once, when the activity object is constructed, so it hashes whatever email is
     * stored at that moment. callPermenantlyDeleteEmail uses this value as the member identifier
     * in its request.
     */
    var email: String? = MD5_Hash(MyApplication.prefs!!.emailAddress.toString())
    /**
     * Copied from preferences in onCreate. It is sent with both delete requests, so those must not
     * run before onCreate has filled it.
     */
    private var customerId: String = ""
    /**
     * Read in onCreate and force-unwrapped when a delete request is built. A null token therefore
     * throws at the call site rather than sending an unauthenticated request.
     */
    private var authToken: String? = ""

    /**
     * Initialised in onCreate; both success paths call clearAllTables on it, so it must be
     * assigned before either dialog can be confirmed.
     */
    private lateinit var db: AppDatabase


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The font scale is clamped before setContentView, so the inflated views are measured with
        // the clamped scale rather than the system's larger one.
        val mConfiguration = resources.configuration
        adjustFontScale(mConfiguration)
        setContentView(R.layout.activity_account_prefrence)
        // Double-unwrapped: a missing prefs object or a null customer id throws here, before any
        // UI is set up.
        customerId = MyApplication.prefs!!.customerId!!
        authToken = MyApplication.prefs!!.authToken
        val activity: Activity = this@AccountPrefrenceActivity

        // Loaded from the app's assets and applied only to the header title.
        val font = Typeface.createFromAsset(assets, "OpenSans-Bold.ttf")
        var context: Context = activity
        db = AppDatabase.getDatabase(context)
        findViewById<TextView>(R.id.tvHeader).text = "Λογαριασμός"
        findViewById<ImageView>(R.id.ivHeaderLeft).setImageResource(R.drawable.ic_close_dark)
        findViewById<TextView>(R.id.tvHeader).setTextColor(
            ContextCompat.getColor(
                context,
                R.color.color_white
            )
        )
        findViewById<TextView>(R.id.tvHeader).setTypeface(font);
        // The left header icon is set to a close glyph and simply finishes this screen without any
        // confirmation.
        findViewById<ImageView>(R.id.ivHeaderLeft).setOnClickListener {
            activity.finish()
        }
        // The right header slot has no role on this screen, so it is hidden.
        findViewById<ImageView>(R.id.ivHeaderRight).visibility = View.GONE
        // First destructive action: asks for confirmation, then deletes account data only, leaving
        // the screen flow in MainActivity.
        findViewById<TextView>(R.id.tvDeleteAccount).setOnClickListener {
            var mDialog = Dialog(activity, R.style.WideDialogFilter)
            mDialog.window!!.setBackgroundDrawable(
                ContextCompat.getDrawable(
                    activity,
                    android.R.color.transparent
                )
            )
            // A transparent window background lets the dialog layout's own shape show, while the
            // 0.8 dim darkens the screen behind it.
            mDialog.window!!.setDimAmount(0.8f); //0 for no dim to 1 for full dim

            mDialog.setContentView(R.layout.alert_dilog_delete_account)
            // Taps outside the dialog are ignored, but setCancelable(true) still lets the back key
            // dismiss it without deleting anything.
            mDialog.setCanceledOnTouchOutside(false)
            mDialog.setCancelable(true)

            mDialog!!.show()

            // These ids are looked up after setContentView on the dialog; a lookup before that
            // would return null and crash on setOnClickListener.
            var tvOK = mDialog!!.findViewById<TextView>(com.daltetia.greece.meditation.R.id.tv_delete_ok)
            var tvCancel = mDialog!!.findViewById<TextView>(com.daltetia.greece.meditation.R.id.tv_delet_cancel)
            // The request is enqueued asynchronously, so dismissing the dialog right after does
            // not cancel it; progress and results appear on the activity.
            tvOK.setOnClickListener {
                getDeleteAccount()
                mDialog.dismiss()
            }
            tvCancel.setOnClickListener {
                mDialog.dismiss()
            }
        }
        // Second destructive action: same dialog styling, but a different layout and the full
        // delete-and-uninstall chain.
        findViewById<TextView>(R.id.tv_delete_uninstall).setOnClickListener {
            var mDialog = Dialog(activity, R.style.WideDialogFilter)
            mDialog.window!!.setBackgroundDrawable(
                ContextCompat.getDrawable(
                    activity,
                    android.R.color.transparent
                )
            )
            mDialog.window!!.setDimAmount(0.8f); //0 for no dim to 1 for full dim

            mDialog.setContentView(R.layout.alert_dilog_uninstall_delete)
            mDialog.setCanceledOnTouchOutside(false)
            mDialog.setCancelable(true)

            mDialog!!.show()

            var tvOK = mDialog!!.findViewById<TextView>(com.daltetia.greece.meditation.R.id.tv_delete_ok)
            var tvCancel = mDialog!!.findViewById<TextView>(com.daltetia.greece.meditation.R.id.tv_delet_cancel)
            // Confirmation starts getDeleteAccountUninstall, which on success chains into the
            // mailing-list calls and finally the uninstall prompt.
            tvOK.setOnClickListener {
                getDeleteAccountUninstall()
                mDialog.dismiss()
            }
            tvCancel.setOnClickListener {
                mDialog.dismiss()
            }
        }
    }


    /**
     * Caps the user's font scale at 1.0 and leaves smaller scales alone. For example, 1.3 is
     * reduced to 1.0 while 0.85 is kept.
     */
    private fun adjustFontScale(configuration: Configuration) {
        if (configuration!!.fontScale > 1.0) {
            configuration!!.fontScale = 1.0f
            val metrics = resources.displayMetrics
            val wmgr = getSystemService(WINDOW_SERVICE) as WindowManager
            wmgr.defaultDisplay.getMetrics(metrics)
            // Recomputes scaledDensity from the clamped scale. With density 2.75 and scale 1.3 it
            // would have been 3.575; after clamping it becomes 2.75.
            metrics.scaledDensity = configuration!!.fontScale * metrics.density
            // Pushes the modified configuration and metrics into the base context's resources,
            // which later layout inflation reads from.
            baseContext.resources.updateConfiguration(configuration, metrics)
        }
    }

    /**
     * Deletes server-side account data, then on success resets local caches and restarts the app
     * at MainActivity; any other outcome shows a generic error toast and keeps the user here.
     */
    private fun getDeleteAccount() {
        findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
        val api = ApiUtils.getAPIService()
        // Retrofit calls back on the main thread, so the callbacks below touch views directly.
        api.deleteAccountData(authToken!!, customerId)
            .enqueue(object : Callback<DeleteAccountResponce> {
                // Covers network errors and responses that could not be converted; the progress
                // bar is hidden so the screen does not stay busy.
                override fun onFailure(call: Call<DeleteAccountResponce>, t: Throwable) {
                    findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                    Toast.makeText(
                        this@AccountPrefrenceActivity,
                        getString(R.string.str_something_went_wrong),
                        Toast.LENGTH_SHORT
                    ).show()
                }

                override fun onResponse(
                    call: Call<DeleteAccountResponce>,
                    response: Response<DeleteAccountResponce>
                ) {
                    // Only HTTP 200 is inspected further; every other code, including other 2xx
                    // codes, goes to the generic error branch.
                    when (response.code()) {
                        200 -> {
                            response.body()!!.let {
                                findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                                // The body's status is compared with the localized success string.
                                // A null status makes equals false and falls into the error
                                // branch.
                                if (it.status.equals(getString(R.string.str_success))) {
                                    Toast.makeText(
                                        this@AccountPrefrenceActivity,
                                        "Όλα τα δεδομένα σου διαγράφηκαν με επιτυχία.",
                                        Toast.LENGTH_SHORT
                                    ).show()

                                    // Raising these flags makes the other screens reload their
                                    // content from the API instead of using what they had cached.
                                    MyApplication.isStoryAPI = true
                                    MyApplication.isSoundAPI = true
                                    MyApplication.isCourseAPI = true
                                    MyApplication.isLessonAPI = true
                                    MyApplication.isMeditationAPI = true
                                    MyApplication.isHomeAPI = true

                                    // These two values are written through the shared
                                    // MyApplication.prefs instance, whereas the keys below go
                                    // through a newly created Prefs.
                                    MyApplication.prefs!!.prevDate = ""
                                    MyApplication.prefs!!.meditaionId = 0

                                    // Leaves both broadcast topics so this device stops receiving
                                    // push messages sent to them after the data is gone.
                                    FirebaseMessaging.getInstance()
                                        .unsubscribeFromTopic("APP");
                                    FirebaseMessaging.getInstance()
                                        .unsubscribeFromTopic("ALL");
                                    // Turns off automatic event logging in both SDKs for the rest
                                    // of the app's life on this device.
                                    FacebookSdk.setAutoLogAppEventsEnabled(false)
                                    FirebaseAnalytics.getInstance(this@AccountPrefrenceActivity)
                                        .setAnalyticsCollectionEnabled(false);

                                    // Clears cached lists, journal state and tag selections, and
                                    // resets tag positions to 0. Account identity keys such as
                                    // customerId are not touched on this path.
                                    val prefs = Prefs(this@AccountPrefrenceActivity)

                                    prefs.sessionid = ""
                                    prefs.isfirst = ""
                                    prefs.jouneraltoday = ""
                                    prefs.jouneral_7_day = ""
                                    prefs.previousdateJouneral = ""
                                    prefs.jonuraltodatdatasaved = ""
                                    prefs.choosemeditationtaglist = ""
                                    prefs.choosemeditationlist = ""
                                    prefs.sleepStoryTagList = ""
                                    prefs.sleepSoundTagList = ""
                                    prefs.courseTagList = ""

                                    prefs.corcelist = ""
                                    prefs.storylist = ""
                                    prefs.soundlist = ""
                                    prefs.lastselectedtagpos = 0
                                    prefs.lastSelectedStoryTagPos = 0
                                    prefs.lastSelectedSoundTagPos = 0
                                    prefs.lastSelectedCourseTagPos = 0
                                    // Wipes every Room table; it runs inside the network callback.
                                    db.clearAllTables()

                                    // NEW_TASK together with CLEAR_TASK discards the existing back
                                    // stack, so pressing back from MainActivity cannot return to
                                    // screens holding cleared data.
                                    startActivity(
                                        Intent(
                                            this@AccountPrefrenceActivity,
                                            MainActivity::class.java
                                        )
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                    )
                                    // Finishing here as well makes sure this activity does not
                                    // survive if the task clearing does not remove it.
                                    finish()

                                } else {
                                    findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                                    Toast.makeText(
                                        this@AccountPrefrenceActivity,
                                        getString(R.string.str_something_went_wrong),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }
                        }
                        else -> {
                            // Reached for any non-200 code; it shows the same toast as a network
                            // failure.
                            findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                            Toast.makeText(
                                this@AccountPrefrenceActivity,
                                getString(R.string.str_something_went_wrong),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
            })
    }

    /**
     * Full removal: deletes everything on the server, then clears all local identity, subscription
     * and consent state. It then runs callAddRemoveTags, which always continues into
     * callPermenantlyDeleteEmail.
     */
    private fun getDeleteAccountUninstall() {
        findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
        val api = ApiUtils.getAPIService()
        // Uses the same token and customer id as getDeleteAccount but a different endpoint.
        api.deleteEverything(authToken!!, customerId)
            .enqueue(object : Callback<DeleteAccountResponce> {
                override fun onFailure(call: Call<DeleteAccountResponce>, t: Throwable) {
                    findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                    Toast.makeText(
                        this@AccountPrefrenceActivity,
                        getString(R.string.str_something_went_wrong),
                        Toast.LENGTH_SHORT
                    ).show()
                }

                override fun onResponse(
                    call: Call<DeleteAccountResponce>,
                    response: Response<DeleteAccountResponce>
                ) {
                    when (response.code()) {
                        200 -> {
                            // Unlike getDeleteAccount, the success branch leaves the progress bar
                            // visible, because the chained mailing-list calls keep the screen busy
                            // until callPermenantlyDeleteEmail hides it.
                            response.body()!!.let {
                                if (it.status.equals(getString(R.string.str_success))) {
                                    Toast.makeText(
                                        this@AccountPrefrenceActivity,
                                        "Ο λογαριασμός και τα δεδομένα σου διαγράφηκαν με επιτυχία.",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                    FirebaseMessaging.getInstance()
                                        .unsubscribeFromTopic("APP");
                                    FirebaseMessaging.getInstance()
                                        .unsubscribeFromTopic("ALL");
                                    FacebookSdk.setAutoLogAppEventsEnabled(false)
                                    FirebaseAnalytics.getInstance(this@AccountPrefrenceActivity)
                                        .setAnalyticsCollectionEnabled(false);

                                    val prefs = Prefs(this@AccountPrefrenceActivity)
                                    MyApplication.isStoryAPI = true
                                    MyApplication.isSoundAPI = true
                                    MyApplication.isCourseAPI = true
                                    MyApplication.isLessonAPI = true
                                    MyApplication.isMeditationAPI = true
                                    MyApplication.isHomeAPI = true
                                    prefs.profilePic = ""
                                    prefs.name = ""
                                    // Clearing customerId, name, picture and both purchase flags
                                    // goes beyond the lighter path.
                                    prefs.customerId = ""
                                    prefs.compSubPurchase = false
                                    prefs.subPurchase = false

                                    prefs.prevDate = ""
                                    prefs.meditaionId = 0
                                    prefs.choosemeditationtaglist = ""
                                    prefs.choosemeditationlist = ""
                                    prefs.sleepStoryTagList = ""
                                    prefs.sleepSoundTagList = ""
                                    prefs.courseTagList = ""

                                    prefs.corcelist = ""
                                    prefs.storylist = ""
                                    prefs.soundlist = ""
                                    prefs.lastselectedtagpos = 0
                                    prefs.lastSelectedStoryTagPos = 0
                                    prefs.lastSelectedSoundTagPos = 0
                                    prefs.lastSelectedCourseTagPos = 0


                                    prefs.sessionid = ""
                                    prefs.isfirst = ""
                                    prefs.jouneraltoday = ""
                                    prefs.jouneral_7_day = ""
                                    prefs.previousdateJouneral = ""
                                    prefs.jonuraltodatdatasaved = ""

                                    // Consent toggles are reset to false through the shared prefs
                                    // instance.
                                    MyApplication.prefs!!.is_push_notification = false
                                    MyApplication.prefs!!.is_personalised_ads = false
                                    MyApplication.prefs!!.is_email_offers = false
                                    MyApplication.prefs!!.is_email_education = false

                                    // Local tables are cleared before the mailing-list requests
                                    // start, so a failure in those requests does not leave local
                                    // data behind.
                                    db.clearAllTables()

                                    // The payload sets both tags to inactive:
                                    // {"tags":[{"name":"Email
                                    // Offer","status":"inactive"},{"name":"Educational
                                    // Email","status":"inactive"}],"is_syncing":false}.
                                    val emailTags = JsonObject()
                                    val tag1 = JSONObject()
                                    val tag2 = JSONObject()
                                    val mArray = JSONArray()

                                    tag1.put("name", "Email Offer")
                                    tag1.put("status", "inactive")
                                    tag2.put("name", "Educational Email")
                                    tag2.put("status", "inactive")
                                    mArray.put(tag1)
                                    mArray.put(tag2)

                                    val jObject = JSONObject()
                                    jObject.put("tags", mArray)
                                    jObject.put("is_syncing", false)

                                    // The org.json object is turned into a Gson JsonObject by
                                    // serializing and reparsing it, because the Retrofit method is
                                    // declared with Gson's type.
                                    val jsonParser = JsonParser()
                                    val gsonObject =
                                        jsonParser.parse(jObject.toString()) as JsonObject
                                    // Starts the mailing-list chain, which ends in the uninstall
                                    // prompt.
                                    callAddRemoveTags(gsonObject)

                                } else {
                                    findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                                    Toast.makeText(
                                        this@AccountPrefrenceActivity,
                                        getString(R.string.str_something_went_wrong),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }
                        }
                        else -> {
                            findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                            Toast.makeText(
                                this@AccountPrefrenceActivity,
                                getString(R.string.str_something_went_wrong),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
            })
    }

    /**
     * Sends the tag update for the member identified by the hashed email. Both the success and
     * failure callbacks go on to callPermenantlyDeleteEmail, so the result of this call never
     * stops the chain.
     */
    private fun callAddRemoveTags(gsonObject: JsonObject) {
        // This local shadows the field and is hashed again from the current preferences at call
        // time.
        val email = MD5_Hash(MyApplication.prefs!!.emailAddress.toString())

        findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE

        // Logs full request and response bodies, but redactHeader masks the Authorization value in
        // those logs.
        val interceptor = HttpLoggingInterceptor()
        interceptor.level = HttpLoggingInterceptor.Level.BODY
        interceptor.redactHeader("Authorization")

        // Both timeouts are five minutes, so a stalled connection can keep the progress bar up
        // that long before onFailure runs.
        val client: OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.MINUTES)
            .addInterceptor(interceptor)
            .readTimeout(5, TimeUnit.MINUTES)
            .build()

        // Retrofit needs a base URL that ends with a slash; the path segment appended here keeps
        // that trailing slash.
        val service = Retrofit.Builder()
            .baseUrl(getString(R.string.mailchimp_url) + "lists/YOUR_LIST_ID/members/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build().create(MindFulNessAPI::class.java!!)
        // The credential is Base64-encoded with NO_WRAP so the header value has no line breaks,
        // which a header value cannot contain.
        service.addRemoveTags(
            "Basic " + Base64.encodeToString(
                "user:YOUR_MAILCHIMP_API_KEY".toByteArray(),
                Base64.NO_WRAP
            ), email, gsonObject
        )
            .enqueue(object : Callback<JsonObject> {
                // A failed tag update still moves on to deletion.
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    callPermenantlyDeleteEmail()
                }

                override fun onResponse(
                    call: Call<JsonObject>, response: Response<JsonObject>
                ) {
                    callPermenantlyDeleteEmail()
                }
            })
    }

    /**
     * Deletes the list member permanently, then in both outcomes restarts at RegistrationActivity
     * in a cleared task and opens the system uninstall prompt.
     */
    private fun callPermenantlyDeleteEmail() {
        findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
        val interceptor = HttpLoggingInterceptor()
        interceptor.level = HttpLoggingInterceptor.Level.BODY
        interceptor.redactHeader("Authorization")
        // Declared nullable and assigned just below, so the call site needs the !! unwrap.
        var service: MindFulNessAPI? = null
        val client: OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.MINUTES)
            .addInterceptor(interceptor)
            .readTimeout(5, TimeUnit.MINUTES)
            .build()

        // Its base URL stops one level above the one used in callAddRemoveTags; the member part of
        // the path is left to the service method.
        service = Retrofit.Builder()
            .baseUrl(getString(R.string.mailchimp_url) + "lists/YOUR_LIST_ID/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build().create(MindFulNessAPI::class.java!!)

        // Uses the email field hashed when the activity was constructed, not a fresh hash as
        // callAddRemoveTags does.
        service!!.deletePermenetEmail(
            "Basic " + Base64.encodeToString(
                "user:YOUR_MAILCHIMP_API_KEY".toByteArray(),
                Base64.NO_WRAP
            ), email.toString()
        )
            .enqueue(object : Callback<StatusModel> {
                // Failure is handled the same as success: the local data is already gone, so the
                // user is sent onward either way.
                override fun onFailure(call: Call<StatusModel>, t: Throwable) {
                    findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                    findViewById<ProgressBar>(R.id.progress).visibility = View.GONE

                    // Registration opens in a fresh task, so nothing from the deleted account
                    // remains on the back stack.
                    val startMain = Intent(
                        this@AccountPrefrenceActivity,
                        RegistrationActivity::class.java
                    ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(startMain)
                    finish()
                    // ACTION_DELETE with a package: URI asks the system to show its uninstall
                    // confirmation for that package; the user can still decline it.
                    val intent4 = Intent(Intent.ACTION_DELETE)
                    intent4.data = Uri.parse("package:com.daltetia.greece.meditation")
                    startActivity(intent4)
                }

                // The response status is not inspected here; reaching this callback is enough to
                // continue.
                override fun onResponse(
                    call: Call<StatusModel>,
                    response: Response<StatusModel>
                ) {
                    findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                    val startMain = Intent(
                        this@AccountPrefrenceActivity,
                        RegistrationActivity::class.java
                    ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(startMain)
                    finish()
                    val intent4 = Intent(Intent.ACTION_DELETE)
                    intent4.data = Uri.parse("package:com.daltetia.greece.meditation")
                    startActivity(intent4)
                }
            })
    }

    /**
     * Returns the lowercase hex MD5 of the lowercased input. It is always 32 characters because
     * padStart restores the leading zeros that BigInteger.toString drops.
     */
    fun MD5_Hash(s: String): String {

        var digest: MessageDigest?
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace();
            digest = null
        }
        // Lowercasing first means the same address in different letter case hashes to the same
        // value; toByteArray encodes as UTF-8.
        digest!!.update(s.lowercase().toByteArray());

        // BigInteger with signum 1 reads the digest as unsigned. A digest starting with byte 0x0a
        // would otherwise print as 31 hex digits; padding puts the leading 0 back.
        return BigInteger(1, digest.digest()).toString(16).padStart(32, '0');

    }
}
