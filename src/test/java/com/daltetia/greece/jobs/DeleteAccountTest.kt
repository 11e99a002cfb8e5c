package com.daltetia.greece.jobs

import android.app.Activity
import android.content.Intent
import android.view.View
import com.daltetia.greece.AppTest
import com.daltetia.greece.R
import com.daltetia.greece.activity.AccountPrefrenceActivity
import com.daltetia.greece.activity.MainActivity
import com.daltetia.greece.activity.RegistrationActivity
import com.daltetia.greece.model.DownloadFileModel
import com.daltetia.greece.utils.AppDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.BackendServer

/** Delete my data / delete my account from the account screen. */
class DeleteAccountTest : AppTest() {

    private val db get() = AppDatabase.getDatabase(RuntimeEnvironment.getApplication())

    /** A signed-in user with a cached list and a Room row, on the account screen, confirming one of the two deletes. */
    private fun confirmDelete(button: Int): Activity {
        signIn()
        prefs.storylist = "[{\"id\":1}]"
        db.downloadDao().insertDownloadFile(DownloadFileModel().apply { fileName = "story.mp3" })
        val activity = Robolectric.buildActivity(AccountPrefrenceActivity::class.java).setup().get()
        activity.findViewById<View>(button).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_delete_ok).performClick()
        return activity
    }

    /** Every screen started so far, by class name (or action and data for system screens). */
    private val seen = mutableListOf<String>()

    private fun started(activity: Activity, screen: String): Boolean {
        generateSequence { shadowOf(activity).nextStartedActivity }.forEach { seen += it.component?.className ?: "${it.action} ${it.data}" }
        return screen in seen
    }

    @Test
    fun deleteDataWipesCachesAndRoomAndRestartsMain() {
        val activity = confirmDelete(R.id.tvDeleteAccount)
        waitFor("the main screen") { started(activity, MainActivity::class.java.name) }
        assertTrue(BackendServer.calls().contains("deleteAccountData"))
        assertEquals("", prefs.storylist)
        assertTrue(db.downloadDao().getAll().isEmpty())
        assertTrue(prefs.customerId!!.isNotEmpty())
    }

    @Test
    fun deleteEverythingEndsTheSessionRemovesTheMailchimpMemberAndReturnsToRegistration() {
        val activity = confirmDelete(R.id.tv_delete_uninstall)
        waitFor("registration") { started(activity, RegistrationActivity::class.java.name) }
        // the prompt must name this app's own package, or the system offers nothing to remove
        waitFor("the uninstall prompt") { started(activity, "${Intent.ACTION_DELETE} package:${activity.packageName}") }
        assertEquals("", prefs.customerId)
        assertEquals("", prefs.storylist)
        assertTrue(db.downloadDao().getAll().isEmpty())
        assertTrue(BackendServer.calls().containsAll(listOf("deleteEverything", "mailchimp:tags", "mailchimp:delete")))
    }
}
