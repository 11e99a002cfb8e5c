/*
 * Shows the privacy menu: a header whose left icon closes the screen, and a list of rows that each
 * open another screen. onCreate caps the font scale before inflating the layout and reads the
 * customer from prefs. It then shows or hides the data-permissions row based on a prefs flag
 * before wiring up the row clicks.
 */
package com.daltetia.greece.activity

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.daltetia.greece.MyApplication
import com.daltetia.greece.R
import com.daltetia.greece.utils.AppDatabase

class PrivacyPolicyActivity : AppCompatActivity() {

    private var authToken: String? = ""
    private var customerId: String = ""
    private lateinit var db: AppDatabase

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val configuration = this.resources.configuration
        // Runs before setContentView so the layout is inflated with the capped scale.
        adjustFontScale(configuration)
        setContentView(R.layout.activity_privacy_policy)
        // Throws NullPointerException if prefs or its customerId is null.
        customerId = MyApplication.prefs?.customerId!!
        authToken = MyApplication.prefs!!.authToken
        val typeface = Typeface.createFromAsset(assets, "OpenSans-Bold.ttf")
        db = AppDatabase.getDatabase(this)

        findViewById<TextView>(R.id.tvHeader).text = "Προσωπικά Δεδομένα"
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
        // When is_domain is true, the data-permissions row and its divider are hidden; otherwise
        // both are shown. A null flag throws.
        if (MyApplication.prefs?.is_domain!!) {
            findViewById<RelativeLayout>(R.id.layDataPermition).visibility = View.GONE
            findViewById<View>(R.id.viewDataPermition).visibility = View.GONE
        }else{
            findViewById<RelativeLayout>(R.id.layDataPermition).visibility = View.VISIBLE
            findViewById<View>(R.id.viewDataPermition).visibility = View.VISIBLE
        }
        clickListener()
    }


    // Caps the font scale at 1.0 so large system fonts don't enlarge the layout.
    private fun adjustFontScale(configuration: Configuration) {
        // Same cap as in MyDataActivity: a scale of 1.3 becomes 1.0, and scaledDensity is rebuilt
        // from it.
        if (configuration.fontScale > 1.0) {
            configuration.fontScale = 1.0f
            val metrics = resources.displayMetrics
            val wm = getSystemService(WINDOW_SERVICE) as WindowManager
            wm.defaultDisplay.getMetrics(metrics)
            metrics.scaledDensity = configuration.fontScale * metrics.density
            baseContext.resources.updateConfiguration(configuration, metrics)
        }
    }

    /**
     * Each row opens its own screen on top of this one, which stays on the back stack.
     */
    private fun clickListener() {
        findViewById<RelativeLayout>(R.id.layPrivacyPolicy).setOnClickListener {
            // The web view screen receives its title and page address as the "header" and "url"
            // extras.
            startActivity(
                Intent(
                    this,
                    WebViewOpalActivity::class.java
                ).putExtra("header", getString(R.string.str_privacy))
                    .putExtra(
                        "url",
                        "https://www.calm-app.example/privacy-policy"
                    )
            )
        }

        findViewById<RelativeLayout>(R.id.layMyData).setOnClickListener {
            startActivity(Intent(this, MyDataActivity::class.java))
        }

        findViewById<RelativeLayout>(R.id.layDataPermition).setOnClickListener {
            startActivity(Intent(this, DataPermissionsActivity::class.java))
        }

        findViewById<RelativeLayout>(R.id.layExportData).setOnClickListener {
            startActivity(Intent(this, ExportDataActivity::class.java))
        }

        // The delete-data row leads to the account preferences screen rather than a dedicated one.
        findViewById<RelativeLayout>(R.id.layDeletedata).setOnClickListener {
            startActivity(Intent(this, AccountPrefrenceActivity::class.java))
        }
    }
}
