package com.daltetia.greece.fragments

import android.content.Context
import android.content.Intent
import android.os.PowerManager
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.daltetia.greece.MyApplication
import com.daltetia.greece.Prefs
import com.daltetia.greece.R
import com.daltetia.greece.activity.PlayActivity
import com.daltetia.greece.activity.PlaySleepActivity
import com.daltetia.greece.adapter.CourseAdapter
import com.daltetia.greece.adapter.CustomPagerAdapter
import com.daltetia.greece.adapter.LessionAdapter
import com.daltetia.greece.adapter.SleepAdapter
import com.daltetia.greece.interfaces.ApiUtils
import com.daltetia.greece.interfaces.MindFulNessAPI
import com.daltetia.greece.model.CourseModel
import com.daltetia.greece.model.LessonHomeModel
import com.daltetia.greece.model.LessonModel
import com.daltetia.greece.model.SleepModel
import java.io.Serializable
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class HomeFragment : Fragment(),
    LessionAdapter.OnLessonAdapterInteractionListener,
    View.OnClickListener, SleepAdapter.OnSleepAdapterInteractionListener,
    CustomPagerAdapter.AutoViewPagerItemClickListner,
    CourseAdapter.OnCourseAdapterInteractionListener,
    SwipeRefreshLayout.OnRefreshListener,
    PurchasesUpdatedListener, BillingClientStateListener {

    private var alertDialogHuwaieDevice: AlertDialog? = null
    private var alertDialogOtherDevice: AlertDialog? = null

    fun openPlatSleepWithTimer(sleepModel: SleepModel) {
        val prefs = Prefs(requireContext())
        val brand = prefs.brand
        val isOtherDeviceDialog = prefs.isfirst
        val isHuwaieDeviceDialog = prefs.isfirsthuwaie
        // The match is case-sensitive, so only a brand stored exactly as "huawei" takes this
        // branch; any other spelling falls through to the power-save check below.
        if (brand.equals("huawei", ignoreCase = false)) {
            // On this branch the dialog shows whenever the flag is null or blank, whatever the
            // power-save state; once the flag holds text, playback starts directly.
            if (isHuwaieDeviceDialog == null || isHuwaieDeviceDialog.trim().isEmpty()) {
                // The dialog must be assigned before any play action, or the !! throws.
                alertDialogHuwaieDevice!!.setCancelable(false)
                alertDialogHuwaieDevice!!.show()
            } else {
                val intent = Intent(requireContext(), PlaySleepActivity::class.java)
                intent.putExtra("sleepModel", sleepModel as Serializable)
                startActivity(intent)
            }
        }
        else {
            // Devices other than this brand see the dialog only while power-save mode is on and
            // the flag is still blank. Otherwise they go straight to playback.
            if (isOtherDeviceDialog == null || isOtherDeviceDialog.trim().isEmpty()) {
                if ((requireContext().getSystemService(Context.POWER_SERVICE) as PowerManager).isPowerSaveMode) {
                    Log.v("Brand", "Powersaving active: ")
                    alertDialogOtherDevice!!.setCancelable(false)
                    alertDialogOtherDevice!!.show()
                } else {
                    // Powersaving is not active.
                    Log.v("Brand", "Powersaving deactive: ")
                    val intent = Intent(requireContext(), PlaySleepActivity::class.java)
                    intent.putExtra("sleepModel", sleepModel as Serializable)
                    startActivity(intent)
                }
            } else {
                val intent = Intent(requireContext(), PlaySleepActivity::class.java)
                intent.putExtra("sleepModel", sleepModel as Serializable)
                startActivity(intent)
            }
        }
    }

    /**
     * Same gating as openPlatSleepWithTimer, but it opens PlayActivity with the lesson instead.
     */
    fun onLessonAdapterInteractionListenerFeture(lessonModel: LessonModel) {
        val prefs = Prefs(requireContext())
        val brand = prefs.brand
        val isOtherDeviceDialog = prefs.isfirst
        val isHuwaieDeviceDialog = prefs.isfirsthuwaie
        if (brand.equals("huawei", ignoreCase = false)) {
            if (isHuwaieDeviceDialog == null || isHuwaieDeviceDialog.trim().isEmpty()) {
                alertDialogHuwaieDevice!!.setCancelable(false)
                alertDialogHuwaieDevice!!.show()
            } else {
                val intent = Intent(requireContext(), PlayActivity::class.java)
                intent.putExtra("lessonModel", lessonModel as Serializable)
                startActivity(intent)
            }
        }
        else {
            if (isOtherDeviceDialog == null || isOtherDeviceDialog.trim().isEmpty()) {
                if ((requireContext().getSystemService(Context.POWER_SERVICE) as PowerManager).isPowerSaveMode) {
                    Log.v("Brand", "Powersaving active: ")
                    alertDialogOtherDevice!!.setCancelable(false)
                    alertDialogOtherDevice!!.show()
                } else {
                    // Powersaving is not active.
                    Log.v("Brand", "Powersaving deactive: ")
                    val intent = Intent(requireContext(), PlayActivity::class.java)
                    intent.putExtra("lessonModel", lessonModel as Serializable)
                    startActivity(intent)
                }
            } else {
                val intent = Intent(requireContext(), PlayActivity::class.java)
                intent.putExtra("lessonModel", lessonModel as Serializable)
                startActivity(intent)
            }
        }
    }

    /**
     * Copies the home-list item into a LessonModel, so PlayActivity always receives the same extra
     * type as the other lesson entry point.
     */
    override fun onLessonAdapterInteractionListener(lessonHomeModel: LessonHomeModel) {
        val lessonModel = LessonModel()
        lessonModel.audioFile = lessonHomeModel.audioFile.toString()
        lessonModel.imageFile = lessonHomeModel.imageFile.toString()
        lessonModel.lessonName = lessonHomeModel.lessonName.toString()
        lessonModel.lessonNo = lessonHomeModel.lessonNo.toString()
        lessonModel.lessonId = lessonHomeModel.lessonId
        val prefs = Prefs(requireContext())
        val brand = prefs.brand
        val isOtherDeviceDialog = prefs.isfirst
        val isHuwaieDeviceDialog = prefs.isfirsthuwaie
        if (brand.equals("huawei", ignoreCase = false)) {
            if (isHuwaieDeviceDialog == null || isHuwaieDeviceDialog.trim().isEmpty()) {
                alertDialogHuwaieDevice!!.setCancelable(false)
                alertDialogHuwaieDevice!!.show()
            } else {
                val intent = Intent(requireContext(), PlayActivity::class.java)
                intent.putExtra("lessonModel", lessonModel as Serializable)
                startActivity(intent)
            }
        }
        else {
            if (isOtherDeviceDialog == null || isOtherDeviceDialog.trim().isEmpty()) {
                if ((requireContext().getSystemService(Context.POWER_SERVICE) as PowerManager).isPowerSaveMode) {
                    Log.v("Brand", "Powersaving active: ")
                    alertDialogOtherDevice!!.setCancelable(false)
                    alertDialogOtherDevice!!.show()
                } else {
                    // Powersaving is not active.
                    Log.v("Brand", "Powersaving deactive: ")
                    val intent = Intent(requireContext(), PlayActivity::class.java)
                    intent.putExtra("lessonModel", lessonModel as Serializable)
                    startActivity(intent)
                }
            } else {
                val intent = Intent(requireContext(), PlayActivity::class.java)
                intent.putExtra("lessonModel", lessonModel as Serializable)
                startActivity(intent)
            }
        }
    }

    fun onActionPerformed(courseModel: CourseModel, fragment: Fragment, menuId: Int, positionId: Int) {
        // Does nothing while detached, because the listener is null then.
        listener?.onHomeFragmentInteractionListener(courseModel, fragment, menuId, positionId)
    }

    private var listener: OnHomeFragmentInteractionListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement the listener, or attaching fails at once.
        if (context is OnHomeFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }


    override fun onDetach() {
        super.onDetach()
        // Cleared so the fragment holds no reference to the activity after detach.
        listener = null
    }

    fun showDowenlodeNote() {
        // view!! throws if this runs before the view is created or after it is destroyed.
        view!!.findViewById<ImageView>(R.id.iv_jouneral_info).visibility = View.VISIBLE
        view!!.findViewById<ImageView>(R.id.iv_jouneral_info).startAnimation(
            AnimationUtils.loadAnimation(
                requireContext(),
                R.anim.fade_in
            )
        )
    }

    fun hideDowenlodeNote() {
        // The preference is written before the animation, so it persists even if the view lookup
        // below throws.
        MyApplication.getPrefs()!!.set_thought_save_popup(false)
        try {
            view!!.findViewById<ImageView>(R.id.iv_jouneral_info).startAnimation(
                AnimationUtils.loadAnimation(
                    requireContext(),
                    R.anim.fade_out
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun callAddRemoveTags(status: Boolean) {
        val commonParams = JSONObject()
        val commonTagsParams = JSONObject()
        val commonTagsArray = JSONArray()
        // Request body sent: {"tags":[{"name":"Subscribed","status":"active" or
        // "inactive"}],"is_syncing":false}.
        if (status) {
            commonTagsParams.put("name", "Subscribed")
            commonTagsParams.put("status", "active")
        } else {
            commonTagsParams.put("name", "Subscribed")
            commonTagsParams.put("status", "inactive")
        }
        commonTagsArray.put(commonTagsParams)
        commonParams.put("tags", commonTagsArray)
        commonParams.put("is_syncing", false)
        val parser = JsonParser()
        // Converted by a string round-trip, because the API call takes a Gson JsonObject rather
        // than an org.json one.
        val gsonObject = parser.parse(commonParams.toString()) as JsonObject
        // The member is addressed by the MD5 hex digest of the stored email address.
        val hash = MD5_Hash(MyApplication.getPrefs()!!.emailAddress.toString())
        Log.d( "okh", MyApplication.getPrefs()!!.emailAddress.toString())
        val loggingInterceptor = HttpLoggingInterceptor()
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
        // The body is logged in full, but the Authorization header is redacted so the key stays
        // out of the logs.
        loggingInterceptor.redactHeader("Authorization")

        val defaultHttpClient = OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.MINUTES)
            .addInterceptor(loggingInterceptor)
            .readTimeout(5, TimeUnit.MINUTES).build()

        val retrofit = Retrofit.Builder()
            .baseUrl("https://us19.api.mailchimp.com/3.0/lists/LIST_ID/members/")
            .client(defaultHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        val api = retrofit.create(MindFulNessAPI::class.java)
        val mailchimp_token = "user:MAILCHIMP_API_KEY"
        val auth: String = "Basic " + Base64.encodeToString(
            mailchimp_token.toByteArray(),
            Base64.NO_WRAP
        )
        val call = api.addRemoveTags(auth, hash, gsonObject)
        // The response is ignored, and a failure is only printed, so the tag change is never
        // retried.
        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                t.printStackTrace()
            }
        })
    }

    fun MD5_Hash(s: String): String {
        var m: MessageDigest? = null
        try {
            // If the algorithm is missing, m stays null and the !! below throws.
            m = MessageDigest.getInstance("MD5")
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        val bytes = s.toByteArray()
        m!!.update(bytes, 0, bytes.size)

        // Hex digest padded to the full 32 characters
        var hashText = BigInteger(1, m.digest()).toString(16).padStart(32, '0')
        return hashText
    }


    private fun cancelSubscribeApp() {
        val customerId = MyApplication.getPrefs()!!.customerId
        val service = ApiUtils.getAPIService()
        // Throws if no customer id is stored.
        val call = service.cancelSubscription(customerId!!, "android")
        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                t.printStackTrace()
            }
        })
    }

    private object GameSku {
        val GAS = "gas"
        val PREMIUM_CAR = "premium_car" //in-app
        val GOLD_MONTHLY = "gold_monthly"
        val GOLD_YEARLY = "gold_yearly" //subscription
        /**
         * CONSUMABLE_SKUS is a subset of INAPP_SKUS, and GOLD_STATUS_SKUS is the same list as
         * SUBS_SKUS.
         */
        val INAPP_SKUS = listOf(GAS, PREMIUM_CAR)
        val SUBS_SKUS = listOf(GOLD_MONTHLY, GOLD_YEARLY)
        val CONSUMABLE_SKUS = listOf(GAS)
        val GOLD_STATUS_SKUS = SUBS_SKUS
    }

    /**
     * The host activity must implement this; onAttach enforces it.
     */
    interface OnHomeFragmentInteractionListener {
        fun onHomeFragmentInteractionListener(
            courseModel: CourseModel,
            fragment: Fragment,
            menuId: Int,
            positionId: Int
        )

    }
    companion object {

    }
}
