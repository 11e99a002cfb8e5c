/*
 * Seeds a profile through updateProfile, then follows the privacy screen's two rows. The my-data
 * row leads to a screen that must show each server field or its placeholder. The export row leads
 * to a screen that must request the export once and then finish. Each target activity is built
 * from the same intent object PrivacyPolicyActivity started, so its extras reach the built
 * activity.
 */
package com.daltetia.greece.jobs

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.daltetia.greece.AppTest
import com.daltetia.greece.R
import com.daltetia.greece.activity.ExportDataActivity
import com.daltetia.greece.activity.MyDataActivity
import com.daltetia.greece.activity.PrivacyPolicyActivity
import com.daltetia.greece.interfaces.ApiUtils
import com.daltetia.greece.model.UpdateModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.BackendServer

/** PrivacyPolicyActivity → MyDataActivity shows getMyData; ExportDataActivity requests the export e-mail. */
class PrivacyTest : AppTest() {

    @Test
    fun myDataShowsTheServerFieldsAndExportIsRequested() {
        val id = signIn()
        // The last name is left empty so that tvSName shows a dash. A picture URL is set so that
        // tvPhoto shows the affirmative text.
        ApiUtils.getAPIService().updateProfile(prefs.authToken!!, false, UpdateModel(id, "Anna", "", "", "user@example.com",
            "http://127.0.0.1:18089/media/anna.png", "0", "email", "Female", "Athens")).execute()
        val privacy = Robolectric.buildActivity(PrivacyPolicyActivity::class.java).setup().get()

        privacy.findViewById<RelativeLayout>(R.id.layMyData).performClick()
        val toMyData = shadowOf(privacy).nextStartedActivity
        assertEquals(MyDataActivity::class.java.name, toMyData.component!!.className)
        val myData = Robolectric.buildActivity(MyDataActivity::class.java, toMyData).setup().get()
        // The progress view turning GONE marks the getMyData reply as applied to the fields.
        waitFor("my data") { myData.findViewById<View>(R.id.progress).visibility == View.GONE }
        fun shown(id: Int) = myData.findViewById<TextView>(id).text.toString()
        assertEquals(id, shown(R.id.tvUserID))
        assertEquals("user@example.com", shown(R.id.tvEmail))
        assertEquals("Anna", shown(R.id.tvName))
        assertEquals("-", shown(R.id.tvSName))
        assertEquals("Ελλάδα", shown(R.id.tvGender))
        assertEquals("Athens", shown(R.id.tvTown))
        assertEquals("Ναι", shown(R.id.tvPhoto))
        assertEquals("-", shown(R.id.tvSubscription))
        assertEquals("Ανενεργό", shown(R.id.tvNewsletter))

        privacy.findViewById<RelativeLayout>(R.id.layExportData).performClick()
        val toExport = shadowOf(privacy).nextStartedActivity
        assertEquals(ExportDataActivity::class.java.name, toExport.component!!.className)
        val export = Robolectric.buildActivity(ExportDataActivity::class.java, toExport).setup().get()
        export.findViewById<TextView>(R.id.tvExportdata).performClick()
        // The export screen finishing signals that the request came back. The success toast and
        // exactly one exportMyData entry in BackendServer.calls confirm the export was requested
        // only once.
        waitFor("export") { export.isFinishing }
        assertEquals("Το email έχει σταλεί με επιτυχία.", ShadowToast.getTextOfLatestToast())
        assertEquals(1, BackendServer.calls().count { it == "exportMyData" })
    }
}
