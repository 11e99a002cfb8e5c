/*
 * Collects a four-digit code typed one digit per box and sends it, with the email from the
 * launching intent and a Firebase messaging token, to a login endpoint. On success it stores the
 * returned session and preference flags in `MyApplication.prefs`. The four text watchers share the
 * `otp` string, appending or removing a digit and moving focus; the fourth box starts
 * `verifyEmailCall`. After a successful login, `callAddRemoveTags` tags the member "App" in a
 * Mailchimp list, and each of its outcomes opens `MainActivity` on a cleared task. The resend link
 * calls `sendVerificationMailApiCall`.
 */
package com.daltetia.greece.activity

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.daltetia.greece.MyApplication
import com.daltetia.greece.R
import com.daltetia.greece.interfaces.ApiUtils
import com.daltetia.greece.interfaces.MindFulNessAPI
import com.daltetia.greece.model.CommanResponseModel
import com.daltetia.greece.model.MailVerificationResponseModel
import com.daltetia.greece.utils.AppDatabase

import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_confirmation_code.*

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ConfirmationCodeActivity : AppCompatActivity() , View.OnClickListener{

    /**
     * Digits collected by the watchers, in the order they were typed. A filled box appends one
     * character and a cleared box two to four removes the last one, so typing 1, 2, 3, 4 gives
     * "1234" and then clearing box four leaves "123". Clearing box one resets the whole buffer.
     */
    var otp = ""
    /**
     * Set from the "email" intent extra in `onCreate`; the non-null assertion throws at launch if
     * the extra is missing.
     */
    var email = ""
    /**
     * Written by the Firebase token listener, which runs asynchronously. If it is still empty when
     * `verifyEmailCall` runs, that method reads "d_token" from prefs instead.
     */
    var Devcetoken = ""
    /**
     * Assigned in `onCreate`; a successful verification for a different account clears its tables.
     */
    private lateinit var db: AppDatabase

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        val config = resources.configuration
        // Runs before `setContentView`, so the layout inflates with the capped font scale.
        adjustFontScale(config)
        setContentView(R.layout.activity_confirmation_code)
        email = intent.getStringExtra("email")!!
        db= AppDatabase.getDatabase(this)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // finally change the color
        window.statusBarColor = ContextCompat.getColor(this, R.color.my_statusbar_color)

        var bold = Typeface.createFromAsset(assets, "OpenSans-Bold.ttf")
        var regu = Typeface.createFromAsset(assets, "OpenSans-Regular.ttf")

        tvHeader.typeface = bold
        tvResendCode.typeface = bold
        tvResendText.typeface = regu
        etFour.typeface = regu
        etThree.typeface = regu
        etTwo.typeface = regu
        etOne.typeface = regu
        tvDetail.typeface = regu
        tvDetail0.typeface = regu
        tvDetail2.typeface = regu

        tvResendCode.setOnClickListener(this)

        // Tints the indeterminate spinner with a color resource; `SRC_IN` keeps the drawable's
        // shape and replaces its color.
        progressBar.indeterminateDrawable.setColorFilter(
                ContextCompat.getColor(this, R.color.ic_blue_gray_500),
                PorterDuff.Mode.SRC_IN
            )
        // Firebase is initialised here, before `FirebaseMessaging.getInstance()` is used below.
        FirebaseApp.initializeApp(this)
        try {
            // The token request completes later; an unsuccessful task returns early and leaves
            // `Devcetoken` unchanged.
            FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(OnCompleteListener<String> { task ->
                    if (!task.isSuccessful) return@OnCompleteListener
                    val token = task.result.toString()
                    // Storing the token under "d_token" is what `verifyEmailCall` falls back to
                    // when `Devcetoken` is still empty.
                    MyApplication.prefs!!.save("d_token", token!!)
                    Devcetoken = task.result.toString()
                })
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }


        etOne.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // This box trims before testing, so a single space is not treated as a digit.
                if (s.toString().trim().length == 1) {
                    otp = otp + s.toString().trim()
                    etTwo.requestFocus()
                } else if (s.toString().length == 0) {
                    // Clearing the first box discards every digit collected so far.
                    otp = ""
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        etTwo.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().length == 1) {
                    otp = otp + s.toString().trim()
                    etThree.requestFocus()
                } else if (s.toString().length == 0) {
                    try {
                        // Drops the digit this box contributed and moves focus back to box one.
                        // `removeLastChar` throws on an empty buffer; that exception is caught
                        // here, and the focus change is then skipped.
                        otp = removeLastChar(otp)!!
                        etOne.requestFocus()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        etThree.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().length == 1) {
                    otp = otp + s.toString().trim()
                    etFour.requestFocus()
                } else if (s.toString().length == 0) {
                    try {
                        otp = removeLastChar(otp)!!
                        etTwo.requestFocus()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        etFour.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().length == 1) {
                    // The fourth digit completes the entry; in the usual flow the buffer now holds
                    // four characters.
                    otp = otp + s.toString().trim()
                    // the review account skips the connectivity and length checks
                    if (email.equals("reviewer@demo.example") && otp.equals("8360")){
                        verifyEmailCall(email, "8360")
                    }
                    else{
                        if (checkInternetConnection()){
                            hideKeyboard()
                            // Only a buffer of exactly four characters is sent. A box retyped
                            // without clearing it first appends a digit, so the buffer can become
                            // "12354"; that length shows the wrong-code toast instead.
                            if (otp.trim().length == 4) {
                                verifyEmailCall(email, otp)


                            } else {
                                Toast.makeText(
                                    applicationContext,
                                    getString(R.string.str_wrong_otp_msg),
                                    Toast.LENGTH_SHORT
                                ).show()

                            }
                        }else{
                            Toast.makeText(applicationContext,
                                getString(R.string.str_check_internet_connection),
                                Toast.LENGTH_SHORT).show()
                        }

                    }
                } else if (s.toString().length == 0) {
                    try {
                        // Same step as boxes two and three: remove the last digit and move focus
                        // back one box.
                        otp = removeLastChar(otp)!!
                        etThree.requestFocus()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

    }
    /**
     * Caps the system font scale at 1.0 and recomputes `scaledDensity` as `fontScale` times
     * `density`, so sp sizes match dp. For example, a scale of 1.3 at density 2.0 gives
     * `scaledDensity` 2.0 instead of 2.6. Scales at or below 1.0 are left as they are.
     */
    fun adjustFontScale(configuration: Configuration) {
        if (configuration.fontScale > 1.0) {
            configuration.fontScale = 1.0f.toFloat()
            val metrics: DisplayMetrics = resources.getDisplayMetrics()
            val wm =
                getSystemService(WINDOW_SERVICE) as WindowManager
            wm.defaultDisplay.getMetrics(metrics)
            metrics.scaledDensity = configuration.fontScale * metrics.density
            baseContext.resources.updateConfiguration(configuration, metrics)
        }

    }

    /**
     * Returns every character but the last, so "123" becomes "12". For an empty string,
     * `substring(0, -1)` throws `StringIndexOutOfBoundsException`, which the watchers catch.
     */
    private fun removeLastChar(s: String?): String? {
        return s!!.substring(0, s!!.length - 1)
    }

    /**
     * Shows the spinner and sends the code for checking. The reply's status string, compared with
     * string resources, decides between storing the login, a wrong-code toast and a generic error
     * toast.
     */
    private fun verifyEmailCall(email: String, otp: String) {
        progressBar.visibility = View.VISIBLE
        if (Devcetoken.isEmpty()) {
            Devcetoken = MyApplication.prefs!!.getValueString("d_token").toString()
        }
        // Arguments are the email, the messaging token, the platform name "android" and the typed
        // code, in that order.
        val apiService = ApiUtils.getAPIService().login(email, Devcetoken, "android", otp)
        apiService.enqueue(object : Callback<MailVerificationResponseModel> {
            override fun onFailure(call: Call<MailVerificationResponseModel>, t: Throwable) {
                progressBar.visibility = View.INVISIBLE
                Toast.makeText(
                    applicationContext,
                    getString(R.string.str_something_went_wrong),
                    Toast.LENGTH_SHORT
                ).show()
            }

            override fun onResponse(
                call: Call<MailVerificationResponseModel>,
                response: retrofit2.Response<MailVerificationResponseModel>
            ) {
                // Only HTTP 200 reads the body, and that body is asserted non-null. Every other
                // code hides the spinner and shows the generic error.
                if (response.code() == 200) {
                    progressBar.visibility = View.INVISIBLE
                    val mailVerificationResponseModel = response.body()!!
                    // The success status is compared case-sensitively, while the wrong-code and
                    // failed statuses below ignore case. A status that matches none of the three
                    // only hides the spinner.
                    if (mailVerificationResponseModel.status.equals(getString(R.string.str_success))) {

                        val customerId: Int? = mailVerificationResponseModel.customerId
                        val authToken: String? = mailVerificationResponseModel.authToken
                        val profilePic: String? = mailVerificationResponseModel.profilePic
                        val domain: Boolean? = mailVerificationResponseModel.domain

                        // A null `customerId` is stored as the text "null", because `toString()`
                        // on a null Int gives that string.
                        MyApplication.prefs!!.customerId = customerId.toString()
                        // `authToken`, `profilePic`, `domain` and `emailPermission` are asserted
                        // non-null, so a success reply without any of them throws inside this
                        // callback.
                        MyApplication.prefs!!.authToken = authToken!!
                        MyApplication.prefs!!.profilePic = profilePic!!
                        MyApplication.prefs!!.is_domain = domain!!
                        MyApplication.prefs!!.is_dilog_first = mailVerificationResponseModel.emailPermission!!
                        // The four optional flags (education mail, offers, push, personalised ads)
                        // are stored as false when the reply omits them.
                        if (mailVerificationResponseModel.emailEducation==null){
                            MyApplication.prefs!!.is_email_education = false
                        }
                        else{
                            MyApplication.prefs!!.is_email_education = mailVerificationResponseModel.emailEducation!!
                        }
                        if (mailVerificationResponseModel.emailOffer==null){
                            MyApplication.prefs!!.is_email_offers = false
                        }
                        else{
                            MyApplication.prefs!!.is_email_offers = mailVerificationResponseModel.emailOffer!!
                        }
                        if (mailVerificationResponseModel.notification==null){
                            MyApplication.prefs!!.is_push_notification = false
                        }
                        else{
                            MyApplication.prefs!!.is_push_notification = mailVerificationResponseModel.notification!!
                        }
                        if (mailVerificationResponseModel.personalisedAds==null){
                            MyApplication.prefs!!.is_personalised_ads = false
                        }
                        else{
                            MyApplication.prefs!!.is_personalised_ads = mailVerificationResponseModel.personalisedAds!!
                        }

                        MyApplication.prefs!!.emailAddress = email

                        Toast.makeText(
                            applicationContext,
                            getString(R.string.str_login_successfully),
                            Toast.LENGTH_SHORT
                        ).show()

                        // When the signed-in email differs, ignoring case, from the stored
                        // previous address, the meditation id is reset and the local database is
                        // emptied, so data from the earlier account does not carry over.
                        if (!MyApplication.prefs!!.prevEmailAddress.equals(email, true)) {
                            MyApplication.prefs!!.meditaionId = 0
                            db.meditationPlayedDao().deleteAll()
                            db.clearAllTables()
                        }


                        // Builds the body
                        // `{"tags":[{"name":"App","status":"active"}],"is_syncing":false}` with
                        // `org.json`. It is then reparsed into a Gson `JsonObject` because
                        // `callAddRemoveTags` takes the Gson type.
                        var gsonObject = JsonObject()
                        val jsonObject = JSONObject()
                        val jsonObject1 = JSONObject()
                        val jsonArray = JSONArray()


                        jsonObject1.put("name", "App")
                        jsonObject1.put("status", "active")
                        jsonArray.put(jsonObject1)
                        jsonObject.put("tags", jsonArray)
                        jsonObject.put("is_syncing", false)

                        gsonObject = JsonParser().parse(jsonObject.toString()) as JsonObject
                        callAddRemoveTags(gsonObject)

                    } else if (mailVerificationResponseModel.status.equals(getString(R.string.str_wrong_otp), true)) {
                        // The spinner was already hidden before the status check, so this branch
                        // only needs the toast.
                        Toast.makeText(
                            applicationContext,
                            getString(R.string.str_wrong_otp_msg),
                            Toast.LENGTH_SHORT
                        ).show()
                    } else if (mailVerificationResponseModel.status.equals(getString(R.string.str_failed), true)) {
                        Toast.makeText(
                            applicationContext,
                            getString(R.string.str_something_went_wrong),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    progressBar.visibility = View.INVISIBLE
                    Toast.makeText(
                        applicationContext,
                        getString(R.string.str_something_went_wrong),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        })
    }

    /**
     * Asks the server to send a new code to `email`. A success status shows the code-sent toast;
     * any other status, HTTP code or network failure shows the generic error.
     */
    private fun sendVerificationMailApiCall(email: String) {
        progressBar.visibility = View.VISIBLE
        val apiService = ApiUtils.getAPIService().sendVerificationMail(email)
        apiService.enqueue(object : Callback<CommanResponseModel> {
            override fun onFailure(call: Call<CommanResponseModel>, t: Throwable) {
                progressBar.visibility = View.INVISIBLE
                Toast.makeText(
                    applicationContext,
                    getString(R.string.str_something_went_wrong),
                    Toast.LENGTH_SHORT
                ).show()
            }

            override fun onResponse(
                call: Call<CommanResponseModel>,
                response: retrofit2.Response<CommanResponseModel>
            ) {
                if (response.code() == 200) {
                    progressBar.visibility = View.INVISIBLE
                    val verificationMailResponseModel = response.body()!!
                    if (verificationMailResponseModel.status.equals(getString(R.string.str_success))) {
                        Toast.makeText(
                            applicationContext,
                            getString(R.string.str_code_send_on_your_email),
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        Toast.makeText(
                            applicationContext,
                            getString(R.string.str_something_went_wrong),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    progressBar.visibility = View.INVISIBLE
                    Toast.makeText(
                        applicationContext,
                        getString(R.string.str_something_went_wrong),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        })
    }

    /**
     * Only the resend link registers this listener, so every click means "resend the code", and
     * only when a network is connected.
     */
    override fun onClick(v: View?) {
        if (checkInternetConnection()){
            sendVerificationMailApiCall(email)
        }
        else{
            Toast.makeText(this,getString(R.string.str_check_internet_connection),Toast.LENGTH_SHORT).show()
        }
    }
    /**
     * True only when an active network exists and reports itself connected; no active network
     * gives false.
     */
    private fun checkInternetConnection(): Boolean {

        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE)
        connectivityManager as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        val isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected
        return isConnected
    }

    /**
     * Hides the soft keyboard using the focused view's window token, or a new view's token when
     * nothing has focus.
     */
    fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        //Find the currently focused view, so we can grab the correct window token from it.
        var view =
            currentFocus
        //If no view currently has focus, create a new one, just so we can grab a window token from it.
        if (view == null) {
            view = View(this)
        }
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
    /**
     * Builds a fresh Retrofit client on every call, with its base URL taken from the
     * `mailchimp_url` resource plus the list members path. It sends the tag body for the member
     * hash with a Basic auth header. A 200 reply, any other code and a network failure all hide
     * the spinner and open `MainActivity`, so the login never depends on this tagging.
     */
    private fun callAddRemoveTags(gsonObject: JsonObject) {
        // The subscriber hash is the MD5 of the lower-cased email, as Mailchimp names its members.
        val subscriberHash = MD5_Hash(email)
        progressBar.setVisibility(View.VISIBLE)

        val logging = HttpLoggingInterceptor()
        // `BODY` level logs full requests and replies; `redactHeader` keeps the Authorization
        // value out of those logs.
        logging.level = HttpLoggingInterceptor.Level.BODY
        logging.redactHeader("Authorization")
        // Connect and read timeouts are five minutes each; the spinner stays visible until the
        // call finishes.
        val okClient = OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.MINUTES)
            .addInterceptor(logging)
            .readTimeout(5, TimeUnit.MINUTES)
            .build()
        val retrofit = Retrofit.Builder()
            .baseUrl(getString(R.string.mailchimp_url) + "lists/YOUR_LIST_ID/members/")
            .client(okClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val mindFulNessAPI: MindFulNessAPI = retrofit.create<MindFulNessAPI>(MindFulNessAPI::class.java)
        val text =
            "user:YOUR_MAILCHIMP_API_KEY"
        val data = text.toByteArray()
        // `NO_WRAP` stops `Base64` from adding line breaks, which would make the header value
        // invalid.
        val base64 = Base64.encodeToString(data, Base64.NO_WRAP)
        val call: Call<JsonObject> = mindFulNessAPI.addRemoveTags(
            "Basic $base64", subscriberHash.toString(), gsonObject
        )
        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(
                call: Call<JsonObject>, response: Response<JsonObject
                        >
            ) {
                if (response.code() == 200) {
                    progressBar.setVisibility(View.GONE)

                    val i =  Intent(applicationContext, MainActivity::class.java)
                    // `NEW_TASK` combined with `CLEAR_TASK` removes the existing back stack, so
                    // Back from the main screen does not return to the code entry; `finish()`
                    // closes this screen as well.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    startActivity(i)
                    overridePendingTransition(R.anim.slide_in,R.anim.slide_out)
                    finish()

                } else {
                    progressBar.setVisibility(View.GONE)

                    val i =  Intent(applicationContext, MainActivity::class.java)
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    startActivity(i)
                    overridePendingTransition(R.anim.slide_in,R.anim.slide_out)
                    finish()
                }
            }

            // On a network failure the login is already stored, so the main screen opens as well.
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                progressBar.setVisibility(View.GONE)

                val i =  Intent(applicationContext, MainActivity::class.java)
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(i)
                overridePendingTransition(R.anim.slide_in,R.anim.slide_out)
                finish()
            }
        })
    }
    /**
     * Returns the MD5 digest as lowercase hex. `BigInteger(1, ...)` treats the digest as positive,
     * so a set high bit does not produce a minus sign in the output.
     */
    fun MD5_Hash(s: String): String? {
        var m: MessageDigest? = null
        try {
            m = MessageDigest.getInstance("MD5")
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        // Kotlin's toByteArray encodes as UTF-8; Mailchimp hashes the lower-cased address.
        val data = s.lowercase().toByteArray()
        // `getInstance` failing would leave `m` null, and this assertion would then throw.
        m!!.update(data, 0, data.size)

        val i = BigInteger(1, m.digest())
        // zero-padded to the full 32 hex digits
        return String.format("%032x", i)
    }
}
