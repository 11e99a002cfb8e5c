/*
 * Lets the user request an export of their data. onCreate caps the font scale, reads the customer
 * ID and auth token from Prefs, sets up a header whose left icon closes the screen, and wires the
 * export button to callExportdata. That method sends an asynchronous request with the customer ID,
 * shows a progress view while it runs, and reports the outcome with a toast.
 */
package com.daltetia.greece.activity

import android.content.Context
import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.daltetia.greece.MyApplication
import com.daltetia.greece.R
import com.daltetia.greece.interfaces.ApiUtils
import com.daltetia.greece.model.StatusModel
import com.daltetia.greece.utils.AppDatabase
import kotlinx.android.synthetic.main.activity_export_data.*

class ExportDataActivity : AppCompatActivity() {

    private lateinit var db: AppDatabase
    private var customerId: String = ""
    private var authToken: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val config: Configuration = resources.configuration
        adjustFontScale(config)

        setContentView(R.layout.activity_export_data)

        // Both reads use !!, so the screen throws on open if Prefs or either value is null.
        customerId = MyApplication.prefs!!.customerId!!
        authToken = MyApplication.prefs!!.authToken!!
        val boldTypeface = Typeface.createFromAsset(assets, "OpenSans-Bold.ttf")
        db = AppDatabase.getDatabase(this@ExportDataActivity)

        tvHeader.text = "Εξαγωγή"
        ivHeaderLeft.setImageResource(R.drawable.ic_close_dark)
        tvHeader.setTextColor(ContextCompat.getColor(this, R.color.color_white))
        tvHeader.typeface = boldTypeface
        ivHeaderLeft.setOnClickListener { finish() }
        ivHeaderRight.visibility = View.GONE
        tvExportdata.setOnClickListener {
            callExportdata()
        }
    }

    // Applies the same capping as the other screens: a scale above 1, such as 1.15, is forced to
    // 1.0 and scaledDensity is recomputed from density; otherwise nothing changes.
    private fun adjustFontScale(configuration: Configuration) {
        if (configuration.fontScale > 1) {
            configuration.fontScale = 1.0f

            val metrics: DisplayMetrics = resources.displayMetrics
            val wm: WindowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
            wm.defaultDisplay.getMetrics(metrics)
            metrics.scaledDensity = configuration.fontScale * metrics.density
            baseContext.resources.updateConfiguration(configuration, metrics)
        }
    }

    private fun callExportdata() {

        // The progress view is shown before enqueuing and hidden in every callback branch.
        progress.visibility = View.VISIBLE
        val api = ApiUtils.getAPIService()
        val call = api.exportMyData(customerId)
        // enqueue runs the request off the main thread, and Retrofit on Android delivers both
        // callbacks on the main thread, so they can touch views directly.
        call.enqueue(object : retrofit2.Callback<StatusModel> {
            // Network errors and unparseable responses end up here.
            override fun onFailure(call: retrofit2.Call<StatusModel>, t: Throwable) {
                progress.visibility = View.GONE
                Toast.makeText(
                    this@ExportDataActivity,
                    getString(R.string.str_something_went_wrong),
                    Toast.LENGTH_SHORT
                ).show()
            }

            override fun onResponse(
                call: retrofit2.Call<StatusModel>,
                response: retrofit2.Response<StatusModel>
            ) {
                // A 200 response is checked for a success status; any other code reports an error.
                if (response.code() == 200) {
                    progress.visibility = View.GONE
                    val statusModel = response.body()
                    // A null body makes the left side null, and Kotlin's nullable equals then
                    // returns false, so the error toast shows; only a status of "success", in any
                    // letter case, closes the screen.
                    if (statusModel?.status.equals("success", ignoreCase = true)) {
                        Toast.makeText(
                            this@ExportDataActivity,
                            "Το email έχει σταλεί με επιτυχία.",
                            Toast.LENGTH_SHORT
                        ).show()
                        finish()
                    } else {
                        Toast.makeText(
                            this@ExportDataActivity,
                            getString(R.string.str_something_went_wrong),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    progress.visibility = View.GONE
                    Toast.makeText(
                        this@ExportDataActivity,
                        getString(R.string.str_something_went_wrong),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        })
    }

}
