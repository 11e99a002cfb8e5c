/*
 * Collects an email address for sign-up and, when it is valid, a connection exists and both
 * consents are ticked, asks the server to send a verification mail before opening
 * ConfirmationCodeActivity with that email. onCreate caps the font scale, opens the database,
 * unsubscribes from the APP topic, clears two journal prefs, builds the consent dialog and wires
 * every listener. Shared state: content mirrors the trimmed email field, while isprivacy and
 * isturms mirror the two tick-image pairs. showDialog must run before any click, because onClick
 * uses alertDialog through !!. Topics APP and ALL are subscribed again only after the server
 * accepts the email.
 */
package com.daltetia.greece.activity

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.facebook.CallbackManager
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.firebase.messaging.FirebaseMessaging
import com.daltetia.greece.Prefs
import com.daltetia.greece.R
import com.daltetia.greece.interfaces.ApiUtils
import com.daltetia.greece.model.CommanResponseModel
import com.daltetia.greece.utils.AppDatabase

import kotlinx.android.synthetic.main.activity_registration.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RegistrationActivity : AppCompatActivity(), View.OnClickListener {
  /**
   * Changed only by the privacy tick images; it and isturms must both be true before the mail
   * request is sent.
   */
  var isprivacy: Boolean = false
  var isturms: Boolean = false
  private var alertDialog: AlertDialog? = null
  private lateinit var db: AppDatabase
  private var mGoogleSignInClient: GoogleSignInClient? = null
  private var callbackManager: CallbackManager? = null
  private val RC_SIGN_IN = 2001
  private var content = ""

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    adjustFontScale(resources.configuration)
    setContentView(R.layout.activity_registration)
    db = AppDatabase.getDatabase(this)
    FirebaseMessaging.getInstance().unsubscribeFromTopic("APP")
    val prefs = Prefs(this)
    prefs.jouneraltoday = ""
    prefs.jouneral_7_day= ""
    // Only builds the dialog; onClick shows it when a consent is missing.
    showDialog()

    val openSansBold = Typeface.createFromAsset(assets, "OpenSans-Bold.ttf")
    val openSansRegular = Typeface.createFromAsset(assets, "OpenSans-Regular.ttf")

    tvHeader.typeface = openSansBold
    etEmail.typeface = openSansRegular

    btnNext.setOnClickListener(this)
    etEmail.addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(s: Editable?) {
        content = s.toString().trim()
      }

      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

      }

      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {


      }

    })

    // Each consent is a pair of images in the same spot: a tap hides one, shows the other and sets
    // the flag, so the visible image always matches the flag.
    iv_privacy_unchecked.setOnClickListener {
      iv_privacy_checked.visibility = View.VISIBLE
      iv_privacy_unchecked.visibility = View.GONE
      isprivacy = true
    }
    iv_privacy_checked.setOnClickListener {
      iv_privacy_checked.visibility = View.GONE
      iv_privacy_unchecked.visibility = View.VISIBLE
      isprivacy = false
    }

    iv_turms_unchecked.setOnClickListener {
      iv_turms_checked.visibility = View.VISIBLE
      iv_turms_unchecked.visibility = View.GONE
      isturms = true
    }
    iv_turms_checked.setOnClickListener {
      iv_turms_checked.visibility = View.GONE
      iv_turms_unchecked.visibility = View.VISIBLE
      isturms = false
    }


    // WebViewOpalActivity receives its title in "header" and the page to load in "url".
    tv_privacy.setOnClickListener {
      var mCallBackIntent = Intent(
        this,
        WebViewOpalActivity::class.java
      )
      mCallBackIntent.putExtra("header", getString(R.string.str_privacy))
      mCallBackIntent.putExtra("url", "https://www.calm-app.example/gdpr")

      startActivity(mCallBackIntent)
    }

    tv_turms.setOnClickListener {
      val mCallBackIntent = Intent(
        this,
        WebViewOpalActivity::class.java
      )
      mCallBackIntent.putExtra("header", getString(R.string.str_terms))
      mCallBackIntent.putExtra("url", "https://www.calm-app.example/terms")

      startActivity(mCallBackIntent)
    }

  }

  /**
   * The message is fixed text rather than a string resource; the positive button cancels the same
   * instance stored in alertDialog.
   */
  fun showDialog() {
    val builder: AlertDialog.Builder = AlertDialog.Builder(this)
    builder.setMessage("Παρακαλούμε διαβάστε προσεκτικά και έπειτα αποδεχθείτε τους Όρους και την Πολιτική Προστασίας Προσωπικών Δεδομένων έαν επιθυμείτε να χρησιμοποιήσετε την εφαρμογή μας.");
    builder.setPositiveButton(getString(R.string.str_okk), DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int ->
      if (which == DialogInterface.BUTTON_POSITIVE) {
        alertDialog!!.cancel()
      }
    })

    alertDialog = builder.create()
  }

  /**
   * Uses the focused view's window token, falling back to a fresh View when nothing has focus.
   */
  fun hideKeyboard() {
    val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
    //Find the currently focused view, so we can grab the correct window token from it.
    var view = this.currentFocus
    //If no view currently has focus, create a new one, just so we can grab a window token from it
    if (view == null) {
      view = View(this)
    }
    imm.hideSoftInputFromWindow(view.windowToken, 0)
  }

  override fun onClick(v: View?) {
    when (v?.id) {
      R.id.btnNext -> {
        // Checks run in order (email, connection, consents) and the first one to fail decides the
        // feedback: an invalid email with no boxes ticked gives the field error, not the dialog.
        if (isValidEmail(content)) {
          if (checkInternetConnection()) {
            if (isturms && isprivacy) {
              sendVerificationMailApiCall(content)
            } else {
              // The dialog can then be closed only with its button or back, not by tapping outside
              // it.
              alertDialog!!.setCanceledOnTouchOutside(false);
              alertDialog!!.show()
            }

          } else {
            Toast.makeText(applicationContext, getString(R.string.str_check_internet_connection),
              Toast.LENGTH_SHORT).show()
          }

        } else {
          etEmail.setError(getString(R.string.str_please_enter_valid_email))
        }
      }

    }
  }


  private fun isValidEmail(email: String): Boolean {
    // The empty check comes first so an empty string never reaches the pattern match.
    return if (TextUtils.isEmpty(email) || !android.util.Patterns.EMAIL_ADDRESS.matcher(
        email).matches()
    ) {
      false
    } else {
      true
    }
  }

  private fun checkInternetConnection(): Boolean {
    val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // activeNetworkInfo is null when no network is active, for example in airplane mode, which
    // yields false.
    val activeNetwork = cm.activeNetworkInfo
    return activeNetwork != null && activeNetwork.isConnected
  }

  private fun sendVerificationMailApiCall(email: String) {
    progressBarEmail.visibility = View.VISIBLE

    val apiService = ApiUtils.getAPIService()
    // Callbacks run on the main thread, so they can touch views and start activities.
    apiService.sendVerificationMail(email).enqueue(object : Callback<CommanResponseModel> {

      override fun onFailure(call: Call<CommanResponseModel>, t: Throwable) {
        progressBarEmail.visibility = View.INVISIBLE
        Toast.makeText(applicationContext, getString(R.string.str_something_went_wrong),
          Toast.LENGTH_SHORT).show()
      }

      override fun onResponse(call: Call<CommanResponseModel>,
                              response: Response<CommanResponseModel>) {
        if (response.code() == 200) {
          // The progress bar is hidden on every path: before the body is read on 200, in the else
          // branch, and in onFailure.
          progressBarEmail.visibility = View.INVISIBLE
          // A 200 response with an empty body makes the !! throw.
          val commanResponseModel = response.body()!!

          // Case-sensitive match: a status differing only in letter case counts as failure.
          if (commanResponseModel.status.equals(getString(R.string.str_success), false)) {

            FirebaseMessaging.getInstance().unsubscribeFromTopic("APP");
            val intent = Intent(applicationContext, ConfirmationCodeActivity::class.java)
            intent.putExtra("email", email)
            // This activity is not finished, so back from the confirmation screen returns here
            // with the email still entered.
            startActivity(intent)

            FirebaseMessaging.getInstance().subscribeToTopic("APP");
            FirebaseMessaging.getInstance().subscribeToTopic("ALL");
          } else {
            Toast.makeText(applicationContext, getString(R.string.str_something_went_wrong),
              Toast.LENGTH_SHORT).show()
          }

        } else {
          progressBarEmail.visibility = View.INVISIBLE
          Toast.makeText(applicationContext, getString(R.string.str_something_went_wrong),
            Toast.LENGTH_SHORT).show()
        }
      }
    })
  }

  // Caps the font scale at 1.0 so that large system font sizes don't enlarge the layout.
  fun adjustFontScale(configuration: Configuration) {
    // Same cap as elsewhere: a scale of 1.15 becomes 1.0 and scaledDensity equals density; scales
    // at or below 1 are untouched.
    if (configuration.fontScale > 1) {
      configuration.fontScale = 1F
      val metrics: DisplayMetrics = resources.displayMetrics
      val wm = getSystemService(WINDOW_SERVICE) as WindowManager
      wm.defaultDisplay.getMetrics(metrics)
      metrics.scaledDensity = configuration.fontScale * metrics.density
      baseContext.resources.updateConfiguration(configuration, metrics)
    }
  }

  /**
   * Keeps the default behaviour, which finishes this activity.
   */
  override fun onBackPressed() {
    super.onBackPressed()
  }

}
