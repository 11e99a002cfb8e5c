/*
 * Checks the help, FAQ and text pages. On the help screen, its mail, phone and page actions must
 * start the right intents. The chapter-text and full-text screens must show the headers and bodies
 * passed to them. Each click is read back with nextStartedActivity, which removes the intent from
 * Robolectric's queue so the next call sees the next launch. Target screens are built from that
 * same recorded intent, so they get exactly the extras the source screen attached.
 */
package com.daltetia.greece.jobs

import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.daltetia.greece.AppTest
import com.daltetia.greece.R
import com.daltetia.greece.activity.ChapterTextActivity
import com.daltetia.greece.activity.FAQActivity
import com.daltetia.greece.activity.HelpAndSupportActivity
import com.daltetia.greece.activity.WebTextActivity
import com.daltetia.greece.activity.WebViewOpalActivity
import com.daltetia.greece.model.ChapterModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Web and text pages (WebViewOpalActivity, ChapterTextActivity, WebTextActivity, FAQActivity, HelpAndSupportActivity). */
class WebPagesTest : AppTest() {

    /**
     * A null or non-TextView view makes the cast throw, so a missing view fails the test instead
     * of comparing an empty string.
     */
    private fun text(v: View?) = (v as TextView).text.toString()

    @Test
    fun helpAndSupportOpensThePageMailAndDialer() {
        val help = Robolectric.buildActivity(HelpAndSupportActivity::class.java).setup().get()
        assertEquals(help.getString(R.string.str_help_support), text(help.findViewById(R.id.tvHeader)))
        help.findViewById<View>(R.id.tvEmail).performClick()
        // The mail tap starts a chooser, so the mail intent itself is read from the chooser's
        // EXTRA_INTENT extra.
        val chooser = shadowOf(help).nextStartedActivity
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:info@support-site.example", mail.dataString)
        help.findViewById<View>(R.id.tvContact).performClick()
        val dial = shadowOf(help).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // Compared as a Uri, so the check does not depend on how the dial intent's string form is
        // written.
        assertEquals(Uri.parse("tel:5550100"), dial.data)

        help.findViewById<View>(R.id.text2).performClick()
        val toPage = shadowOf(help).nextStartedActivity
        assertEquals(WebViewOpalActivity::class.java.name, toPage.component!!.className)
        // Building the page from toPage hands over the extras the help screen attached, and those
        // extras decide the header and the URL checked below.
        val page = Robolectric.buildActivity(WebViewOpalActivity::class.java, toPage).setup().get()
        assertEquals(page.getString(R.string.str_faq), text(page.findViewById(R.id.tvHeader)))
        // ShadowWebView records the URL given to the WebView without loading anything, so no
        // network is involved.
        assertEquals("https://www.support-site.example/app-help", shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl)

        // FAQActivity is opened with no extras and must still show the FAQ header.
        val faq = Robolectric.buildActivity(FAQActivity::class.java).setup().get()
        assertEquals(faq.getString(R.string.str_faq), text(faq.findViewById(R.id.tvHeader)))
    }

    @Test
    fun chapterTextShowsTheTermsAndOpensTheFullText() {
        val app = RuntimeEnvironment.getApplication()
        // The chapter is built in the test, so this check needs no server response.
        val chapter = ChapterModel()
        chapter.title = "Welcome"
        chapter.subTitle = "Before you start"
        // The body holds HTML markup. The assertion below expects "Breathe slowly." with the tags
        // gone, so the screen must render it as HTML; trim removes any trailing whitespace left by
        // rendering.
        chapter.textChapter = "<b>Breathe</b> slowly."
        val intent = Intent(app, ChapterTextActivity::class.java)
            .putExtra("chapterModel", chapter).putExtra("courseTitle", app.getString(R.string.str_terms))
        val page = Robolectric.buildActivity(ChapterTextActivity::class.java, intent).setup().get()
        assertEquals(app.getString(R.string.str_terms), text(page.findViewById(R.id.tvHeader)))
        assertEquals("Welcome", text(page.findViewById(R.id.tvChapterTitle)))
        assertEquals("Breathe slowly.", text(page.findViewById(R.id.tvChapterDetail)).trim())
        assertEquals(app.getString(R.string.terms_texts2), text(page.findViewById(R.id.tvChapterDetail2)).trim())

        // Tapping the second detail text opens WebTextActivity. That screen keeps the terms header
        // and shows privacy_text as its body.
        page.findViewById<View>(R.id.tvChapterDetail2).performClick()
        val toText = shadowOf(page).nextStartedActivity
        assertEquals(WebTextActivity::class.java.name, toText.component!!.className)
        val full = Robolectric.buildActivity(WebTextActivity::class.java, toText).setup().get()
        assertEquals(app.getString(R.string.str_terms), text(full.findViewById(R.id.tvHeader)))
        assertEquals(app.getString(R.string.privacy_text), text(full.findViewById(R.id.tvChapterDetail)).trim())
    }
}
