/*
 * Launch screen that caps the font scale, records a first-run time, stores the push-messaging
 * token and then decides where the app opens. A launch with intent extras copies "room" and
 * "click_action" into preferences as the session id and click action. Without extras, a Firebase
 * dynamic link is read, and its last two path segments supply those same values, with "Home" and
 * an empty session as the fallback. Each path schedules startApp after a delay: 100 ms for extras,
 * 500 ms for a link and 4500 ms otherwise. startApp clears cached lists and tag positions, then
 * opens registration or the main screen depending on whether a customer id is stored.
 */
package com.daltetia.greece.activity

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Base64
import android.util.Log
import android.view.WindowManager
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.FirebaseApp
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.messaging.FirebaseMessaging
import com.daltetia.greece.MyApplication
import com.daltetia.greece.Prefs
import com.daltetia.greece.R

import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Calendar

class SplashActivity : AppCompatActivity() {
    private var customerId: String = ""
    private var alertDialog: AlertDialog? = null
    private var isupdateavailable: Boolean = false
    /**
     * Delay in milliseconds used when there is neither a notification nor a dynamic link.
     */
    val SPLASH_DISPLAY_LENGTH: Int = 4500

    /**
     * Captured once when the activity is constructed; its time is what gets stored as the
     * first-run time.
     */
    private val calender = Calendar.getInstance()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val configuration = resources.configuration
        // Runs before setContentView so the layout is inflated with the capped font scale.
        adjustFontScale(configuration)

        // The stored value is compared as text with "0", so the time is written only while it is
        // still unset and later launches keep the first one.
        if (MyApplication.prefs!!.firsttendays.toString() == "0") {
            MyApplication.prefs!!.firsttendays = calender.timeInMillis
        }


        FirebaseApp.initializeApp(this)
        try {
            // The token arrives asynchronously; on failure it is only logged and nothing is saved,
            // otherwise it is stored under "d_token".
            FirebaseMessaging.getInstance().token
                .addOnCompleteListener(
                    OnCompleteListener { task ->
                        if (!task.isSuccessful) {
                            Log.w("Token", "Fetching FCM registration token failed", task.exception)
                            return@OnCompleteListener
                        }
                        val token = task.result
                        MyApplication.prefs!!.save("d_token", token)
                        Log.d("Token", "Token" + token)
                    })
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d("Token", e.toString())
        }
        setContentView(R.layout.activity_splash)
        // Read once here; startApp uses this copy to choose the next screen, and the non-null
        // assertion throws if no id is stored.
        customerId = MyApplication.prefs!!.customerId!!
        Glide.with(this).asGif().load(R.drawable.ic_splace_animation)
            .into((findViewById(R.id.ivSplashGif) as ImageView))

        val bundle = intent.extras
        // Extras present means a notification launch, so the dynamic-link lookup is skipped
        // entirely.
        if (bundle != null) {
            try {
                val room = bundle["room"]
                print(room)
                Log.d("Notif id", bundle["room"].toString())
                Log.d("Notif action", bundle["click_action"].toString())

                // A missing "room" extra is null, and Kotlin's toString on null stores the text
                // "null" as the session id.
                MyApplication.prefs!!.sessionid = room.toString()
                MyApplication.prefs!!.clickaction = bundle["click_action"].toString()
                Log.d("Not", bundle.toString())
                // Every delayed start checks isFinishing and isDestroyed so nothing navigates
                // after the activity has closed.
                Handler().postDelayed({
                    if (!isFinishing && !isDestroyed) startApp()
                }, 100)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            runOnUiThread {
                FirebaseDynamicLinks.getInstance()
                    .getDynamicLink(intent)
                    .addOnSuccessListener(
                        this
                    ) { pendingDynamicLinkData ->
                        // Get deep link from result (may be null if no link is found)
                        if (pendingDynamicLinkData != null) {
                            val deepLink: Uri? = pendingDynamicLinkData.link
                            try {
                                Log.d("LINK", deepLink.toString())
                                // For a link ending in "x/play-audio/45-7", the last segment gives
                                // session id "45_7" and the one before gives click action
                                // "play_audio".
                                if (deepLink.toString().length > 0) {
                                    val numItems =
                                        deepLink.toString().split("/")

                                    if (numItems.isNotEmpty()) {
                                        // Last path segment is the session id, the one before it the click action
                                        val id = numItems[numItems.size - 1]
                                        val data = numItems[numItems.size - 2]
                                        Log.d("LINK", "ID : " + id)
                                        Log.d("LINK", "CLICK : " + data)
                                        val prefs = Prefs(applicationContext)
                                        // Hyphens in both segments are converted to underscores
                                        // before storing.
                                        if (id.contains("-")) {
                                            prefs.sessionid = id.replace("-", "_")
                                        } else {
                                            prefs.sessionid = id
                                        }
                                        if (data.contains("-")) {
                                            prefs.clickaction =
                                                data.replace("-", "_").toString()
                                        } else {
                                            prefs.clickaction = data
                                        }
                                        val handler = Handler()
                                        handler.postDelayed(
                                            { if (!isFinishing && !isDestroyed) startApp() },
                                            500
                                        )
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                Log.d("LINK", "ID : " + e)
                            }
                        } else {
                            // No link found: defaults to the home action with an empty session and
                            // waits the full splash length.
                            val prefs = Prefs(applicationContext)
                            prefs.clickaction = "Home"
                            prefs.sessionid = ""
                            val handler = Handler()
                            handler.postDelayed(
                                { if (!isFinishing && !isDestroyed) startApp() },
                                SPLASH_DISPLAY_LENGTH.toLong()
                            )
                        }
                    }
                    .addOnFailureListener(
                        this
                    ) {
                        // A failed lookup falls back to the same defaults and delay as a missing
                        // link.
                        val prefs = Prefs(applicationContext)
                        prefs.clickaction = "Home"
                        prefs.sessionid = ""
                        Log.d("LINK", "addOnFailureListener")
                        val handler = Handler()
                        handler.postDelayed(
                            { if (!isFinishing && !isDestroyed) startApp() },
                            SPLASH_DISPLAY_LENGTH.toLong()
                        )
                    }
            }
        }
    }

    /**
     * Acts only when the system scale exceeds 1.0; it clamps it to 1.0 and sets scaledDensity
     * equal to density, so at density 2.0 and scale 1.3 text uses 2.0 instead of 2.6.
     */
    private fun adjustFontScale(configuration: Configuration) {
        if (configuration.fontScale > 1.0) {
            configuration.fontScale = 1.0f
            val metrics = resources.displayMetrics
            val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
            wm.defaultDisplay.getMetrics(metrics)
            metrics.scaledDensity = configuration.fontScale * metrics.density
            baseContext.resources.updateConfiguration(configuration, metrics)
        }
    }

    /**
     * Returns the MD5 digest of the string's UTF-8 bytes in hexadecimal. Signum 1 keeps the number
     * positive, and leading zero digits are dropped, so the result can be shorter than 32
     * characters.
     */
    fun MD5_Hash(s: String): String {
        var m: MessageDigest? = null

        try {
            m = MessageDigest.getInstance("MD5")
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }

        val bytes = s.toByteArray()
        m!!.update(bytes, 0, bytes.size)

        return BigInteger(1, m.digest()).toString(16)
    }

    /**
     * Logs a Base64 SHA digest of each signing signature of this package and returns nothing.
     */
    fun getHashkey() {

        var mdSha1: MessageDigest
        try {
            val info = this.packageManager.getPackageInfo(this.applicationContext.packageName, PackageManager.GET_SIGNATURES)
            for (signature in info.signatures) {
                mdSha1 = MessageDigest.getInstance("SHA")
                mdSha1.update(signature.toByteArray())
                Log.i("Base64", Base64.encodeToString(mdSha1.digest(), Base64.NO_WRAP))
            }
        } catch (e1: PackageManager.NameNotFoundException) {
            Log.d("Name not found", e1.message, e1)

        } catch (e: NoSuchAlgorithmException) {
            Log.d("Error", e.message, e)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Blanks cached list text and resets tag positions to 0 so the next screens start from a clean
     * state.
     */
    fun startApp() {
        val prefs = Prefs(this)
        prefs.isfirst = ""
        prefs.jouneraltoday = ""
        prefs.jouneral_7_day = ""
        prefs.isfromhome = ""
        prefs.isDilogCanceled = ""
        prefs.choosemeditationtaglist = ""
        prefs.sleepStoryTagList = ""
        prefs.sleepSoundTagList = ""
        prefs.courseTagList = ""
        prefs.choosemeditationlist = ""
        prefs.corcelist = ""
        prefs.storylist = ""
        prefs.soundlist = ""
        prefs.lastselectedtagpos = 0
        prefs.lastSelectedStoryTagPos = 0
        prefs.lastSelectedSoundTagPos = 0
        prefs.lastSelectedCourseTagPos = 0
        // When isupdateavailable is true this only logs and no next screen is opened.
        if (isupdateavailable) {
            Log.d("App UPDATE", "UPDATE AVAILABLE")
        } else {
            Log.d("App UPDATE", "NO UPDATE AVAILABLE")
            // An empty customer id sends the user to registration; finishAffinity then closes this
            // task's activities so Back cannot return to the splash.
            if (customerId.equals("")) {
                intent = Intent(applicationContext, RegistrationActivity::class.java)
            } else {
                intent = Intent(applicationContext, MainActivity::class.java)
            }
            startActivity(intent)
            finishAffinity()
        }

    }
}
