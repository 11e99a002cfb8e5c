/*
 * Shows a help and support screen with a styled header, a help paragraph in several colors, and
 * three contact actions. The paragraph joins two string resources with a literal " FAQ" piece
 * between them, and each piece gets its own color span. Tapping the paragraph opens
 * WebViewOpalActivity with "header" and "url" extras. Tapping the email label opens a chooser for
 * a mailto intent, and tapping the contact label opens the dialer with a number filled in. A font
 * scale above 1.0 is clamped before the layout is inflated.
 */
package com.daltetia.greece.activity

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.daltetia.greece.R

class HelpAndSupportActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val configuration: Configuration = resources.configuration
        // Runs before setContentView so the inflated text already uses the clamped scale.
        adjustFontScale(configuration)

        setContentView(R.layout.activity_help_and_support)
        val tview2 = SpannableStringBuilder()
        // first part of the help text in the text color
        val string2: String = getString(R.string.str_help_text2_1)
        val Sstring2 = SpannableString(string2)
        // The span covers the whole resource string, from index 0 to its length.
        Sstring2.setSpan(ForegroundColorSpan(ContextCompat.getColor(this@HelpAndSupportActivity, R.color.color_text_color)), 0, string2.length, 0)


        // build the string
        tview2.append(Sstring2)

        val font: Typeface = Typeface.createFromAsset(assets, "OpenSans-Bold.ttf")
        findViewById<TextView>(R.id.tvHeader).text = getString(R.string.str_help_support)
        findViewById<ImageView>(R.id.ivHeaderLeft).setImageResource(R.drawable.ic_close_light)
        findViewById<TextView>(R.id.tvHeader).setTextColor(ContextCompat.getColor(this@HelpAndSupportActivity, R.color.color_white))
        findViewById<TextView>(R.id.tvHeader).typeface = font
        findViewById<ImageView>(R.id.ivHeaderLeft).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.ivHeaderRight).setVisibility(View.GONE)

        // the FAQ link in the "view all" color
        val string3 = SpannableString(" FAQ\n")
        // Indices 0 to 5 cover all five characters of " FAQ\n", so the link text and its line
        // break take the view-all color.
        string3.setSpan(ForegroundColorSpan(ContextCompat.getColor(this@HelpAndSupportActivity, R.color.color_view_all)), 0, 5, 0)
        tview2.append(string3)

        // second part of the help text in the text color
        val string222: String = getString(R.string.str_help_text2_2)
        val Sstring222 = SpannableString(string222)
        Sstring222.setSpan(ForegroundColorSpan(ContextCompat.getColor(this@HelpAndSupportActivity, R.color.color_text_color)), 0, string222.length, 0)
        tview2.append(Sstring222)

        findViewById<TextView>(R.id.text2).setText(tview2, TextView.BufferType.SPANNABLE)
        // The whole paragraph is one click target, not only the FAQ piece.
        findViewById<TextView>(R.id.text2).setOnClickListener {
            val intent = Intent(this@HelpAndSupportActivity, WebViewOpalActivity::class.java)
            intent.putExtra("header", getString(R.string.str_faq))
            intent.putExtra("url", "https://www.support-site.example/app-help")
            startActivity(intent)
        }

        val email = "info@support-site.example"

        // fetch texts from the resource file
        val header = getString(R.string.str_help_support)
        val msg = getString(R.string.str_help_support)
        val title = getString(R.string.str_email)

        // let the user pick an email app to write to support
        findViewById<TextView>(R.id.tvEmail).setOnClickListener {
            // ACTION_SENDTO with a mailto URI narrows the chooser to apps that handle email; the
            // subject and body go in as extras.
            val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email"))
            intent.putExtra(Intent.EXTRA_SUBJECT, header)
            intent.putExtra(Intent.EXTRA_TEXT, msg)
            startActivity(Intent.createChooser(intent, title))
        }


        // open the dialer with the support number
        findViewById<TextView>(R.id.tvContact).setOnClickListener {
            // ACTION_DIAL only fills in the number in the dialer, and the user still places the
            // call.
            val intent2 = Intent(Intent.ACTION_DIAL)
            intent2.data = Uri.parse("tel:5550100")
            startActivity(intent2)
        }
    }

    /**
     * When the system font scale is above 1.0, it is set to 1.0 and scaledDensity is recomputed
     * from density, so sp text renders at the same size as dp text. For example, fontScale 1.3
     * with density 2.0 gives scaledDensity 2.0 instead of 2.6. Scales at or below 1.0 are left as
     * they are. The update is applied to the base context's resources.
     */
    private fun adjustFontScale(configuration: Configuration) {
        if (configuration.fontScale > 1.0) {
            configuration.fontScale = 1.0.toFloat()
            val metrics: DisplayMetrics = resources.displayMetrics
            val wm = getSystemService(WINDOW_SERVICE) as WindowManager
            // Refreshes the metrics from the default display before scaledDensity is overwritten.
            wm.defaultDisplay.getMetrics(metrics)
            metrics.scaledDensity = configuration.fontScale * metrics.density
            this.baseContext.resources.updateConfiguration(configuration, metrics)
        }
    }
}
