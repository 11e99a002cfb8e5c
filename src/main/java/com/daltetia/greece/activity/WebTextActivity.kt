/*
 * Shows a screen of fixed HTML text: six string resources, a privacy text followed by per-browser
 * HTTPS support notes, are parsed into styled text in six text views under a header with a close
 * button. Intent extras only decide the header and title area. A "chapterModel" extra shows a
 * course title, or a fallback string, with the chapter's title and subtitle. Otherwise a
 * "courseModel" extra fills the header, title and subtitle from the course. The body text is the
 * same in both cases, only the HTML parsing call differs by API level, and the font scale is
 * capped before the layout is inflated so sp-sized text never grows past 1.0.
 */
package com.daltetia.greece.activity

import android.content.Context
import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.daltetia.greece.R
import com.daltetia.greece.model.ChapterModel
import com.daltetia.greece.model.CourseModel

class WebTextActivity : AppCompatActivity() {

    /**
     * Set together with courseTitle only when the intent carries a "chapterModel" extra; reading
     * either of them in course mode throws UninitializedPropertyAccessException.
     */
    private lateinit var chapterModel: ChapterModel
    private lateinit var courseTitle: String
    /**
     * Set only when no "chapterModel" extra exists, so it is read only in the else branch of the
     * same key check further down.
     */
    private lateinit var courseModel: CourseModel


    /**
     * Order matters: adjustFontScale must run before setContentView so the views are inflated with
     * the capped scale, and the extras must be read before the header and title are filled.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val configuration = this.resources.configuration
        adjustFontScale(configuration)
        setContentView(R.layout.activity_web_text)

        // Launching without any extras throws NullPointerException here; the activity requires one
        // of the two model extras.
        val extras = intent.extras!!
        // Presence of the key alone picks the mode; the same check is repeated below to choose
        // which fields to display, so both checks must stay in step with these assignments.
        if(extras.containsKey("chapterModel")){
            chapterModel = extras["chapterModel"] as ChapterModel
            courseTitle = extras["courseTitle"] as String
        } else{
            courseModel = extras["courseModel"] as CourseModel
        }

        // Both font files must exist in the app assets or typeface creation fails.
        val typeFaceBold = Typeface.createFromAsset(assets, "OpenSans-Bold.ttf")
        val typeFaceRegular = Typeface.createFromAsset(assets, "OpenSans-Regular.ttf")

        findViewById<TextView>(R.id.tvHeader).typeface = typeFaceBold
        findViewById<TextView>(R.id.tvChapterTitle).typeface = typeFaceRegular
        findViewById<TextView>(R.id.tvChapterSubTitle).typeface = typeFaceRegular

        // Only the first and last detail views get the regular font; the four browser note views
        // keep the typeface from the layout.
        findViewById<TextView>(R.id.tvChapterDetail).typeface = typeFaceRegular
        findViewById<TextView>(R.id.tvChapterDetail5).typeface = typeFaceRegular

        // Header styling: white text, right icon hidden, left icon swapped to a close icon and
        // laid out again so the new drawable is measured.
        findViewById<TextView>(R.id.tvHeader).setTextColor(ContextCompat.getColor(this@WebTextActivity, R.color.color_white))
        findViewById<ImageView>(R.id.ivHeaderRight).visibility = View.GONE
        findViewById<ImageView>(R.id.ivHeaderLeft).setImageResource(R.drawable.ic_close_light)
        findViewById<ImageView>(R.id.ivHeaderLeft).requestLayout()

        if(extras.containsKey("chapterModel")) {
            // isEmpty treats an empty course title as missing, so the header falls back to the
            // generic courses string.
            if (!TextUtils.isEmpty(courseTitle)) {
                findViewById<TextView>(R.id.tvHeader).text = courseTitle
            } else {
                findViewById<TextView>(R.id.tvHeader).text = getString(R.string.str_courses)
            }
            // When the title is exactly the empty string, the title and subtitle views keep the
            // visibility the layout gives them; any other title, even a single space, makes both
            // visible and fills them, including a blank subtitle.
            if(chapterModel.title != ""){
                findViewById<TextView>(R.id.tvChapterTitle).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvChapterSubTitle).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvChapterTitle).text = chapterModel.title
                findViewById<TextView>(R.id.tvChapterSubTitle).text = chapterModel.subTitle

            }

            // The flag-taking fromHtml exists from API 24; compact mode separates paragraphs,
            // headings, lists, list items and divs with single line breaks instead of the blank
            // lines of legacy parsing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                findViewById<TextView>(R.id.tvChapterDetail).text = Html.fromHtml(
                        getString(R.string.privacy_text)
                        , Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM or
                        Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST or
                        Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING or
                        Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV or
                        Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH or
                        Html.FROM_HTML_MODE_COMPACT
                )



                // Each browser note view gets its own string resource, parsed with the same flags
                // as the privacy text.
                findViewById<TextView>(R.id.tvChapterDetail1).text = Html.fromHtml(
                        getString(R.string.str_internet_explorer_https_support)
                        , Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM or
                        Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST or
                        Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING or
                        Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV or
                        Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH or
                        Html.FROM_HTML_MODE_COMPACT
                )



                findViewById<TextView>(R.id.tvChapterDetail2).text = Html.fromHtml(
                        getString(R.string.str_safari_https_support)
                        , Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM or
                        Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST or
                        Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING or
                        Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV or
                        Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH or
                        Html.FROM_HTML_MODE_COMPACT
                )



                findViewById<TextView>(R.id.tvChapterDetail3).text = Html.fromHtml(
                        getString(R.string.str_chrome_https_support)
                        , Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM or
                        Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST or
                        Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING or
                        Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV or
                        Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH or
                        Html.FROM_HTML_MODE_COMPACT
                )



                findViewById<TextView>(R.id.tvChapterDetail4).text = Html.fromHtml(
                        getString(R.string.str_firefox_https_support)
                        , Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM or
                        Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST or
                        Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING or
                        Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV or
                        Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH or
                        Html.FROM_HTML_MODE_COMPACT
                )

                // The closing privacy text is placed after the four browser notes.
                findViewById<TextView>(R.id.tvChapterDetail5).text = Html.fromHtml(
                    getString(R.string.privacy_text2)
                    , Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM or
                    Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST or
                    Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING or
                    Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV or
                    Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH or
                    Html.FROM_HTML_MODE_COMPACT
                )


            } else {
                // Below API 24 only the single-argument fromHtml exists. It parses in legacy mode,
                // so block elements are separated by blank lines and spacing differs from the
                // branch above. Each annotation only silences the deprecation warning for its
                // call.
                @Suppress("DEPRECATION")
                findViewById<TextView>(R.id.tvChapterDetail).text = Html.fromHtml(getString(R.string.privacy_text))
                @Suppress("DEPRECATION")
                findViewById<TextView>(R.id.tvChapterDetail1).text = Html.fromHtml(getString(R.string.str_internet_explorer_https_support))
                @Suppress("DEPRECATION")
                findViewById<TextView>(R.id.tvChapterDetail2).text = Html.fromHtml(getString(R.string.str_safari_https_support))
                @Suppress("DEPRECATION")
                findViewById<TextView>(R.id.tvChapterDetail3).text = Html.fromHtml(getString(R.string.str_chrome_https_support))
                @Suppress("DEPRECATION")
                findViewById<TextView>(R.id.tvChapterDetail4).text = Html.fromHtml(getString(R.string.str_firefox_https_support))
                @Suppress("DEPRECATION")
                findViewById<TextView>(R.id.tvChapterDetail5).text = Html.fromHtml(getString(R.string.privacy_text2))
            }
        } else {
            // Course mode puts the same course title in both the header and the title view, and
            // never changes title or subtitle visibility, so both depend on the layout defaults.
            findViewById<TextView>(R.id.tvHeader).text = courseModel.title
            findViewById<TextView>(R.id.tvChapterTitle).text = courseModel.title
            findViewById<TextView>(R.id.tvChapterSubTitle).text = courseModel.subTitle



            // Same six resources and flags as the chapter branch; any change to the body text must
            // be made in both branches to keep the two modes identical.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                findViewById<TextView>(R.id.tvChapterDetail).text = Html.fromHtml(
                    getString(R.string.privacy_text)
                    , Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM or
                            Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST or
                            Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING or
                            Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV or
                            Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH or
                            Html.FROM_HTML_MODE_COMPACT
                )



                findViewById<TextView>(R.id.tvChapterDetail1).text = Html.fromHtml(
                    getString(R.string.str_internet_explorer_https_support)
                    , Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM or
                            Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST or
                            Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING or
                            Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV or
                            Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH or
                            Html.FROM_HTML_MODE_COMPACT
                )



                findViewById<TextView>(R.id.tvChapterDetail2).text = Html.fromHtml(
                    getString(R.string.str_safari_https_support)
                    , Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM or
                            Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST or
                            Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING or
                            Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV or
                            Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH or
                            Html.FROM_HTML_MODE_COMPACT
                )



                findViewById<TextView>(R.id.tvChapterDetail3).text = Html.fromHtml(
                    getString(R.string.str_chrome_https_support)
                    , Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM or
                            Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST or
                            Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING or
                            Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV or
                            Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH or
                            Html.FROM_HTML_MODE_COMPACT
                )



                findViewById<TextView>(R.id.tvChapterDetail4).text = Html.fromHtml(
                    getString(R.string.str_firefox_https_support)
                    , Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM or
                            Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST or
                            Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING or
                            Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV or
                            Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH or
                            Html.FROM_HTML_MODE_COMPACT
                )



                findViewById<TextView>(R.id.tvChapterDetail5).text = Html.fromHtml(
                    getString(R.string.privacy_text2)
                    , Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM or
                            Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST or
                            Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING or
                            Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV or
                            Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH or
                            Html.FROM_HTML_MODE_COMPACT
                )


            } else {
                @Suppress("DEPRECATION")
                findViewById<TextView>(R.id.tvChapterDetail).text = Html.fromHtml(getString(R.string.privacy_text))
                @Suppress("DEPRECATION")
                findViewById<TextView>(R.id.tvChapterDetail1).text = Html.fromHtml(getString(R.string.str_internet_explorer_https_support))
                @Suppress("DEPRECATION")
                findViewById<TextView>(R.id.tvChapterDetail2).text = Html.fromHtml(getString(R.string.str_safari_https_support))
                @Suppress("DEPRECATION")
                findViewById<TextView>(R.id.tvChapterDetail3).text = Html.fromHtml(getString(R.string.str_chrome_https_support))
                @Suppress("DEPRECATION")
                findViewById<TextView>(R.id.tvChapterDetail4).text = Html.fromHtml(getString(R.string.str_firefox_https_support))
                @Suppress("DEPRECATION")
                findViewById<TextView>(R.id.tvChapterDetail5).text = Html.fromHtml(getString(R.string.privacy_text2))
            }
        }

        // LinkMovementMethod makes the link spans produced by fromHtml respond to taps; without it
        // the links render but do nothing.
        findViewById<TextView>(R.id.tvChapterDetail).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.tvChapterDetail1).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.tvChapterDetail2).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.tvChapterDetail3).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.tvChapterDetail4).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.tvChapterDetail5).movementMethod = LinkMovementMethod.getInstance()

        // Captured so the click lambda can finish this activity, which closes the screen and
        // returns to whatever launched it.
        val activity = this
        findViewById<ImageView>(R.id.ivHeaderLeft).setOnClickListener {
            activity.finish()
        }
    }

    /**
     * Caps the user's font scale at 1.0 for this activity. Example: a system scale of 1.3 on a
     * screen with density 2.75 gives scaledDensity 1.0 × 2.75 = 2.75 instead of 3.575, so 16sp
     * text renders at 44 px rather than about 57 px. A scale of 1.0 or less, such as 0.85, is left
     * unchanged.
     */
    private fun adjustFontScale(configuration: Configuration) {
        if (configuration.fontScale > 1.0)
        {
            // Only the scale is replaced; all other configuration fields are passed back
            // unchanged.
            configuration.fontScale = 1.toFloat()
            val metrics = resources.displayMetrics
            val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
            // Refreshes the metrics from the default display so scaledDensity below is recomputed
            // from the current density.
            wm.defaultDisplay.getMetrics(metrics)
            metrics.scaledDensity = configuration.fontScale * metrics.density
            // Applies the capped configuration and metrics to the base context's resources, so
            // text sized in sp uses the capped density.
            baseContext.resources.updateConfiguration(configuration, metrics)
        }
    }
}
