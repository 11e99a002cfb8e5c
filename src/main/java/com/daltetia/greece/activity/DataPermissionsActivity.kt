/*
 * Lets the user change four consent settings (push notifications, personalised ads, offer emails
 * and educational emails) and keeps each one in step across the stored preferences, the app's own
 * backend and an external mailing list. onCreate loads the saved flags into the switches, then
 * clickListener attaches one listener per switch. Each toggle writes the preference and sends the
 * matching flags through callUpdateMydata; the two email switches also drive callAddUser,
 * callSubscibeUnsubsribeEmail and callAddRemoveTags. The two email switches share a newsletter
 * flag and list membership, so turning one off checks the other's stored flag first. When an email
 * switch is turned on, its member-status and tag requests run one second later on mailHandler, and
 * a later toggle cancels any that are still pending.
 */
package com.daltetia.greece.activity

import android.content.Context
import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.facebook.FacebookSdk
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.daltetia.greece.MyApplication
import com.daltetia.greece.R
import com.daltetia.greece.interfaces.ApiUtils
import com.daltetia.greece.interfaces.MindFulNessAPI
import com.daltetia.greece.model.StatusModel
import com.daltetia.greece.utils.AppDatabase

import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.concurrent.TimeUnit

import kotlin.text.Charsets

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class DataPermissionsActivity: AppCompatActivity() {
    /**
     * Assigned in onCreate; because it is lateinit, any read before that throws.
     */
    private lateinit var db: AppDatabase
    private var authToken: String? = ""
    /**
     * Filled from preferences in onCreate and passed with every callUpdateMydata request, so it
     * must be set before any listener can fire.
     */
    private var customerId: String = ""
    /**
     * Bound to the main looper, so the delayed mailing-list runnables run on the UI thread, where
     * the request methods may touch the progress bar.
     */
    private val mailHandler = Handler(Looper.getMainLooper())
    /**
     * Holds the most recently posted educational-email runnable so the next toggle of that switch
     * can remove it before it runs; offersRunnable plays the same role for the offers switch.
     */
    private var educationRunnable: Runnable? = null
    private var offersRunnable: Runnable? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        var configuration: Configuration = this.resources.configuration
        // Font scaling is capped before setContentView so the layout is inflated with the capped
        // scale.
        adjustFontScale(configuration)
        setContentView(R.layout.activity_data_permission)
        // The customer id here and the four flags below are unwrapped with !!, so the preferences
        // must already hold them when this screen opens; a missing value throws here.
        customerId = MyApplication.prefs!!.customerId!!
        authToken = MyApplication.prefs!!.authToken
        // font
        var faceBold = Typeface.createFromAsset(assets, "OpenSans-Bold.ttf")

        db = AppDatabase.getDatabase(this)
        // The shared header layout is set up for this screen: title, dark close icon, black bold
        // title text. The right-hand icon is hidden below.
        findViewById<TextView>(R.id.tvHeader).setText("Άδειες Χρήσης")
        findViewById<ImageView>(R.id.ivHeaderLeft).setImageResource(R.drawable.ic_close_dark)
        findViewById<TextView>(R.id.tvHeader).setTextColor(ContextCompat.getColor(this, R.color.color_black))
        findViewById<TextView>(R.id.tvHeader).setTypeface(faceBold)

        findViewById<ImageView>(R.id.ivHeaderLeft).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.ivHeaderRight).visibility = View.GONE

        // The stored values are applied before the switch listeners are attached, so opening the
        // screen sends no requests.
        findViewById<Switch>(R.id.swNotifications).isChecked = MyApplication.prefs!!.is_push_notification!!
        findViewById<Switch>(R.id.swPersonalisedAds).isChecked = MyApplication.prefs!!.is_personalised_ads!!
        findViewById<Switch>(R.id.swEmailOffers).isChecked = MyApplication.prefs!!.is_email_offers!!
        findViewById<Switch>(R.id.swEducational).isChecked = MyApplication.prefs!!.is_email_education!!
        // Attached last, once the switches hold their stored state. From here on, every change
        // fires the listeners, whether it comes from the user or from code setting isChecked.
        clickListener()

    }
    /**
     * Caps the system font scale at 1.0 and sets scaledDensity equal to density, so sp units size
     * like dp. Example: with fontScale 1.3 and density 2.0, scaledDensity becomes 2.0 instead of
     * 2.6, so 14sp text is 28 px rather than 36.4 px. Scales at or below 1.0 are left untouched.
     */
    private fun adjustFontScale(configuration: Configuration) {
        if (configuration.fontScale > 1.0) {
            configuration.fontScale = 1.0f
            val metrics: DisplayMetrics = this.resources.displayMetrics
            val wm: WindowManager =
                this.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            // Refreshes the metrics from the current display before scaledDensity is derived from
            // their density.
            wm.defaultDisplay.getMetrics(metrics)
            metrics.scaledDensity = configuration.fontScale * metrics.density
            baseContext.resources.updateConfiguration(configuration, metrics)
        }
    }
    /**
     * Attaches the four switch listeners. Each branch writes its stored flag whatever the outcome
     * of its network calls, which are enqueued and not awaited.
     */
    private fun clickListener(){
        // Turning educational emails on sends the add-member request and the backend update at
        // once. The member-status and tag requests follow in the delayed runnable.
        findViewById<Switch>(R.id.swEducational).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                // Payloads are built with org.json and then reparsed into Gson JsonObject, the
                // body type the request methods take.
                var jsonParser: JsonParser = JsonParser()
                var gsonObject: JsonObject = JsonObject()
                var jsonfilterObj: JSONObject = JSONObject()
                var jsonArray: JSONArray = JSONArray()
                // The add request carries both the educational tag and the App tag.
                jsonArray.put("Educational Email")
                jsonArray.put("App")
                jsonfilterObj.put("email_address", MyApplication.prefs!!.emailAddress.toString())
                jsonfilterObj.put("tags", jsonArray)
                jsonfilterObj.put("status", "subscribed")
                jsonfilterObj.put("vip", false)
                jsonfilterObj.put("is_syncing", false)
                gsonObject = jsonParser.parse(jsonfilterObj.toString()) as JsonObject
                callAddUser(gsonObject)

                var jsonObj: JSONObject = JSONObject()
                // Turning either email switch on always sets newsletter to true.
                jsonObj.put("emailEducational", true)
                jsonObj.put("newsletter", true)
                var gsonObject2: JsonObject = JsonObject()
                gsonObject2 = jsonParser.parse(jsonObj.toString()) as JsonObject
                Log.e("MY gson.JSON:  ", "AS PARAMETER  " + gsonObject2.toString())
                callUpdateMydata(gsonObject2)

                // Removing any earlier runnable first keeps at most one pending per switch.
                // Example: on, off, on within a second. The off branch removes the first runnable,
                // nothing is left to remove here, and only the runnable posted by the last on
                // runs.
                educationRunnable?.let { mailHandler.removeCallbacks(it) }
                educationRunnable = Runnable {
                    //adding user to mail chimp
                    var jsonObj3: JSONObject = JSONObject()
                    var jsonObj4: JSONObject = JSONObject()
                    var jsonArray3: JSONArray = JSONArray()
                    jsonObj4.put("email_address", MyApplication.prefs!!.emailAddress.toString())
                    jsonObj4.put("status", "subscribed")
                    jsonArray3.put(jsonObj4)
                    jsonObj3.put("members", jsonArray3)
                    jsonObj3.put("update_existing", true)
                    var gsonObject3: JsonObject = JsonObject()
                    gsonObject3 = jsonParser.parse(jsonObj3.toString()) as JsonObject
                    Log.e("MY gson.JSON:  ", "AS PARAMETER  " + gsonObject3.toString())
                    callSubscibeUnsubsribeEmail(gsonObject3)

                    //adding user Education tag to mail chimp
                    var jsonObj2: JSONObject = JSONObject()
                    var jsonObj5: JSONObject = JSONObject()
                    var jsonObj6: JSONObject = JSONObject()
                    var jsonArray2: JSONArray = JSONArray()
                    jsonObj5.put("name", "Educational Email")
                    jsonObj5.put("status", "active")
                    jsonObj6.put("name", "App")
                    jsonObj6.put("status", "active")
                    jsonArray2.put(jsonObj5)
                    jsonArray2.put(jsonObj6)
                    jsonObj2.put("tags", jsonArray2)
                    jsonObj2.put("is_syncing", false)

                    var gsonObject4: JsonObject = JsonObject()
                    gsonObject4 = jsonParser.parse(jsonObj2.toString()) as JsonObject
                    callAddRemoveTags(gsonObject4)
                }
                // Runs after 1000 ms on the main looper. If the switch is turned off first, the
                // off branch removes this runnable and neither of its requests is sent.
                mailHandler.postDelayed(educationRunnable!!, 1000)

                // Written now, before the delayed requests run, so the offers switch's off branch
                // already sees educational emails as on.
                MyApplication.prefs!!.is_email_education = true

            } else {
                // Cancels a still-pending subscribe and tag activation from a recent on. It does
                // not cancel the add-member and backend requests, which were already enqueued.
                educationRunnable?.let { mailHandler.removeCallbacks(it) }
                var gsonObject: JsonObject = JsonObject()
                var jsonfilterObj: JSONObject = JSONObject()
                jsonfilterObj.put("emailEducational", false)
                // newsletter is cleared only when offers are also off. Example: with offers on the
                // body is {"emailEducational":false}; with offers off it is
                // {"emailEducational":false,"newsletter":false}.
                if(!MyApplication.prefs!!.is_email_offers!!){
                    jsonfilterObj.put("newsletter", false)
                }
                var jsonParser: JsonParser = JsonParser()
                gsonObject = jsonParser.parse(jsonfilterObj.toString()) as JsonObject
                Log.e("MY gson.JSON:  ", "AS PARAMETER  " + gsonObject.toString())
                callUpdateMydata(gsonObject)

                // deactivating user Education tag on mail chimp
                var jsonObj2: JSONObject = JSONObject()
                var jsonObj5: JSONObject = JSONObject()
                var jsonArray2: JSONArray = JSONArray()
                jsonObj5.put("name", "Educational Email")
                jsonObj5.put("status", "inactive")
                // Only the educational tag is set inactive; the App tag added on subscribe is not
                // changed here.
                jsonArray2.put(jsonObj5)
                jsonObj2.put("tags", jsonArray2)
                jsonObj2.put("is_syncing", false)

                var gsonObject4: JsonObject = JsonObject()
                gsonObject4 = jsonParser.parse(jsonObj2.toString()) as JsonObject
                callAddRemoveTags(gsonObject4)

                // if user not subscribe offers email, then unsubscribe user from mailchimp list
                if (!MyApplication.prefs!!.is_email_offers!!.equals(true)) {
                    var jsonObj3: JSONObject = JSONObject()
                    var jsonObj4: JSONObject = JSONObject()
                    var jsonArray3: JSONArray = JSONArray()
                    jsonObj4.put("email_address", MyApplication.prefs!!.emailAddress.toString())
                    // The member leaves the list only when both email switches are off; with
                    // offers still on, the member stays subscribed.
                    jsonObj4.put("status", "unsubscribed")
                    jsonArray3.put(jsonObj4)
                    jsonObj3.put("members", jsonArray3)
                    jsonObj3.put("update_existing", true)
                    var gsonObject3: JsonObject = JsonObject()
                    gsonObject3 = jsonParser.parse(jsonObj3.toString()) as JsonObject
                    Log.e("MY gson.JSON:  ", "AS PARAMETER  " + gsonObject3.toString())
                    callSubscibeUnsubsribeEmail(gsonObject3)
                }
                // Written last. The check above reads only the offers flag, so this order does not
                // change which requests go out.
                MyApplication.prefs!!.is_email_education = false

            }
        }

        // Mirrors the educational listener with the Email Offer tag and the emailOffers field.
        // Here the flag is stored before the delayed runnable is posted rather than after it.
        findViewById<Switch>(R.id.swEmailOffers).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                var jsonParser: JsonParser = JsonParser()
                var gsonObject: JsonObject = JsonObject()
                var jsonfilterObj: JSONObject = JSONObject()
                var jsonArray: JSONArray = JSONArray()
                jsonArray.put("Email Offer")
                jsonArray.put("App")
                jsonfilterObj.put("email_address", MyApplication.prefs!!.emailAddress.toString())
                jsonfilterObj.put("tags", jsonArray)
                jsonfilterObj.put("status", "subscribed")
                jsonfilterObj.put("vip", false)
                jsonfilterObj.put("is_syncing", false)
                gsonObject = jsonParser.parse(jsonfilterObj.toString()) as JsonObject
                callAddUser(gsonObject)

                var jsonObj: JSONObject = JSONObject()
                jsonObj.put("emailOffers", true)
                jsonObj.put("newsletter", true)
                var gsonObject2: JsonObject = JsonObject()
                gsonObject2 = jsonParser.parse(jsonObj.toString()) as JsonObject
                Log.e("MY gson.JSON:  ", "AS PARAMETER  " + gsonObject2.toString())
                callUpdateMydata(gsonObject2)

                MyApplication.prefs!!.is_email_offers = true


                offersRunnable?.let { mailHandler.removeCallbacks(it) }
                offersRunnable = Runnable {
                    // adding user on mail chimp subsribe list
                    var jsonObj3: JSONObject = JSONObject()
                    var jsonObj4: JSONObject = JSONObject()
                    var jsonArray3: JSONArray = JSONArray()
                    jsonObj4.put("email_address", MyApplication.prefs!!.emailAddress.toString())
                    jsonObj4.put("status", "subscribed")
                    jsonArray3.put(jsonObj4)
                    jsonObj3.put("members", jsonArray3)
                    jsonObj3.put("update_existing", true)
                    var gsonObject3: JsonObject = JsonObject()
                    gsonObject3 = jsonParser.parse(jsonObj3.toString()) as JsonObject
                    Log.e("MY gson.JSON:  ", "AS PARAMETER  " + gsonObject3.toString())
                    callSubscibeUnsubsribeEmail(gsonObject3)

                    //adding user Email Offer tag to mail chimp
                    var jsonObj2: JSONObject = JSONObject()
                    var jsonObj5: JSONObject = JSONObject()
                    var jsonObj6: JSONObject = JSONObject()
                    var jsonArray2: JSONArray = JSONArray()
                    jsonObj5.put("name", "Email Offer")
                    jsonObj5.put("status", "active")
                    jsonObj6.put("name", "App")
                    jsonObj6.put("status", "active")
                    jsonArray2.put(jsonObj5)
                    jsonArray2.put(jsonObj6)
                    jsonObj2.put("tags", jsonArray2)
                    jsonObj2.put("is_syncing", false)

                    var gsonObject4: JsonObject = JsonObject()
                    gsonObject4 = jsonParser.parse(jsonObj2.toString()) as JsonObject
                    callAddRemoveTags(gsonObject4)
                }
                // Same one-second delay and cancellation rule as the educational switch.
                mailHandler.postDelayed(offersRunnable!!, 1000)

            } else {
                // Drops a pending subscribe and Email Offer tag activation left by a recent on.
                offersRunnable?.let { mailHandler.removeCallbacks(it) }
                var gsonObject: JsonObject = JsonObject()
                var jsonfilterObj: JSONObject = JSONObject()
                jsonfilterObj.put("emailOffers", false)
                // newsletter is cleared only when educational emails are also off, so either email
                // switch alone keeps it true.
                if(!MyApplication.prefs!!.is_email_education!!){
                    jsonfilterObj.put("newsletter", false)
                }
                var jsonParser: JsonParser = JsonParser()
                gsonObject = jsonParser.parse(jsonfilterObj.toString()) as JsonObject
                Log.e("MY gson.JSON:  ", "AS PARAMETER  " + gsonObject.toString())
                callUpdateMydata(gsonObject)

                // Stored before the list requests below. They read only the educational flag, so
                // this order has no effect on them.
                MyApplication.prefs!!.is_email_offers = false

                // deactivating user Email Offer tag on mail chimp
                var jsonObj2: JSONObject = JSONObject()
                var jsonObj5: JSONObject = JSONObject()
                var jsonObj6: JSONObject = JSONObject()
                var jsonArray2: JSONArray = JSONArray()
                jsonObj5.put("name", "Email Offer")
                jsonObj5.put("status", "inactive")
                jsonArray2.put(jsonObj5)
                jsonObj2.put("tags", jsonArray2)
                jsonObj2.put("is_syncing", false)

                var gsonObject4: JsonObject = JsonObject()
                gsonObject4 = jsonParser.parse(jsonObj2.toString()) as JsonObject
                callAddRemoveTags(gsonObject4)

                // if user not subscribe educational email, then unsubscribe user from mailchimp list
                if (!MyApplication.prefs!!.is_email_education!!.equals(true)) {
                    var jsonObj3: JSONObject = JSONObject()
                    var jsonObj4: JSONObject = JSONObject()
                    var jsonArray3: JSONArray = JSONArray()
                    jsonObj4.put("email_address", MyApplication.prefs!!.emailAddress.toString())
                    // Unsubscribes only when educational emails are off too, matching the
                    // educational switch's rule.
                    jsonObj4.put("status", "unsubscribed")
                    jsonArray3.put(jsonObj4)
                    jsonObj3.put("members", jsonArray3)
                    jsonObj3.put("update_existing", true)
                    var gsonObject3: JsonObject = JsonObject()
                    gsonObject3 = jsonParser.parse(jsonObj3.toString()) as JsonObject
                    Log.e("MY gson.JSON:  ", "AS PARAMETER  " + gsonObject3.toString())
                    callSubscibeUnsubsribeEmail(gsonObject3)
                }
            }
        }
        // Sends notification and dataNotifications with the same value, then changes the device's
        // membership in the APP and ALL messaging topics. The topic calls return without waiting
        // for their result, and the flag is stored right after.
        findViewById<Switch>(R.id.swNotifications).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                var gsonObject: JsonObject = JsonObject()
                var jsonfilterObj: JSONObject = JSONObject()
                jsonfilterObj.put("notification", true)
                jsonfilterObj.put("dataNotifications", true)
                gsonObject = JsonParser().parse(jsonfilterObj.toString()) as JsonObject
                Log.e("MY gson.JSON:  ", "AS PARAMETER  " + gsonObject.toString())
                callUpdateMydata(gsonObject)

                FirebaseMessaging.getInstance().subscribeToTopic("APP")
                FirebaseMessaging.getInstance().subscribeToTopic("ALL")
                MyApplication.prefs!!.is_push_notification = true
            } else {
                var gsonObject: JsonObject = JsonObject()
                var jsonfilterObj: JSONObject = JSONObject()
                jsonfilterObj.put("notification", false)
                jsonfilterObj.put("dataNotifications", false)
                gsonObject = JsonParser().parse(jsonfilterObj.toString()) as JsonObject
                Log.e("MY gson.JSON:  ", "AS PARAMETER  " + gsonObject.toString())
                callUpdateMydata(gsonObject)

                FirebaseMessaging.getInstance().unsubscribeFromTopic("APP")
                FirebaseMessaging.getInstance().unsubscribeFromTopic("ALL")

                MyApplication.prefs!!.is_push_notification = false


            }
        }
        // Turns Facebook automatic app-event logging and Firebase Analytics collection on or off
        // before telling the backend. It sends personalisedAds and advertisingRemarketing with the
        // same value.
        findViewById<Switch>(R.id.swPersonalisedAds).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {

                FacebookSdk.setAutoLogAppEventsEnabled(true)
                FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true)

                var gsonObject: JsonObject = JsonObject()
                var jsonfilterObj: JSONObject = JSONObject()
                jsonfilterObj.put("personalisedAds", true)
                jsonfilterObj.put("advertisingRemarketing", true)
                gsonObject = JsonParser().parse(jsonfilterObj.toString()) as JsonObject
                Log.e("MY gson.JSON:  ", "AS PARAMETER  " + gsonObject.toString())
                callUpdateMydata(gsonObject)
                MyApplication.prefs!!.is_personalised_ads = true
            } else {

                FacebookSdk.setAutoLogAppEventsEnabled(false)
                FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(false)

                var gsonObject: JsonObject = JsonObject()
                var jsonfilterObj: JSONObject = JSONObject()
                jsonfilterObj.put("personalisedAds", false)
                jsonfilterObj.put("advertisingRemarketing", false)
                gsonObject = JsonParser().parse(jsonfilterObj.toString()) as JsonObject
                Log.e("MY gson.JSON:  ", "AS PARAMETER  " + gsonObject.toString())
                callUpdateMydata(gsonObject)
                MyApplication.prefs!!.is_personalised_ads = false
            }
        }
    }

    /**
     * Posts the members batch built by the email listeners to the list endpoint. A new OkHttp
     * client and Retrofit instance are built on every call, and any response, whatever its status,
     * only hides the progress bar.
     */
    private fun callSubscibeUnsubsribeEmail(gsonObject: JsonObject) {
        // The progress bar is shared by every request method, so whichever request finishes first
        // hides it while others may still be running.
        findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
        var httpClient: OkHttpClient.Builder? = null
        val logging = HttpLoggingInterceptor()
        // BODY logs full request and response bodies; redacting Authorization keeps the credential
        // out of that log.
        logging.level = HttpLoggingInterceptor.Level.BODY
        logging.redactHeader("Authorization")
        // Connect and read timeouts are five minutes each, so a stalled request can keep the
        // progress bar visible that long.
        httpClient = OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.MINUTES)
            .addInterceptor(logging)
            .readTimeout(5, TimeUnit.MINUTES)
        // Retrofit needs a base URL ending in a slash. The appended "lists/" provides it, and the
        // interface's relative path resolves against it.
        val retrofit = Retrofit.Builder()
            .baseUrl(getString(R.string.mailchimp_url) + "lists/")
            .client(httpClient.build())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val service = retrofit.create(MindFulNessAPI::class.java)
        // HTTP Basic credentials are the fixed user:key string, UTF-8 encoded and then
        // Base64-encoded with NO_WRAP, because a line break would corrupt the header value.
        val data = ("user:YOUR_MAILCHIMP_API_KEY").toByteArray(Charsets.UTF_8)
        val base64 = Base64.encodeToString(data, Base64.NO_WRAP)
        val call = service.subscribeUnsubscribeEmail("Basic $base64", gsonObject)
        // On Android, Retrofit delivers these callbacks on the main thread, so changing the
        // progress bar here is allowed.
        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.code() == 200) {
                    findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                } else {
                    findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                }
            }
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
            }
        })
    }

    /**
     * Sends a tag list for the single member identified by the hash of the stored email, under the
     * list's members path; the hash goes to addRemoveTags alongside the body. Client setup,
     * credentials and callback handling match callSubscibeUnsubsribeEmail.
     */
    private fun callAddRemoveTags(gsonObject: JsonObject) {
        // The member is addressed by the MD5 of the stored email address, lower-cased as Mailchimp
        // names its members.
        var subscriberEmail: String = MyApplication.prefs!!.emailAddress.toString()
        var emailHash: String = MD5_Hash(subscriberEmail)
        findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
        var httpClient: OkHttpClient.Builder? = null
        val logging = HttpLoggingInterceptor()
        logging.level = HttpLoggingInterceptor.Level.BODY
        logging.redactHeader("Authorization")
        httpClient = OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.MINUTES)
            .addInterceptor(logging)
            .readTimeout(5, TimeUnit.MINUTES)
        val retrofit = Retrofit.Builder()
            .baseUrl(getString(R.string.mailchimp_url) + "lists/YOUR_LIST_ID/members/")
            .client(httpClient.build())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val service = retrofit.create(MindFulNessAPI::class.java)
        val data = ("user:YOUR_MAILCHIMP_API_KEY").toByteArray(Charsets.UTF_8)
        val base64 = Base64.encodeToString(data, Base64.NO_WRAP)
        val call = service.addRemoveTags("Basic $base64", emailHash, gsonObject)
        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.code() == 200) {
                    findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                } else {
                    findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                }
            }
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
            }
        })
    }

    /**
     * Returns the lower-case hex MD5 of the lower-cased UTF-8 input. lowercase() uses the
     * invariant locale, so an address hashes the same whatever the device language. BigInteger
     * with signum 1 reads the digest as unsigned, so no minus sign appears.
     */
    fun MD5_Hash(s: String): String {
        var m: MessageDigest? = null
        m = try {
            MessageDigest.getInstance("MD5")
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            null
        }
        val bytes = s.lowercase().toByteArray(Charsets.UTF_8)
        m!!.update(bytes, 0, bytes.size)
        // zero-padded to the full 32 hex digits of an MD5 digest
        val hash: String = BigInteger(1, m.digest()).toString(16).padStart(32, '0')
        return hash
    }

    /**
     * Sends the given flag object with customerId through the shared service from ApiUtils, unlike
     * the mailing-list calls, which build their own client. Every outcome hides the progress bar.
     * The preference the listener already wrote stays as it is if the request fails.
     */
    private fun callUpdateMydata(gsonObject: JsonObject) {
        findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
        var apiServiceRequest: MindFulNessAPI? = null
        apiServiceRequest = ApiUtils.getAPIService()
        val call: Call<StatusModel> = apiServiceRequest.updateCustomerOptionalData(gsonObject,customerId)
        call.enqueue(object : Callback<StatusModel> {
            override fun onResponse(call: Call<StatusModel>, response: Response<StatusModel>) {
                if (response.code() == 200) {
                    val data = response.body()
                    val status = data!!.status
                    findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                    status.equals("success", false)
                } else {
                    findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                }
            }
            override fun onFailure(call: Call<StatusModel>, t: Throwable) {
                findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
            }
        })
    }

    /**
     * Posts a new member, with address, tags and subscribed status, to the list base URL. It is
     * called only when an email switch is turned on, and its response only hides the progress bar.
     */
    private fun callAddUser(gsonObject: JsonObject) {
        findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
        var httpClient: OkHttpClient.Builder? = null
        val logging = HttpLoggingInterceptor()
        logging.level = HttpLoggingInterceptor.Level.BODY
        logging.redactHeader("Authorization")
        httpClient = OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.MINUTES)
            .addInterceptor(logging)
            .readTimeout(5, TimeUnit.MINUTES)
        val retrofit = Retrofit.Builder()
            .baseUrl(getString(R.string.mailchimp_url) + "lists/")
            .client(httpClient.build())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val service = retrofit.create(MindFulNessAPI::class.java)
        val data = ("user:YOUR_MAILCHIMP_API_KEY").toByteArray(Charsets.UTF_8)
        val base64 = Base64.encodeToString(data, Base64.NO_WRAP)
        val call = service.addUser("Basic $base64", gsonObject)
        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
            }
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
            }
        })
    }

}
