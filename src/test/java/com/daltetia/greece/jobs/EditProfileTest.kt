/*
 * Edits a profile end to end. ProfileActivity, built with an empty MeditationStateModel extra,
 * waits for the signed-in email, and its header button starts EditProfileActivity. Names, city and
 * gender are filled in. A photo is then picked through the dialog's gallery choice and answered
 * with a 16×16 blue PNG written to the cache. After the upload settles, save is pressed, and the
 * test checks prefs and then the profile the server stored, read back through the API.
 */
package com.daltetia.greece.jobs

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.daltetia.greece.AppTest
import com.daltetia.greece.R
import com.daltetia.greece.activity.EditProfileActivity
import com.daltetia.greece.activity.ProfileActivity
import com.daltetia.greece.interfaces.ApiUtils
import com.daltetia.greece.model.MeditationStateModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.BackendServer
import java.io.File

/** ProfileActivity → EditProfileActivity: edit names, city, gender, pick and upload a photo, save. */
class EditProfileTest : AppTest() {

    @Test
    fun editedProfileAndUploadedPhotoReachTheServer() {
        val id = signIn()
        val app = RuntimeEnvironment.getApplication()
        val profile = Robolectric.buildActivity(ProfileActivity::class.java,
            Intent(app, ProfileActivity::class.java).putExtra("meditationStateModel", MeditationStateModel())).setup().get()
        waitFor("profile") { profile.findViewById<TextView>(R.id.tvProfileEmail).text == "user@example.com" }
        profile.findViewById<ImageView>(R.id.ivHeaderRight).performClick()
        val toEdit = shadowOf(profile).nextStartedActivity
        assertEquals(EditProfileActivity::class.java.name, toEdit.component!!.className)
        val edit = Robolectric.buildActivity(EditProfileActivity::class.java, toEdit).setup().get()

        edit.findViewById<EditText>(R.id.etFirstName).setText("Nikos")
        edit.findViewById<EditText>(R.id.etLastName).setText("Pappas")
        edit.findViewById<EditText>(R.id.etCity).setText("Patra")
        edit.findViewById<RadioButton>(R.id.rbMale).performClick()

        // The photo: permissions granted, "from gallery" chosen, the picker returns an image Uri.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES)
        edit.findViewById<TextView>(R.id.tvChnageYourProfilePic).performClick()
        val choose = ShadowDialog.getLatestDialog() as AlertDialog
        // Item 0 of the chooser list is the choice that starts the ACTION_PICK checked below.
        choose.listView.performItemClick(null, 0, 0)
        // The picker is started for a result, so its intent is taken from the for-result queue.
        val pick = shadowOf(edit).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val photo = File(app.cacheDir, "picked.png")
        val bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.BLUE)
        photo.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Answers that exact pick intent with RESULT_OK and the file's Uri, as a gallery would.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // The upload counts as done only once uploadFile is logged and the refresh spinner has
        // stopped.
        waitFor("upload") { BackendServer.calls().contains("uploadFile") && !edit.findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.swipeToRefresh).isRefreshing }

        edit.findViewById<TextView>(R.id.tvProfileSave).performClick()
        waitFor("save") { edit.isFinishing }
        assertEquals("Nikos Pappas", prefs.name)
        // The stored URL is the assertion message, shown when it does not start with the
        // customer_image media path.
        assertTrue(prefs.profilePic!!, prefs.profilePic!!.startsWith("http://127.0.0.1:18089/media/customer_image/"))

        // Reads the profile back with the saved auth token. The photo URL must equal the one kept
        // in prefs.
        val saved = ApiUtils.getAPIService().getProfileDetail(prefs.authToken!!, false, id).execute().body()!!.data!!
        assertEquals("Nikos", saved.firstName)
        assertEquals("Pappas", saved.lastName)
        assertEquals("Patra", saved.city)
        assertEquals("Male", saved.gender)
        assertEquals(prefs.profilePic, saved.profilePic)
    }
}
