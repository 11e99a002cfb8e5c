/*
 * Shows one text screen built from intent extras: either a ChapterModel with a header title, or a
 * CourseModel whose preview text becomes the body. onCreate caps the font scale before inflating
 * the layout, then picks a mode by whether the "chapterModel" extra is present. It renders HTML
 * strings into the detail views, and for the terms or FAQ title it reveals seven extra detail
 * views and fills them from numbered string resources. Taps on some of those views go through
 * onClick and open WebTextActivity with a ChapterModel holding either the privacy text or the
 * terms text.
 */
package com.daltetia.greece.activity

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.daltetia.greece.R
import com.daltetia.greece.model.ChapterModel
import com.daltetia.greece.model.CourseModel
import kotlinx.android.synthetic.main.activity_chapter_text.*

class ChapterTextActivity : AppCompatActivity(), View.OnClickListener {

    // Assigned only when the extras lack a "chapterModel" key; in the other mode it stays
    // uninitialized, and reading it then throws UninitializedPropertyAccessException.
    private lateinit var courseModel: CourseModel
    // Assigned together with courseTitle, and only when the extras hold "chapterModel".
    private lateinit var chapterModel: ChapterModel
    // Besides the header text, this value decides which extra detail views are filled and which
    // taps in onClick open a page.
    private lateinit var courseTitle: String

    // Dispatches on the tapped view's id, taken from the com.daltetia.greece.meditation R class
    // rather than this package's R. The same view can act differently depending on courseTitle:
    // with the FAQ title, detail 3 opens the privacy page and detail 6 opens the terms page; with
    // any other title, detail 4 opens privacy while detail 3 and detail 6 do nothing. The view is
    // force-unwrapped, so a null argument throws.
    override fun onClick(view: View?) {

        when (view!!.id) {
            com.daltetia.greece.meditation.R.id.tvChapterDetail2->{
                loadActivityturms()
            }
            com.daltetia.greece.meditation.R.id.tvChapterDetail3->{
                // The comparison is against a localized string resource, so the match follows the
                // current app language rather than a fixed literal.
                if(courseTitle.equals(getString(R.string.str_faq))) {
                    loadActivity()
                }
            }
            com.daltetia.greece.meditation.R.id.tvChapterDetail4->{
                if(!courseTitle.equals(getString(R.string.str_faq))) {
                    loadActivity()

                }
            }
            com.daltetia.greece.meditation.R.id.tvChapterDetail6->{
                if(courseTitle.equals(getString(R.string.str_faq))) {
                    loadActivityturms()
                }
            }
            com.daltetia.greece.meditation.R.id.tvChapterDetail7->{
                loadActivity()
            }

        }

    }

    // Caps the system font scale at 1.0 so the layout is not enlarged
    private fun adjustFontScale(configuration: Configuration) {
        // Only scales above 1.0 are changed. For example, a user scale of 1.3 becomes 1.0, while a
        // smaller scale such as 0.85 is left as it is.
        if (configuration.fontScale > 1.0) {
            configuration.fontScale = 1.0f
            val metrics = resources.displayMetrics
            val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
            wm.defaultDisplay.getMetrics(metrics)
            // scaledDensity controls how sp sizes turn into pixels. With fontScale fixed at 1.0
            // and a density of 2.75, it becomes 2.75, so sp text renders at the same size as dp.
            metrics.scaledDensity = configuration.fontScale * metrics.density
            // Pushes the edited configuration into the base context's resources, so views inflated
            // afterwards use the capped scale. This is why onCreate calls it before
            // setContentView.
            baseContext.resources.updateConfiguration(configuration, metrics)
        }
    }

    // Builds a ChapterModel in memory with the privacy text and an empty title. It passes the
    // model under the same two extra keys this activity reads, "chapterModel" and "courseTitle",
    // with the privacy label as the title.
    private fun loadActivity() {
        val privacymodel = ChapterModel()
        privacymodel.textChapter = resources.getString(R.string.privacy_text)
        privacymodel.title = ""

        val intent = Intent(this, WebTextActivity::class.java)
        intent.putExtra("chapterModel", privacymodel)
        intent.putExtra("courseTitle", getString(R.string.str_privacy))
        startActivity(intent)
    }

    // Works the same way as loadActivity, but sends the terms text and the terms label instead of
    // the privacy ones.
    private fun loadActivityturms() {
        val privacymodel = ChapterModel()
        privacymodel.textChapter = resources.getString(R.string.terms_texts)
        privacymodel.title = ""

        val intent = Intent(this, WebTextActivity::class.java)
        intent.putExtra("chapterModel", privacymodel)
        intent.putExtra("courseTitle", getString(R.string.str_terms))
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val configuration = resources.configuration
        adjustFontScale(configuration)
        setContentView(R.layout.activity_chapter_text)
        // Extras are required: the non-null assertion throws if the activity was started without
        // any.
        val extraBundle = intent.extras!!
        // The presence of the "chapterModel" key selects the mode. In this mode "courseTitle" must
        // also be present as a String, because the cast to a non-null String fails on a missing or
        // null value.
        if (extraBundle.containsKey("chapterModel")) {
            chapterModel = extraBundle["chapterModel"] as ChapterModel
            courseTitle = extraBundle["courseTitle"] as String
        } else {
            // In course mode "courseModel" must be present; the cast throws if it is absent or
            // holds another type.
            courseModel = extraBundle["courseModel"] as CourseModel
        }

        // The four typefaces are loaded from the assets folder on each creation. A missing asset
        // file makes createFromAsset throw.
        val montserratBold = Typeface.createFromAsset(assets, "OpenSans-Bold.ttf")
        val montserratRegular = Typeface.createFromAsset(assets, "OpenSans-Regular.ttf")
        val montserratLight = Typeface.createFromAsset(assets, "OpenSans-Light.ttf")
        val montserratItalic = Typeface.createFromAsset(assets, "OpenSans-Italic.ttf")
        tvHeader.typeface = montserratBold
        tvChapterTitle.typeface = montserratRegular
        tvChapterSubTitle.typeface = montserratRegular
        tvChapterDetail2.typeface = montserratRegular
        tvChapterDetail3.typeface = montserratRegular
        tvChapterDetail4.typeface = montserratRegular
        tvChapterDetail5.typeface = montserratRegular
        tvChapterDetail6.typeface = montserratRegular
        tvChapterDetail7.typeface = montserratRegular
        tvChapterDetail8.typeface = montserratRegular
        tvChapterDetail.typeface = montserratRegular

        tvHeader.setTextColor(ContextCompat.getColor(this, R.color.color_white))
        ivHeaderRight.visibility = View.GONE
        ivHeaderLeft.setImageResource(R.drawable.ic_close_light)
        ivHeaderLeft.requestLayout()
        // The listener is registered on seven detail views, and onClick decides which taps have
        // any effect.
        tvChapterDetail3.setOnClickListener(this)
        tvChapterDetail4.setOnClickListener(this)
        tvChapterDetail6.setOnClickListener(this)
        tvChapterDetail7.setOnClickListener(this)
        tvChapterDetail2.setOnClickListener(this)
        tvChapterDetail8.setOnClickListener(this)
        tvChapterDetail5.setOnClickListener(this)

        if (extraBundle.containsKey("chapterModel")) {
            // An empty courseTitle falls back to the generic courses label in the header.
            if (!TextUtils.isEmpty(courseTitle))
                tvHeader.text = courseTitle
            else
                tvHeader.text = getString(R.string.str_courses)
            // Title and subtitle are shown only for a non-empty chapter title; otherwise both
            // views keep whatever visibility the layout gives them.
            if (!chapterModel.title.equals("")) {
                tvChapterTitle.visibility = View.VISIBLE
                tvChapterSubTitle.visibility = View.VISIBLE
                tvChapterTitle.text = chapterModel.title
                tvChapterSubTitle.text = chapterModel.subTitle
            }
            // The Html.fromHtml overload that takes flags exists from API 24. Older devices use
            // the single-argument form, so the else branch repeats the same content without the
            // compact flag.
            if (Build.VERSION.SDK_INT >= 24) {
                tvChapterDetail.text = Html.fromHtml(chapterModel.textChapter, Html.FROM_HTML_MODE_COMPACT)
                // Only the terms and FAQ titles reveal detail views 2 to 8 and fill each one from
                // its matching numbered string, for example terms_texts3 into detail 3. Any other
                // title leaves those views as the layout set them.
                if (courseTitle.equals(getString(R.string.str_terms))){
                    tvChapterDetail2.visibility = View.VISIBLE
                    tvChapterDetail3.visibility = View.VISIBLE
                    tvChapterDetail4.visibility = View.VISIBLE
                    tvChapterDetail5.visibility = View.VISIBLE
                    tvChapterDetail6.visibility = View.VISIBLE
                    tvChapterDetail7.visibility = View.VISIBLE
                    tvChapterDetail8.visibility = View.VISIBLE
                    tvChapterDetail2.text = Html.fromHtml(getString(R.string.terms_texts2), Html.FROM_HTML_MODE_COMPACT)
                    tvChapterDetail3.text = Html.fromHtml(getString(R.string.terms_texts3), Html.FROM_HTML_MODE_COMPACT)
                    tvChapterDetail4.text = Html.fromHtml(getString(R.string.terms_texts4), Html.FROM_HTML_MODE_COMPACT)
                    tvChapterDetail5.text = Html.fromHtml(getString(R.string.terms_texts5), Html.FROM_HTML_MODE_COMPACT)
                    tvChapterDetail6.text = Html.fromHtml(getString(R.string.terms_texts6), Html.FROM_HTML_MODE_COMPACT)
                    tvChapterDetail7.text = Html.fromHtml(getString(R.string.terms_texts7), Html.FROM_HTML_MODE_COMPACT)
                    tvChapterDetail8.text = Html.fromHtml(getString(R.string.terms_texts8), Html.FROM_HTML_MODE_COMPACT)
                }else if (courseTitle.equals(getString(R.string.str_faq))){
                    tvChapterDetail2.visibility = View.VISIBLE
                    tvChapterDetail3.visibility = View.VISIBLE
                    tvChapterDetail4.visibility = View.VISIBLE
                    tvChapterDetail5.visibility = View.VISIBLE
                    tvChapterDetail6.visibility = View.VISIBLE
                    tvChapterDetail7.visibility = View.VISIBLE
                    tvChapterDetail8.visibility = View.VISIBLE
                    tvChapterDetail2.text = Html.fromHtml(getString(R.string.faq_text2), Html.FROM_HTML_MODE_COMPACT)
                    tvChapterDetail3.text = Html.fromHtml(getString(R.string.faq_text3), Html.FROM_HTML_MODE_COMPACT)
                    tvChapterDetail4.text = Html.fromHtml(getString(R.string.faq_text4), Html.FROM_HTML_MODE_COMPACT)
                    tvChapterDetail5.text = Html.fromHtml(getString(R.string.faq_text5), Html.FROM_HTML_MODE_COMPACT)
                    tvChapterDetail6.text = Html.fromHtml(getString(R.string.faq_text6), Html.FROM_HTML_MODE_COMPACT)
                    tvChapterDetail7.text = Html.fromHtml(getString(R.string.faq_text7), Html.FROM_HTML_MODE_COMPACT)
                    tvChapterDetail8.text = Html.fromHtml(getString(R.string.faq_text8), Html.FROM_HTML_MODE_COMPACT)
                }
            } else {
                // This is the pre-24 path, which renders the same strings without
                // FROM_HTML_MODE_COMPACT.
                tvChapterDetail.text = Html.fromHtml(chapterModel.textChapter)
                if (courseTitle.equals(getString(R.string.str_terms))){
                    tvChapterDetail2.visibility = View.VISIBLE
                    tvChapterDetail3.visibility = View.VISIBLE
                    tvChapterDetail4.visibility = View.VISIBLE
                    tvChapterDetail5.visibility = View.VISIBLE
                    tvChapterDetail6.visibility = View.VISIBLE
                    tvChapterDetail7.visibility = View.VISIBLE
                    tvChapterDetail8.visibility = View.VISIBLE
                    tvChapterDetail2.text = Html.fromHtml(getString(R.string.terms_texts2))
                    tvChapterDetail3.text = Html.fromHtml(getString(R.string.terms_texts3))
                    tvChapterDetail4.text = Html.fromHtml(getString(R.string.terms_texts4))
                    tvChapterDetail5.text = Html.fromHtml(getString(R.string.terms_texts5))
                    tvChapterDetail6.text = Html.fromHtml(getString(R.string.terms_texts6))
                    tvChapterDetail7.text = Html.fromHtml(getString(R.string.terms_texts7))
                    tvChapterDetail8.text = Html.fromHtml(getString(R.string.terms_texts8))
                }else if (courseTitle.equals(getString(R.string.str_faq))){
                    tvChapterDetail2.visibility = View.VISIBLE
                    tvChapterDetail3.visibility = View.VISIBLE
                    tvChapterDetail4.visibility = View.VISIBLE
                    tvChapterDetail5.visibility = View.VISIBLE
                    tvChapterDetail6.visibility = View.VISIBLE
                    tvChapterDetail7.visibility = View.VISIBLE
                    tvChapterDetail8.visibility = View.VISIBLE
                    tvChapterDetail2.text = Html.fromHtml(getString(R.string.faq_text2))
                    tvChapterDetail3.text = Html.fromHtml(getString(R.string.faq_text3))
                    tvChapterDetail4.text = Html.fromHtml(getString(R.string.faq_text4))
                    tvChapterDetail5.text = Html.fromHtml(getString(R.string.faq_text5))
                    tvChapterDetail6.text = Html.fromHtml(getString(R.string.faq_text6))
                    tvChapterDetail7.text = Html.fromHtml(getString(R.string.faq_text7))
                    tvChapterDetail8.text = Html.fromHtml(getString(R.string.faq_text8))
                }
            }
        } else {
            // In course mode the course title fills both the header and the chapter title, the
            // subtitle comes from the course, and the preview text becomes the body.
            tvHeader.text = courseModel.title
            tvChapterTitle.text = courseModel.title
            tvChapterSubTitle.text = courseModel.subTitle
            // Uses the same API 24 split as the chapter branch.
            if (Build.VERSION.SDK_INT >= 24) {
                tvChapterDetail.text = Html.fromHtml(courseModel.previewText, Html.FROM_HTML_MODE_COMPACT)
            } else {
                tvChapterDetail.text = Html.fromHtml(courseModel.previewText)
            }
        }
        // LinkMovementMethod makes links inside the rendered HTML spans respond to taps. It is
        // applied after the text has been set in either mode.
        tvChapterDetail.movementMethod = LinkMovementMethod.getInstance()
        tvChapterDetail2.movementMethod = LinkMovementMethod.getInstance()
        tvChapterDetail8.movementMethod = LinkMovementMethod.getInstance()
        tvChapterDetail7.movementMethod = LinkMovementMethod.getInstance()
        tvChapterDetail4.movementMethod = LinkMovementMethod.getInstance()
        tvChapterDetail3.movementMethod = LinkMovementMethod.getInstance()
        tvChapterDetail5.movementMethod = LinkMovementMethod.getInstance()
        // The left header icon, given the close drawable above, finishes this activity and returns
        // to the screen that started it.
        ivHeaderLeft.setOnClickListener { finish() }
    }
}
