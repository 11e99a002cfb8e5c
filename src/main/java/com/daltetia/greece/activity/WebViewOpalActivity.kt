/*
 * Opens the URL passed in the "url" extra in a WebView under a header titled by the "header"
 * extra, with a close button that finishes the activity. onCreate caps the font scale, styles the
 * header, reads both extras and hands the URL to startWebView. startWebView configures the view,
 * shows a progress bar and installs a client that keeps link navigation inside the view and hides
 * the bar when a page finishes or fails. Only then does it start loading.
 */
package com.daltetia.greece.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.daltetia.greece.R

class WebViewOpalActivity : AppCompatActivity() {

    /**
     * Filled once in onCreate from the intent extras.
     */
    var header: String = ""
    var url: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val configuration = this.resources.configuration
        adjustFontScale(configuration)
        setContentView(R.layout.activity_web_view_opel)

        val typeFaceBold = Typeface.createFromAsset(assets, "OpenSans-Bold.ttf")

        findViewById<TextView>(R.id.tvHeader).typeface = typeFaceBold

        findViewById<TextView>(R.id.tvHeader).setTextColor(
            ContextCompat.getColor(
                this@WebViewOpalActivity,
                R.color.color_white
            )
        )

        findViewById<ImageView>(R.id.ivHeaderRight).visibility = View.GONE
        findViewById<ImageView>(R.id.ivHeaderLeft).setImageResource(R.drawable.ic_close_light)
        findViewById<ImageView>(R.id.ivHeaderLeft).requestLayout()

        val activity = this
        findViewById<ImageView>(R.id.ivHeaderLeft).setOnClickListener {
            activity.finish()
        }

        val extras = intent.extras!!
        // getString returns null for a missing key, and toString on that null gives the text
        // "null", which is then shown as the header or passed to loadUrl.
        header = extras.getString("header").toString()
        val extras2 = intent.extras!!
        url = extras2.getString("url").toString()

        findViewById<TextView>(R.id.tvHeader).text = header
        startWebView(url)
    }

    private fun startWebView(url: String) {
        // Settings are applied before the client is set and before loadUrl, so the first page load
        // already uses them.
        val settings: WebSettings = findViewById<WebView>(R.id.webView).settings
        @SuppressLint("SetJavaScriptEnabled")
        settings.javaScriptEnabled = true

        findViewById<WebView>(R.id.webView).scrollBarStyle = WebView.SCROLLBARS_OUTSIDE_OVERLAY
        findViewById<WebView>(R.id.webView).settings.builtInZoomControls = false

        // Together these lay the page out at its viewport width and start zoomed out so the whole
        // width fits the screen.
        findViewById<WebView>(R.id.webView).settings.useWideViewPort = true;
        findViewById<WebView>(R.id.webView).settings.loadWithOverviewMode = true;


        // Shown before loading starts; only the client callbacks below hide it again.
        findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
        // Keeps page text at 100 percent zoom.
        settings.textZoom = 100

        findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {
            // Returning true after loading the URL itself keeps every followed link inside this
            // WebView instead of handing it to another app.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                view.loadUrl(url)
                return true
            }

            // Can run once per finished page, including each link followed; hiding an already
            // hidden bar has no effect.
            override fun onPageFinished(view: WebView, url: String) {
                findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
            }

            // On a load error the bar is hidden and the error description is shown briefly in a
            // toast.
            override fun onReceivedError(
                view: WebView,
                errorCode: Int,
                description: String,
                failingUrl: String
            ) {
                findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                Toast.makeText(this@WebViewOpalActivity, "Error:$description", Toast.LENGTH_SHORT)
                    .show()
            }
        }
        findViewById<WebView>(R.id.webView).loadUrl(url)
    }

    /**
     * Resets any system font scale above 1.0 to 1.0 and recomputes scaledDensity from density; it
     * runs before the layout is inflated.
     */
    private fun adjustFontScale(configuration: Configuration) {
        if (configuration.fontScale > 1.0)
        {
            configuration.fontScale = 1.toFloat()
            val metrics = resources.displayMetrics
            val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
            wm.defaultDisplay.getMetrics(metrics)
            metrics.scaledDensity = configuration.fontScale * metrics.density
            baseContext.resources.updateConfiguration(configuration, metrics)
        }
    }
}
