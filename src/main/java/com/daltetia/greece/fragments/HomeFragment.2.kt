package com.daltetia.greece.fragments

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.Settings.ACTION_BATTERY_SAVER_SETTINGS
import android.util.Log
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import com.daltetia.greece.MyApplication
import com.daltetia.greece.Prefs
import com.daltetia.greece.R
import com.daltetia.greece.adapter.CourseAdapter
import com.daltetia.greece.adapter.CustomPagerAdapter
import com.daltetia.greece.adapter.LessionAdapter
import com.daltetia.greece.adapter.SleepAdapter
import com.daltetia.greece.utils.AppDatabase
import java.text.SimpleDateFormat
import java.util.Calendar

class HomeFragment : Fragment(), LessionAdapter.OnLessonAdapterInteractionListener, CustomPagerAdapter.AutoViewPagerItemClickListner,
    View.OnClickListener, SleepAdapter.OnSleepAdapterInteractionListener, CourseAdapter.OnCourseAdapterInteractionListener,
    SwipeRefreshLayout.OnRefreshListener, PurchasesUpdatedListener, BillingClientStateListener {

    companion object

    private var alertDialogHuwaieDevice: AlertDialog? = null
    private var alertDialogOtherDevice: AlertDialog? = null

    private lateinit var db: AppDatabase

    fun getDisplayableTime(delta: Long): String? {
        val difference: Long
        val mDate = System.currentTimeMillis()
        if (mDate > delta) {
            difference = (mDate - delta) / 1000
            val seconds = difference
            val minutes = seconds / 60
            val hours = minutes / 60
            val days = hours / 24
            val months = days / 31
            val years = days / 365
            if (seconds < 0) {
                return "not yet"
            }
            if (seconds < 60) {
                return if (seconds == 1L) "one second ago" else "$seconds second ago"
            }
            if (seconds < 120) {
                return "a minute ago"
            }
            if (seconds < 45 * 60) {
                return "$minutes minute ago"
            }
            if (seconds < 90 * 60) {
                return "an hour ago"
            }
            if (seconds < 24 * 60 * 60) {
                return "$hours hour ago"
            }
            if (seconds < 48 * 60 * 60) {
                return "yesterday"
            }
            if (seconds < 30 * 24 * 60 * 60) {
                return "$days day ago"
            }
            if (seconds < 12 * 30 * 24 * 60 * 60) {
                return if (months <= 1) "one month ago" else "$months month ago"
            } else {
                return if (years <= 1) "one year ago" else "$years year ago"
            }
        }
        return null
    }

    private fun adjustFontScale(configuration: Configuration) {
        try {
            if (configuration.fontScale > 1.0) {
                run {
                    configuration.fontScale = 1.0f
                    val metrics = resources.displayMetrics
                    val wm = requireContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
                    wm.defaultDisplay.getMetrics(metrics)
                    metrics.scaledDensity = configuration.fontScale * metrics.density
                    requireContext().resources
                        .updateConfiguration(configuration, metrics)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    fun dilogforHuwaiDevice() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(requireContext())
        builder.setMessage("Κάποιες Huawei συσκευές μπλοκάρουν αυτόματα τα ηχητικά αρχεία για να εξοικονομήσουν μπαταρία.\nΠαρακαλούμε απενεργοποιήστε αυτή τη λειτουργία για την εφαρμογή μας για να την απολαύσετε στο 100% χωρίς διακοπές.")
        builder.setPositiveButton(getString(R.string.str_btn_go_link), DialogInterface.OnClickListener { dialog, id ->
            when (id) {
                DialogInterface.BUTTON_NEGATIVE -> {
                    Prefs(requireContext()).isfirsthuwaie = "no"

                    alertDialogHuwaieDevice!!.cancel()
                }
                DialogInterface.BUTTON_POSITIVE -> {
                    Prefs(requireContext()).isfirsthuwaie = "no"

                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse("https://www.meditation-app.example/app-troubleshooting")
                    startActivity(intent)
                }
            }
        }
        )

        builder.setNegativeButton(getString(R.string.str_btn_go_cncld), DialogInterface.OnClickListener { dialog, id ->
            when (id) {
                DialogInterface.BUTTON_NEGATIVE -> {
                    Prefs(requireContext()).isfirsthuwaie = "no"

                    alertDialogHuwaieDevice!!.cancel()
                }
                DialogInterface.BUTTON_POSITIVE -> {
                    Prefs(requireContext()).isfirsthuwaie = "no"

                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse("https://www.meditation-app.example/app-troubleshooting")
                    startActivity(intent)
                }
            }
        })

        alertDialogHuwaieDevice = builder.create()
    }

    fun dilogforOtherDevice() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(requireContext())
        builder.setMessage("Η λειτουργία Εξοικονόμηση Μπαταρίας είναι ενεργή. Αυτό μπορεί να διακόψει τα ηχητικά αρχεία στη μέση.\nΠροτείνουμε να απενεργοποιήσετε αυτή τη λειτουργία για να απολαύσετε την εφαρμογή μας στο 100% χωρίς διακοπές.")
        builder.setPositiveButton(getString(R.string.str_btn_go_settings), DialogInterface.OnClickListener { dialog, id ->
            when (id) {
                DialogInterface.BUTTON_NEGATIVE -> {
                    try {
                        Prefs(requireContext()).isfirst = "no"
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    alertDialogOtherDevice!!.cancel()

                }
                DialogInterface.BUTTON_POSITIVE -> {
                    try {
                        startActivity(Intent(ACTION_BATTERY_SAVER_SETTINGS))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        })
        builder.setNegativeButton(getString(R.string.str_btn_go_cncld), DialogInterface.OnClickListener { dialog, id ->
            when (id) {
                DialogInterface.BUTTON_NEGATIVE -> {
                    try {
                        Prefs(requireContext()).isfirst = "no"
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    alertDialogOtherDevice!!.cancel()

                }
                DialogInterface.BUTTON_POSITIVE -> {
                    try {
                        startActivity(Intent(ACTION_BATTERY_SAVER_SETTINGS))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        )
        alertDialogOtherDevice = builder.create()
    }

    private var billingClient: BillingClient? = null

    private fun setBillingConnect() {
        try {
            billingClient = BillingClient.newBuilder(requireActivity()).enablePendingPurchases().setListener(this).build()
            billingClient!!.startConnection(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onBillingServiceDisconnected() {
        try {
            Log.d("BillingRepository", "onBillingServiceDisconnected")
            connectToPlayBillingService()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                Log.d("BillingRepository", "onBillingSetupFinished successfully")
                requireActivity().runOnUiThread { queryPurchasesAsync() }
            }
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> Log.d("BillingRepository", billingResult.debugMessage)
            else -> Log.d("BillingRepository", billingResult.debugMessage)
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        try {
            Log.d("BillingRepository", "onPurchasesUpdated successfully  ${purchases!!.size}")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun connectToPlayBillingService(): Boolean {
        try {
            Log.d("BillingRepository", "connectToPlayBillingService")
            return if (!billingClient!!.isReady) {
                billingClient!!.startConnection(this)
                true
            } else {
                false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false

    }

    private fun queryPurchasesAsync() {
        db.purchaseModelDao().deleteAll()
        Log.d("BillingRepository", "queryPurchasesAsync called")
        val purchasesResult: MutableSet<Purchase> = HashSet()

        billingClient!!.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()) { billingResult, list ->
            run {
                purchasesResult.addAll(list)
                Log.d("BillingRepository", "queryPurchasesAsync SUBS results: ${list.size}")

                if (list.isNotEmpty()) {
                    if (MyApplication.prefs!!.loginThrough.equals("promo", ignoreCase = true) || MyApplication.prefs!!.loginThrough.equals("domain", ignoreCase = true)) {
                        Log.d("PURRCHASED", MyApplication.prefs!!.loginThrough.toString())
                    } else {

                        if (list.get(0).purchaseState == Purchase.PurchaseState.PURCHASED && list.get(0).products[0].equals(GameSku.GOLD_MONTHLY)) {
                            Log.d("PURRCHASED", "API Called")
                            Log.d("PURRCHASED", "TIME : " + list.get(0).purchaseTime)
                            Log.d("PURRCHASED", "ID : " + list.get(0).orderId)
                            Log.d("PURRCHASED", "STATE : " + list.get(0).purchaseState)

                            val formatter = SimpleDateFormat("yyyy-MM-dd")

                            val calendar = Calendar.getInstance()

                            calendar.setTimeInMillis(list.get(0).purchaseTime);

                            val formattedDate: String = formatter.format(calendar.getTime())

                            //Update data
                            updateSubscribeAppNew("Monthly", getString(R.string.monthly_price), 0, list.get(0).orderId.toString(), formattedDate.toString())

                            try {
                                MyApplication.prefs!!.subPurchase = true
                                MyApplication.prefs!!.subscriptionType = getString(R.string.str_monthly)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        } else if (list.get(0).purchaseState == Purchase.PurchaseState.PURCHASED && list.get(0).products[0].equals(GameSku.GOLD_YEARLY)) {

                            Log.d("PURRCHASED", "API Called")
                            Log.d("PURRCHASED", "TIME : " + list.get(0).purchaseTime)
                            Log.d("PURRCHASED", "ID : " + list.get(0).orderId)
                            Log.d("PURRCHASED", "STATE : " + list.get(0).purchaseState)

                            val formatter = SimpleDateFormat("yyyy-MM-dd")

                            val calendar = Calendar.getInstance()

                            calendar.setTimeInMillis(list.get(0).purchaseTime);

                            val formattedDate: String = formatter.format(calendar.getTime())

                            //Update data
                            updateSubscribeAppNew("Yearly", getString(R.string.yearly_price), 0, list.get(0).orderId.toString(), formattedDate.toString())

                            try {
                                MyApplication.prefs!!.subPurchase = true
                                MyApplication.prefs!!.subscriptionType = getString(R.string.str_yearly)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        }

                        requireActivity().runOnUiThread {
                            try {
                                Handler(Looper.getMainLooper()).postDelayed({ processPurchases(purchasesResult) }, 100)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }

                }
                else {
                    if (MyApplication.prefs!!.loginThrough.equals("promo", ignoreCase = true) || MyApplication.prefs!!.loginThrough.equals("domain", ignoreCase = true)) {
                    } else {

                        Log.d("BillingRepository", "API Cancel Called")
                        MyApplication.prefs!!.subPurchase = false
                        cancelSubscribeApp()

                        requireActivity().runOnUiThread {
                            try {
                                Handler(Looper.getMainLooper()).postDelayed({ processPurchases(purchasesResult) }, 100)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Check if subscription purchases are supported.
     *
     * @return true if subscription purchases are supported, false otherwise
     */
    private fun isSubscriptionSupported(): Boolean {
        val billingResult:
                BillingResult = billingClient!!.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)

        return when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> true
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                connectToPlayBillingService()
                false
            }
            else -> {
                Log.w("BillingRepository", "isSubscriptionSupported() error: " + billingResult.debugMessage);
                false
            }
        }
    }
}
