/*
 * Submits on PromoCodeActivity twice, first with an empty field and then with a code. It checks
 * the field validation, the refusal toast, and that the user stays on the screen.
 */
package com.daltetia.greece.jobs

import android.widget.EditText
import android.widget.TextView
import com.daltetia.greece.AppTest
import com.daltetia.greece.R
import com.daltetia.greece.activity.PromoCodeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.BackendServer

/** PromoCodeActivity → subscribeFromPromo; the stand-in refuses every code, so the user is told so. */
class PromoCodeTest : AppTest() {

    @Test
    fun refusedCodeShowsTheMessageAndKeepsTheUserHere() {
        signIn()
        val promo = Robolectric.buildActivity(PromoCodeActivity::class.java).setup().get()
        val code = promo.findViewById<EditText>(R.id.etPromoCode)
        promo.findViewById<TextView>(R.id.tvSubmit).performClick()
        // An empty submit only sets the field error. The single subscribeFromPromo call counted
        // below shows it sent no request.
        assertEquals(promo.getString(R.string.str_please_enter_promo_code), code.error.toString())

        code.setText("SPRING24")
        promo.findViewById<TextView>(R.id.tvSubmit).performClick()
        // Waits for any toast to appear, then checks that it is the wrong-code message.
        waitFor("promo reply") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(promo.getString(R.string.str_please_enter_correct_promo), ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("subscribeFromPromo"), BackendServer.calls().filter { it == "subscribeFromPromo" })
        // No next activity is started and the screen is not finishing, so a refused code leaves
        // the user here.
        assertNull(shadowOf(promo).nextStartedActivity)
        assertFalse(promo.isFinishing)
    }
}
