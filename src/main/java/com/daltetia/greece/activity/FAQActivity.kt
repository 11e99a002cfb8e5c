/*
 * Shows a static FAQ screen. It caps the font scale before inflating the layout, then styles the
 * header with a bold Open Sans title and a close icon that finishes the activity, and hides the
 * right header icon.
 */
package com.daltetia.greece.activity

import android.content.Context
import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.daltetia.greece.R
import kotlinx.android.synthetic.main.activity_faq.*

class FAQActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val config: Configuration = resources.configuration
        adjustFontScale(config)

        setContentView(R.layout.activity_faq)

        val boldTypeface = Typeface.createFromAsset(assets, "OpenSans-Bold.ttf")
        tvHeader.text = getString(R.string.str_faq)
        ivHeaderLeft.setImageResource(R.drawable.ic_close_light)
        tvHeader.setTextColor(ContextCompat.getColor(this, R.color.color_white))
        tvHeader.typeface = boldTypeface
        ivHeaderLeft.setOnClickListener { finish() }
        ivHeaderRight.visibility = View.GONE
    }

    // Forces any font scale above 1.0 down to 1.0 (for example, 1.3 becomes 1.0) and recomputes
    // scaledDensity as density times that scale; values of 1.0 or less stay as they are.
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
}
