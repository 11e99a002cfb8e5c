/*
 * Shows the signed-in customer's account details, read-only, under a styled header whose left icon
 * closes the screen. onCreate caps the font scale, inflates the layout, reads the customer id from
 * prefs and then sends one asynchronous request for the data. While the request runs, a progress
 * bar is visible. The callback hides it and then either fills each text view or shows an error
 * toast. Raw server values are mapped to fixed labels, with "-" wherever a value is missing or not
 * recognised.
 */
package com.daltetia.greece.activity

import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.daltetia.greece.MyApplication
import com.daltetia.greece.R
import com.daltetia.greece.interfaces.ApiUtils
import com.daltetia.greece.model.MydataModel
import com.daltetia.greece.utils.AppDatabase
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyDataActivity : AppCompatActivity() {

    private var authToken: String? = ""
    /**
     * Customer id sent with the data request; it is set from prefs in onCreate before getMyData
     * runs.
     */
    private var customerId: String = ""
    private lateinit var db: AppDatabase

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val configuration = this.resources.configuration
        // Must run before setContentView so the inflated views already use the capped font scale.
        adjustFontScale(configuration)
        setContentView(R.layout.activity_my_data)
        // Both prefs and its customerId must be non-null here; if either is null, a
        // NullPointerException is thrown and the screen never opens.
        customerId = MyApplication.prefs?.customerId!!
        authToken = MyApplication.prefs!!.authToken
        val typeface = Typeface.createFromAsset(assets, "OpenSans-Bold.ttf")
        db = AppDatabase.getDatabase(this)

        findViewById<TextView>(R.id.tvHeader).text = "Τα Δεδομένα μου"
        findViewById<ImageView>(R.id.ivHeaderLeft).setImageResource(
            R.drawable.ic_close_dark
        )

        findViewById<TextView>(R.id.tvHeader)
            .setTextColor(ContextCompat.getColor(this, R.color.color_black))
        findViewById<TextView>(R.id.tvHeader).typeface = typeface
        findViewById<ImageView>(R.id.ivHeaderLeft).setOnClickListener {
            finish()
        }

        findViewById<ImageView>(R.id.ivHeaderRight).visibility = View.GONE
        clickListener()
        // Called last, so the views the request fills already exist when it is sent.
        getMyData()
    }


    // Caps the font scale at 1.0 so large system fonts don't enlarge the layout.
    private fun adjustFontScale(configuration: Configuration) {
        // Only scales above 1.0 are changed; for example, 1.3 becomes 1.0, while 0.85 is left as
        // it is.
        if (configuration.fontScale > 1.0) {
            configuration.fontScale = 1.0f
            val metrics = resources.displayMetrics
            val wm = getSystemService(WINDOW_SERVICE) as WindowManager
            wm.defaultDisplay.getMetrics(metrics)
            // Text sized in sp uses scaledDensity, so it is rebuilt as density times the new
            // scale; with density 2.0 and scale 1.0, one sp becomes two pixels.
            metrics.scaledDensity = configuration.fontScale * metrics.density
            // Applies the capped values to the base context's resources, which the layout inflated
            // afterwards reads.
            baseContext.resources.updateConfiguration(configuration, metrics)
        }
    }

    /**
     * Fetches the customer's data and fills the screen; the call returns at once, and the result
     * arrives in the callback below.
     */
    private fun getMyData() {
        findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
        // Retrofit's enqueue runs the request off the main thread and, on Android, delivers the
        // callback on the main thread, so views can be updated directly.
        ApiUtils.getAPIService().getMyData(customerId)
            .enqueue(object : Callback<MydataModel> {
                override fun onResponse(
                    call: Call<MydataModel>,
                    response: Response<MydataModel>
                ) {
                    // Only HTTP 200 counts as success; any other code, including other 2xx codes,
                    // goes to the error branch.
                    if (response.code() == 200) {
                        // A 200 reply is expected to carry a body; if the body is missing, the !!
                        // throws.
                        val data = response.body()!!
                        findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                        findViewById<TextView>(R.id.tvEmail).text = data.email
                        if (data.firstName.isNullOrEmpty()) {
                            findViewById<TextView>(R.id.tvName).text = "-"
                        } else {
                            findViewById<TextView>(R.id.tvName).text = data.firstName
                        }
                        if (data.lastName.isNullOrEmpty()) {
                            findViewById<TextView>(R.id.tvSName).text = "-"
                        } else {
                            findViewById<TextView>(R.id.tvSName).text = data.lastName
                        }
                        // Comparisons ignore case and accept a null value, which matches neither
                        // branch; for example, "FEMALE" takes the first label, while null or any
                        // other word shows "-".
                        if (data.gender.equals("Female", true)) {
                            findViewById<TextView>(R.id.tvGender).text = "Ελλάδα"
                        } else if (data.gender.equals("male", true)) {
                            findViewById<TextView>(R.id.tvGender).text = "Εξωτερικό"
                        } else {
                            findViewById<TextView>(R.id.tvGender).text = "-"
                        }
                        if (data.town.isNullOrEmpty()) {
                            findViewById<TextView>(R.id.tvTown).text = "-"
                        } else {
                            findViewById<TextView>(R.id.tvTown).text = data.town
                        }
                        if (data.photo.equals("yes", true)) {
                            findViewById<TextView>(R.id.tvPhoto).text = "Ναι"
                        } else if (data.photo.equals("no", true)) {
                            findViewById<TextView>(R.id.tvPhoto).text = "Όχι"
                        } else {
                            findViewById<TextView>(R.id.tvPhoto).text = "-"
                        }
                        // Dates are shown exactly as the server sends them, with no parsing or
                        // formatting.
                        findViewById<TextView>(R.id.tvSignUpDate).text = data.signUpDate
                        findViewById<TextView>(R.id.tvLastSignIn).text = data.lastLogin
                        // Three plan names are recognised regardless of case, so "YEARLY" picks
                        // the second label; an unknown or null plan shows "-".
                        if (data.subscription.equals("Monthly", true)) {
                            findViewById<TextView>(R.id.tvSubscription).text = "Μηνιαία"
                        } else if (data.subscription.equals("Yearly", true)) {
                            findViewById<TextView>(R.id.tvSubscription).text = "Ετήσια"
                        } else if (data.subscription.equals("Lifetime", true)) {
                            findViewById<TextView>(R.id.tvSubscription).text = "Ισόβια"
                        } else {
                            findViewById<TextView>(R.id.tvSubscription).text = "-"
                        }

                        // These flags arrive as text, so they are matched against the words "true"
                        // and "false" instead of being read as booleans.
                        if (data.newsletter.equals("true", true)) {
                            findViewById<TextView>(R.id.tvNewsletter).text = "Ενεργό"
                        } else if (data.newsletter.equals("false", true)) {
                            findViewById<TextView>(R.id.tvNewsletter).text = "Ανενεργό"
                        } else {
                            findViewById<TextView>(R.id.tvNewsletter).text = "-"
                        }

                        if (data.notification.equals("true", true)) {
                            findViewById<TextView>(R.id.tvNotifications).text = "Ενεργές"
                        } else if (data.notification.equals("false", true)) {
                            findViewById<TextView>(R.id.tvNotifications).text = "Ανενεργές"
                        } else {
                            findViewById<TextView>(R.id.tvNotifications).text = "-"
                        }

                        if (data.personaliseAds.equals("true", true)) {
                            findViewById<TextView>(R.id.tvAdvertising).text = "Ενεργές"
                        } else if (data.personaliseAds.equals("false", true)) {
                            findViewById<TextView>(R.id.tvAdvertising).text = "Ανενεργές"
                        } else {
                            findViewById<TextView>(R.id.tvAdvertising).text = "-"
                        }
                        if (data.meditationStatistics.equals("yes", true)) {
                            findViewById<TextView>(R.id.tvMeditationStatistics).text = "Ναι"
                        } else if (data.meditationStatistics.equals("no", true)) {
                            findViewById<TextView>(R.id.tvMeditationStatistics).text = "Όχι"
                        } else {
                            findViewById<TextView>(R.id.tvMeditationStatistics).text = "-"
                        }

                        if (data.journal.equals("yes", true)) {
                            findViewById<TextView>(R.id.tvJournal).text = "Ναι"
                        } else if (data.journal.equals("no", true)) {
                            findViewById<TextView>(R.id.tvJournal).text = "Όχι"
                        } else {
                            findViewById<TextView>(R.id.tvJournal).text = "-"
                        }
                        findViewById<TextView>(R.id.tvUserID).text = data.userId

                    } else {
                        // Any non-200 reply hides the progress bar and shows a generic error
                        // toast; the data fields are left untouched.
                        findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                        Toast.makeText(this@MyDataActivity, getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT)
                            .show()
                    }
                }

                // Called when no HTTP reply is obtained or it cannot be processed, for example
                // with no network; it is handled the same way as an error code.
                override fun onFailure(call: Call<MydataModel>, t: Throwable) {
                    findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                    Toast.makeText(this@MyDataActivity, getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT)
                        .show()
                }

            })

    }

    private fun clickListener() {

    }
}
