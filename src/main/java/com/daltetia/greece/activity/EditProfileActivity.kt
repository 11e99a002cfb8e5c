/*
 * Lets a signed-in customer edit their profile. onCreate reads a ProfileDetail from the launching
 * intent, fills the form and loads the current picture with Glide. Tapping the picture link runs a
 * Dexter permission check and then offers gallery or camera. onActivityResult turns the chosen
 * image into a Bitmap, saveImage writes it as a JPEG into private app storage, and
 * uploadProfilePic posts it as multipart and keeps the returned ProfileImage. The save label
 * builds an UpdateModel from the form, the uploaded or old picture URL and unchanged profileDetail
 * fields, then updateUserDetail sends it; on success the name and picture in MyApplication.prefs
 * are updated and the screen closes.
 */
package com.daltetia.greece.activity

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.text.Editable
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.daltetia.greece.MyApplication
import com.daltetia.greece.R
import com.daltetia.greece.interfaces.ApiUtils
import com.daltetia.greece.model.MailVerificationResponseModel
import com.daltetia.greece.model.ProfileDetail
import com.daltetia.greece.model.ProfileImage
import com.daltetia.greece.model.UpdateModel
import com.daltetia.greece.utils.ManagePermissions

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Calendar

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Clicks reach onClick only from the save label; the back arrow and the picture link use their own
 * lambdas. The swipe-refresh layout has its gesture disabled and serves only as a busy spinner
 * while each request runs.
 */
class EditProfileActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * These fields are copied from profileDetail in onCreate and used only to prefill the form.
     * Later edits are read back from the views, not from these fields.
     */
    private var firstName: String? = ""
    private var mobileNo: String? = ""
    private var lastName: String? = ""
    private var gender: String? = "Female"
    private var imgUrl: String? = ""
    private var email: String? = ""
    private var city: String? = ""
    /**
     * This is read from prefs in onCreate and sent as the first UpdateModel field.
     */
    private lateinit var customerId: String
    /**
     * It stays null until an upload returns 200. onClick prefers its url over
     * profileDetail.profilePic, and the update success handler copies it into prefs.
     */
    private var profileImageModel: ProfileImage? = null
    private var managePermissions: ManagePermissions? = null
    /**
     * These request codes are passed to startActivityForResult and matched in onActivityResult to
     * tell a gallery result from a camera result.
     */
    private val GALLERY = 1
    private val CAMERA = 2
    private val PermissionsRequestCode = 123
    /**
     * It is set only when the "profileDetail" extra is present, but onClick reads it
     * unconditionally.
     */
    private lateinit var profileDetail: ProfileDetail

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The font scale is clamped before setContentView, so the layout inflates with the capped
        // scale.
        val mConfiguration = resources.configuration
        adjustFontScale(mConfiguration)
        setContentView(R.layout.activity_edit_profile)
        val intent = intent
        val extras = intent.extras
        val list = listOf<String>(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
        )
        managePermissions = ManagePermissions(this, list, PermissionsRequestCode)
        // Both !! operators throw if prefs or the stored customerId is null.
        customerId = MyApplication.prefs!!.customerId!!
        // The !! throws if the intent carries no extras at all; a missing key only skips the
        // prefill.
        if (extras!!.containsKey("profileDetail")) {
            profileDetail = extras.get("profileDetail") as ProfileDetail
            firstName = profileDetail.firstName
            lastName = profileDetail.lastName
            email = profileDetail.customerEmail
            mobileNo = profileDetail.customerMobile
            gender = profileDetail.gender
            imgUrl = profileDetail.profilePic
            city = profileDetail.city
        }

        val clearSansBold = Typeface.createFromAsset(assets, "OpenSans-Bold.ttf")
        val clearSansRegular = Typeface.createFromAsset(assets, "OpenSans-Regular.ttf")
        val openSansLight = Typeface.createFromAsset(assets, "OpenSans-Light.ttf")
        // Bold is applied to the header and field labels, regular to the inputs, radio buttons and
        // save label.
        findViewById<TextView>(R.id.tvHeader)!!.typeface = clearSansBold
        findViewById<TextView>(R.id.tvHeader)!!.setTextColor(
            ContextCompat.getColor(
                this,
                R.color.color_text_color
            )
        )
        findViewById<TextView>(R.id.tvHeader)!!.text = resources.getText(R.string.edit_profile)
        findViewById<TextView>(R.id.tvFistName).typeface = clearSansBold
        findViewById<TextView>(R.id.tvLastName).typeface = clearSansBold
        findViewById<TextView>(R.id.tvCity).typeface = clearSansBold
        findViewById<TextView>(R.id.tvGender).typeface = clearSansBold
        findViewById<TextView>(R.id.tvEmail).typeface = clearSansBold
        findViewById<TextView>(R.id.tvChnageYourProfilePic).typeface = clearSansRegular
        findViewById<RadioButton>(R.id.rbFemale).typeface = clearSansRegular
        findViewById<RadioButton>(R.id.rbMale).typeface = clearSansRegular
        findViewById<EditText>(R.id.etFirstName).typeface = clearSansRegular
        findViewById<EditText>(R.id.etLastName).typeface = clearSansRegular
        findViewById<EditText>(R.id.etEmail).typeface = clearSansRegular
        findViewById<EditText>(R.id.etCity).typeface = clearSansRegular
        findViewById<TextView>(R.id.tvProfileSave).typeface = clearSansRegular
        findViewById<TextView>(R.id.tvProfileSave).setOnClickListener(this)
        // Turning the pull gesture off leaves isRefreshing under the control of the two network
        // calls only.
        findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh)!!.isEnabled = false
        findViewById<ImageView>(R.id.ivHeaderRight)!!.visibility = View.GONE
        findViewById<ImageView>(R.id.ivHeaderLeft)!!.setImageResource(R.drawable.ic_back)
        // These params replace the back icon's layout params entirely: an 18sdp square with a
        // 10sdp left margin and no other rules.
        val params = RelativeLayout.LayoutParams(
            resources.getDimension(R.dimen._18sdp).toInt(), resources.getDimension(R.dimen._18sdp).toInt()
        )
        params.setMargins(resources.getDimension(R.dimen._10sdp).toInt(), 0, 0, 0)

        findViewById<ImageView>(R.id.ivHeaderLeft)!!.layoutParams = params
        findViewById<ImageView>(R.id.ivHeaderLeft)!!.setOnClickListener {
            finish()
        }

        // Editable.Factory wraps each string for the EditText. A null field leaves that input with
        // its layout text, while an empty string clears it.
        if (firstName != null) {
            val factory = Editable.Factory.getInstance()
            val editables = factory.newEditable(firstName)
            findViewById<EditText>(R.id.etFirstName).text = editables
        }
        if (lastName != null) {
            val factory = Editable.Factory.getInstance()
            val editables = factory.newEditable(lastName)
            findViewById<EditText>(R.id.etLastName).text = editables
        }
        if (city != null) {
            val factory = Editable.Factory.getInstance()
            val editables = factory.newEditable(city)
            findViewById<EditText>(R.id.etCity).text = editables
        }
        if (email != null) {
            val factory = Editable.Factory.getInstance()
            val editables = factory.newEditable(email)
            findViewById<EditText>(R.id.etEmail).text = editables
        }
        // The comparison ignores case, so "Male" or "MALE" selects male. Any other value,
        // including null (Kotlin's nullable equals returns false), selects female, so exactly one
        // button is always checked.
        if (gender.equals("male", true)) {
            findViewById<RadioGroup>(R.id.rgGender).check(R.id.rbMale)
        } else {
            findViewById<RadioGroup>(R.id.rgGender).check(R.id.rbFemale)
        }
        // The load uses the application context, so the request is not bound to this activity's
        // lifecycle; the placeholder shows while it loads.
        Glide.with(applicationContext).load(imgUrl)
            .placeholder(R.drawable.ic_user_profile).apply(RequestOptions.circleCropTransform())
            .into(findViewById(R.id.ivProfilePic))
        // Changing the picture always starts with the permission check, which opens the source
        // dialog only when every permission is granted.
        findViewById<TextView>(R.id.tvChnageYourProfilePic).setOnClickListener {
            checkDownloadPermission()
        }
    }

    /**
     * Only scales above 1.0 are lowered. For example, a system scale of 1.3 becomes 1.0 and
     * scaledDensity becomes equal to density, so sp sizes render like dp; a scale of 0.85 passes
     * through untouched.
     */
    private fun adjustFontScale(configuration: Configuration) {
        if (configuration.fontScale > 1.0) {
            configuration.fontScale = 1.0f
            val metrics: DisplayMetrics = resources.displayMetrics
            val wm: WindowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
            wm.defaultDisplay.getMetrics(metrics)
            metrics.scaledDensity = configuration.fontScale * metrics.density
            baseContext.resources.updateConfiguration(configuration, metrics)
        }
    }

    /**
     * It reads the live form values at click time, not the fields cached in onCreate.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvProfileSave -> {
                val etFirstName = findViewById<EditText>(R.id.etFirstName).text
                val etLastName = findViewById<EditText>(R.id.etLastName).text
                val etCity = findViewById<EditText>(R.id.etCity).text
                // checkedRadioButtonId is always valid here because onCreate checks one of the two
                // buttons.
                val radioButton: RadioButton =
                    findViewById(findViewById<RadioGroup>(R.id.rgGender).checkedRadioButtonId)
                // The button label is compared with a fixed escaped literal. A match sends "Male"
                // and any other label sends "Female", so the value sent depends on the displayed
                // label text.
                val genderTxt =
                    if (radioButton.text.toString() == "\u0395\u03be\u03c9\u03c4\u03b5\u03c1\u03b9\u03ba\u03cc") "Male" else "Female"
                // The uploaded URL is used only when it is non-null and non-empty. With no upload
                // this session, profileImageModel is null and the original
                // profileDetail.profilePic is sent.
                val imageUrl = if (profileImageModel?.url != "" && profileImageModel?.url != null) profileImageModel?.url.toString() else profileDetail.profilePic
                // Mobile, email, facebookId and loginThrough come from profileDetail, so edits in
                // etEmail are not sent. Calling toString on a null field turns it into the text
                // "null".
                updateUserDetail(
                    etFirstName.toString(),
                    etLastName.toString(), profileDetail.customerMobile.toString(),
                    profileDetail.customerEmail.toString(),
                    imageUrl.toString(),
                    profileDetail.facebookId.toString(), profileDetail.loginThrough.toString(),
                    genderTxt,
                    etCity.toString()
                )
            }
        }
    }

    /**
     * The image goes out as a part named "file" with the file's own name, plus a plain-text part
     * carrying the folder "customer_image". Retrofit's enqueue delivers both callbacks on the main
     * thread, so views and toasts can be touched directly.
     */
    private fun uploadProfilePic(imgFile: File) {
        findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).isRefreshing = true
        val requestFile: RequestBody =
            RequestBody.create("image/*".toMediaTypeOrNull(), imgFile)
        val body: MultipartBody.Part = MultipartBody.Part.createFormData("file", imgFile.name, requestFile)
        val folderName: RequestBody =
            RequestBody.create("text/plain".toMediaTypeOrNull(), "customer_image")
        val call: Call<ProfileImage> = ApiUtils.getAPIService().updateUserProfilePhoto(body, folderName)
        call.enqueue(object : Callback<ProfileImage> {
            override fun onFailure(call: Call<ProfileImage>, t: Throwable) {
                // The spinner is stopped before the toast, whatever the failure was.
                if (findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh) != null) findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).isRefreshing = false
                Toast.makeText(
                    this@EditProfileActivity,
                    getString(R.string.str_something_went_wrong),
                    Toast.LENGTH_SHORT
                ).show()

            }

            override fun onResponse(
                call: Call<ProfileImage>,
                response: Response<ProfileImage>
            ) {
                if (findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh) != null) findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).isRefreshing = false
                // Only a 200 status counts as success; any other code, including other 2xx codes,
                // shows the generic error.
                if (response.code() == 200) {

                    Toast.makeText(
                        this@EditProfileActivity,
                        getString(R.string.str_image_saved),
                        Toast.LENGTH_SHORT
                    ).show()
                    // The !! throws if a 200 response has no body. The stored model feeds
                    // onClick's URL choice and the prefs update after a successful save.
                    profileImageModel = response.body()!!
                } else {
                    Toast.makeText(
                        this@EditProfileActivity,
                        getString(R.string.str_something_went_wrong),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

        })
    }

    /**
     * It sends the update with the auth token and is_domain flag from prefs, and it stops the
     * spinner on every outcome.
     */
    private fun updateUserDetail(
        pFirstName: String,
        pLastName: String,
        pCustomerMobile: String,
        pCustomerEmail: String,
        pProfilePic: String,
        pFacebookId: String,
        pLoginThrough: String,
        pGender: String,
        pCity: String
    ) {
        findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).isRefreshing = true
        val isDomain = MyApplication.prefs!!.is_domain
        // A missing token becomes the text "null" through toString.
        val accessToken = MyApplication.prefs!!.authToken.toString()
        val updateModel = UpdateModel(
            customerId,
            pFirstName,
            pLastName,
            pCustomerMobile,
            pCustomerEmail,
            pProfilePic,
            pFacebookId,
            pLoginThrough,
            pGender,
            pCity
        )
        val call: Call<MailVerificationResponseModel> = ApiUtils.getAPIService()
            .updateProfile(accessToken, isDomain, updateModel)
        call.enqueue(object : Callback<MailVerificationResponseModel> {
            override fun onFailure(call: Call<MailVerificationResponseModel>, t: Throwable) {
                if (findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh) != null) findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).isRefreshing = false
                Toast.makeText(
                    this@EditProfileActivity.applicationContext,
                    getString(R.string.str_something_went_wrong),
                    Toast.LENGTH_SHORT
                ).show()

            }

            override fun onResponse(
                call: Call<MailVerificationResponseModel>,
                response: Response<MailVerificationResponseModel>
            ) {
                if (findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh) != null) findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).isRefreshing = false
                if (response.code() == 200) {
                    val model: MailVerificationResponseModel = response.body()!!
                    // Success depends on the body status equalling the str_success resource
                    // exactly, case-sensitive; a 200 with any other status shows the generic
                    // error.
                    if (model.status.equals(getString(R.string.str_success))) {
                        val mCustomerId = model.customerId
                        Toast.makeText(
                            this@EditProfileActivity.applicationContext,
                            getString(R.string.str_profile_update_successfully),
                            Toast.LENGTH_SHORT
                        ).show()

                        // The stored picture changes only if an upload succeeded in this session.
                        // The name is saved as first and last joined by one space, e.g. "A" and
                        // "B" give "A B".
                        if (profileImageModel != null)
                            MyApplication.prefs!!.profilePic = profileImageModel!!.url.toString()
                        MyApplication.prefs!!.name = "$pFirstName $pLastName"
                        // The screen closes only on a confirmed success, so any failure leaves the
                        // form open for another try.
                        finish()
                    } else {
                        Toast.makeText(
                            this@EditProfileActivity.applicationContext,
                            getString(R.string.str_something_went_wrong),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    Toast.makeText(
                        this@EditProfileActivity.applicationContext,
                        getString(R.string.str_something_went_wrong),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        })
    }

    /**
     * On API 33 and above it asks for CAMERA and READ_MEDIA_IMAGES; older versions ask for CAMERA
     * and both external-storage permissions. onSameThread makes Dexter deliver the listener
     * callbacks on the calling thread.
     */
    private fun checkDownloadPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Dexter.withContext(this)
                .withPermissions(
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_MEDIA_IMAGES
                )
                .withListener(object : MultiplePermissionsListener {
                    override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                        // check if all permissions are granted
                        if (report.areAllPermissionsGranted()) {
                            // The isFinishing guard keeps a dialog from being shown on an activity
                            // that is already closing.
                            if (!isFinishing)
                                showPictureDialog()
                        }

                        // check for permanent denial of any permission
                        if (report.isAnyPermissionPermanentlyDenied) {
                            // open the app settings
                            if (!isFinishing)
                                // A permanent denial sends the user straight to the app's settings
                                // page, with no dialog first.
                                openSettings()
                        }
                    }


                    override fun onPermissionRationaleShouldBeShown(
                        permissions: List<PermissionRequest?>?,
                        token: PermissionToken
                    ) {
                        // Continuing shows the system prompt again without displaying any
                        // rationale UI.
                        token.continuePermissionRequest()
                    }
                }).onSameThread()
                .check()
        } else {
            Dexter.withContext(this)
                .withPermissions(
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                .withListener(object : MultiplePermissionsListener {
                    override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                        // check if all permissions are granted
                        if (report.areAllPermissionsGranted()) {
                          if (!isFinishing)  showPictureDialog()
                        }

                        // check for permanent denial of any permission
                        if (report.isAnyPermissionPermanentlyDenied) {
                            // open the app settings
                          if (!isFinishing)  openSettings()
                        }
                    }


                    override fun onPermissionRationaleShouldBeShown(
                        permissions: List<PermissionRequest?>?,
                        token: PermissionToken
                    ) {
                        token.continuePermissionRequest()
                    }
                }).onSameThread()
                .check()
        }
    }

    /**
     * Showing Alert Dialog with Settings option
     * Navigates user to app settings
     */
    private fun showSettingsDialog() {
        // The positive button cancels this dialog before handing off to openSettings; the negative
        // button only dismisses it.
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setTitle("Need Permissions")
        builder.setMessage("This app needs permission to use this feature. You can grant them in app settings.")
        builder.setPositiveButton("GOTO SETTINGS",
            DialogInterface.OnClickListener { dialog, which ->
                dialog.cancel()
                openSettings()
            })
        builder.setNegativeButton("Cancel",
            DialogInterface.OnClickListener { dialog, which -> dialog.cancel() })
        builder.show()
    }

    /**
     * Navigating user to app settings
     */
    private fun openSettings() {
        // The "package" URI built from this app's package name opens its own details page. Request
        // code 101 matches neither GALLERY nor CAMERA, so onActivityResult ignores the return.
        val intent: Intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri: Uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        startActivityForResult(intent, 101)
    }

    private fun showPictureDialog() {
        val pictureDialog = androidx.appcompat.app.AlertDialog.Builder(this)
        pictureDialog.setTitle(getString(R.string.str_select_action))
        val pictureDialogItems: Array<String> =
            arrayOf(getString(R.string.str_from_gallery), getString(R.string.str_from_camera))
        // The which index follows the array order: 0 opens the gallery, 1 opens the camera.
        pictureDialog.setItems(
            pictureDialogItems
        ) { dialog, which ->
            when (which) {
                0 -> choosePhotoFromGallery()
                1 -> takePhotoFromCamera()
            }
        }
        pictureDialog.show()
    }

    private fun choosePhotoFromGallery() {
        // ACTION_PICK on the external images collection returns the picked image's content URI in
        // data.data.
        val galleryIntent =
            Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(galleryIntent, GALLERY)
    }
    private fun takePhotoFromCamera() {
        // Without EXTRA_OUTPUT, the camera app returns only a small thumbnail Bitmap in the "data"
        // extra, and that thumbnail is what gets saved and uploaded.
        val intent =
            Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        startActivityForResult(intent, CAMERA)
    }

    /**
     * resultCode is not checked, and a null data intent, as on most cancels, skips everything. Any
     * exception is printed and swallowed, leaving the old picture shown.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null) {
            if (requestCode == GALLERY) {
                try {
                    val contentURI = data.data
                    // The gallery branch saves and starts the upload before showing the image; the
                    // camera branch shows it first and then saves.
                    val bitmap: Bitmap =
                        MediaStore.Images.Media.getBitmap((this).contentResolver, contentURI)
                    saveImage(bitmap)
                    Glide.with(this).load(bitmap).placeholder(R.drawable.ic_user_profile)
                        .apply(RequestOptions.circleCropTransform())
                        .into(findViewById(R.id.ivProfilePic))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else if (requestCode == CAMERA) {
                try {
                    // The !! and the cast throw inside the try when there are no extras or no
                    // Bitmap under "data"; the catch swallows it.
                    val bitmap: Bitmap = data.extras!!.get("data") as Bitmap
                    Glide.with(this).load(bitmap).placeholder(R.drawable.ic_user_profile)
                        .apply(RequestOptions.circleCropTransform())
                        .into(findViewById(R.id.ivProfilePic))
                    saveImage(bitmap)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * It writes the bitmap as a JPEG at quality 100 into the private "imageDir" directory. On a
     * successful write it starts the upload and returns the absolute path; otherwise it returns
     * "".
     */
    private fun saveImage(myBitmap: Bitmap): String {
        try {
            val wrapper = ContextWrapper(applicationContext)
            var file = wrapper.getDir("imageDir", Context.MODE_PRIVATE)
            // The file is named with the current time in milliseconds, so each save normally gets
            // a new file.
            file = File(file, "${Calendar.getInstance().timeInMillis}.jpg")
            // If a file with that name already exists, nothing is written or uploaded and the
            // method returns "".
            if (!file.exists()) {
                Log.d("path", file.toString())
                try {
                    val fo = FileOutputStream(file)
                    myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fo)
                    fo.flush()
                    fo.close()
                    Log.d("TAG", "File Saved::--->" + file.absolutePath)
                    // The upload starts only after the stream has been flushed and closed, so the
                    // request reads a complete file.
                    uploadProfilePic(file)
                    return file.absolutePath
                } catch (e1: IOException) {
                    // A write failure is printed and returns "", and no upload is made.
                    e1.printStackTrace()
                    return ""
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return ""
    }
}
