package com.daltetia.greece.fragments

import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.downloader.PRDownloader
import com.daltetia.greece.MyApplication
import com.daltetia.greece.R
import com.daltetia.greece.adapter.CourseAdapter
import com.daltetia.greece.adapter.CustomPagerAdapter
import com.daltetia.greece.adapter.LessionAdapter
import com.daltetia.greece.adapter.SleepAdapter
import com.daltetia.greece.interfaces.ApiUtils
import com.daltetia.greece.model.PurchaseModel
import com.daltetia.greece.utils.AppDatabase
import com.daltetia.greece.utils.Security
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.text.SimpleDateFormat
import java.util.Calendar

class HomeFragment : Fragment(), LessionAdapter.OnLessonAdapterInteractionListener,
    View.OnClickListener, SleepAdapter.OnSleepAdapterInteractionListener,
    CustomPagerAdapter.AutoViewPagerItemClickListner, CourseAdapter.OnCourseAdapterInteractionListener,
    SwipeRefreshLayout.OnRefreshListener, PurchasesUpdatedListener, BillingClientStateListener {
    private var billingClient: BillingClient? = null

    private var skuListSubPurchase: List<PurchaseModel>? = null

    private lateinit var db: AppDatabase
    private var downloadId: Int = 0

    /**
     * Only purchases that are PURCHASED and pass the signature check are stored or acknowledged.
     * Pending ones are only logged and come back on a later call. Only the first SKU of each
     * purchase is read.
     */
    private fun processPurchases(purchasesResult: Set<Purchase>) {
        Log.d(TAG, "processPurchases called")
        // Sized to the input, since it can never hold more than the incoming purchases.
        val validPurchases = HashSet<Purchase>(purchasesResult.size)
        Log.d(
            TAG, "processPurchases newBatch content $purchasesResult")
        var purchaseModel: PurchaseModel
        for (purchase in purchasesResult) {
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                if (isSignatureValid(purchase)) {
                    validPurchases.add(purchase)
                    purchaseModel = PurchaseModel()
                    purchaseModel.orderId = purchase.orderId.toString()
                    purchaseModel.productId = purchase.skus[0].toString()
                    purchaseModel.isAcknowledged = purchase.isAcknowledged
                    purchaseModel.packageName = purchase.packageName
                    purchaseModel.purchaseToken = purchase.purchaseToken
                    purchaseModel.purchaseState = purchase.purchaseState
                    purchaseModel.purchaseTime = purchase.purchaseTime

                    // Only the monthly and yearly SKUs are copied into purchaseModelDao, which
                    // loadPurchaseItem reads. Every other valid purchase goes only into
                    // purchaseDao below.
                    if(purchase.skus[0] == GameSku.GOLD_MONTHLY){
                        db.purchaseModelDao().insertAll(purchaseModel)
                    }else if (purchase.skus[0] == GameSku.GOLD_YEARLY){
                        db.purchaseModelDao().insertAll(purchaseModel)
                    }
                }
            } else if (purchase.purchaseState == Purchase.PurchaseState.PENDING) {
                Log.d(
                    TAG,
                    "Received a pending purchase of SKU: ${purchase.skus[0]}"
                )
            }
        }
        // Only the non-consumable side is acted on here, by acknowledgement. Consumables are
        // logged and stored but not acknowledged.
        val (consumables, nonConsumables) =
            validPurchases.partition {
                GameSku.CONSUMABLE_SKUS.contains(it.skus[0])
            }

        Log.d(
            TAG, "processPurchases consumables content $consumables")
        Log.d(
            TAG, "processPurchases non-consumables content $nonConsumables")
        // Read before the insert below, so the logged count leaves out this batch.
        val purchases = db.purchaseDao().getPurchases()
        Log.d(TAG, "processPurchases purchases in the lcl db ${purchases?.size}")

        db.purchaseDao().insert(*validPurchases.toTypedArray())

        acknowledgeNonConsumablePurchasesAsync(nonConsumables)

        // Runs after the inserts so it sees the rows stored from this batch.
        loadPurchaseItem()
    }

    /**
     * Verifies the purchase signature against the app's public key.
     */
    private fun isSignatureValid(purchase: Purchase): Boolean {
        return Security.verifyPurchase(
            Security.BASE_64_ENCODED_PUBLIC_KEY, purchase.originalJson, purchase.signature
        )
    }


    private fun acknowledgeNonConsumablePurchasesAsync(nonConsumables: List<Purchase>) {
        nonConsumables.forEach { purchase ->
            val params = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
            // Throws if billingClient is null. Each acknowledgement finishes asynchronously, and
            // its result is only logged, with no retry.
            billingClient!!.acknowledgePurchase(params) { billingResult ->
                when (billingResult.responseCode) {
                    BillingClient.BillingResponseCode.OK -> {
                        Log.d(TAG, "::: -- $purchase")
                        Log.d(TAG, "::: -- $billingResult")
                        Log.d(TAG, "acknowledgeNonConsumablePurchasesAsync response is ${billingResult.debugMessage}")
                    }
                    else -> {
                        Log.d(TAG, "acknowledgeNonConsumablePurchasesAsync response is ${billingResult.debugMessage}")
                    }
                }
            }

        }
    }

    private fun loadPurchaseItem() {
        Log.d(TAG, "loadPurchaseItem called")
        // Any exception, such as a null prefs, purchaseTime or customerId, ends the loop early and
        // also skips loadDataFromDB.
        try {

            skuListSubPurchase = db.purchaseModelDao().all

            // Rows are applied in order, so when several match, the last one sets purchaseDate and
            // subscriptionType.
            for (i in 0 until skuListSubPurchase!!.size) {
                Log.e(TAG, skuListSubPurchase!![i].productId + ":@@@")
                // Promo and domain logins never take their subscription state from store
                // purchases.
                if (!MyApplication.prefs!!.loginThrough.equals("promo", true) &&
                        !MyApplication.prefs!!.loginThrough.equals("domain", true)) {
                    if (skuListSubPurchase!![i].productId.equals(GameSku.GOLD_MONTHLY, true)) {
                        // getString needs the fragment to be attached to a context.
                        if (isAdded) {
                            MyApplication.prefs!!.purchaseDate = skuListSubPurchase!![i].purchaseTime!!
                            MyApplication.prefs!!.subPurchase = true
                            MyApplication.prefs!!.subscriptionType = getString(R.string.str_monthly)
                        }
                    } else if (skuListSubPurchase!![i].productId.equals(GameSku.GOLD_YEARLY, true)) {
                        MyApplication.prefs!!.purchaseDate = skuListSubPurchase!![i].purchaseTime!!
                        MyApplication.prefs!!.subPurchase = true
                        MyApplication.prefs!!.subscriptionType = getString(R.string.str_yearly)

                    }
                } else {
                    Log.d(TAG, MyApplication.prefs!!.loginThrough.toString())
                }
                // Every stored monthly or yearly row sends one server update each time this runs,
                // even if it was reported before.
                if (!MyApplication.prefs!!.loginThrough.equals("promo", true) && !MyApplication.prefs!!.loginThrough.equals("domain", true)) {
                    if (skuListSubPurchase!![i].productId.equals(GameSku.GOLD_MONTHLY, true)) {
                        Log.d(TAG, "API Called Monthly")
                        // purchaseTime is epoch milliseconds, formatted with the device's default
                        // time zone and locale. For example, 0 in UTC gives "1970-01-01".
                        val sdf = SimpleDateFormat("yyyy-MM-dd")
                        val calendar = Calendar.getInstance()
                        calendar.timeInMillis = skuListSubPurchase!![i].purchaseTime!!
                        val purrchaseDate = sdf.format(calendar.time)
                        Log.d("PURRCHASED", "TIME : " + skuListSubPurchase!![i].purchaseTime)
                        Log.d("PURRCHASED", "ID : " + skuListSubPurchase!![i].orderId)
                        Log.d("PURRCHASED", "TOKEN : " + skuListSubPurchase!![i].purchaseToken)
                        Log.d("PURRCHASED", "STATE : " + skuListSubPurchase!![i].purchaseState)

                        updateSubscribeAppNew(
                                "Monthly",
                                getString(R.string.monthly_price),
                                skuListSubPurchase!![i].purchaseTime!!,
                                skuListSubPurchase!![i].orderId.toString(),
                                purrchaseDate.toString()
                        )
                    } else if (skuListSubPurchase!![i].productId.equals(GameSku.GOLD_YEARLY, true)) {
                        Log.d(TAG, "API Called Yearly")
                        val sdf = SimpleDateFormat("yyyy-MM-dd")
                        val calendar = Calendar.getInstance()
                        calendar.timeInMillis = skuListSubPurchase!![i].purchaseTime!!
                        val purrchaseDate = sdf.format(calendar.time)
                        Log.d("PURRCHASED", "TIME : " + skuListSubPurchase!![i].purchaseTime)
                        Log.d("PURRCHASED", "ID : " + skuListSubPurchase!![i].orderId)
                        Log.d("PURRCHASED", "TOKEN : " + skuListSubPurchase!![i].purchaseToken)
                        Log.d("PURRCHASED", "STATE : " + skuListSubPurchase!![i].purchaseState)

                        updateSubscribeAppNew(
                                "Yearly",
                                getString(R.string.yearly_price),
                                skuListSubPurchase!![i].purchaseTime!!,
                                skuListSubPurchase!![i].orderId.toString(),
                                purrchaseDate.toString()
                        )
                    }
                } else {
                    Log.d(TAG, MyApplication.prefs!!.loginThrough.toString())
                }

            }

            // Skipped when the fragment is detached, because loading needs a live fragment.
            if (isAdded) {
                loadDataFromDB()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun updateSubscribeAppNew(type: String, amount: String, purchaseTime: Long, orderId: String, startDate: String) {
        val customerId = MyApplication.prefs!!.customerId
        Log.d("PURRCHASED", type)

        val apiInterface = ApiUtils.getAPIService()
        // Throws if customerId is null. Here it is caught by the caller's catch.
        val call = apiInterface.updateSubscriptionApp(customerId!!, type, amount, "android", orderId, startDate)
        call.enqueue(updateSubscribeAppNewCallback())
    }

    // Logs the outcome of the subscription update request.
    private fun <T> updateSubscribeAppNewCallback(): Callback<T> = object : Callback<T> {
        // Non-2xx codes also arrive here, and only network or conversion failures reach onFailure.
        // Neither path changes local state.
        override fun onResponse(call: Call<T>, response: Response<T>) {
            Log.d("PURRCHASED", "updateSubscriptionApp response code ${response.code()}")
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            Log.e("PURRCHASED", "updateSubscriptionApp failed", t)
        }
    }

    override fun onPause() {
        super.onPause()
        // A downloadId of 0 means no download was started. Only a running download is cancelled,
        // matched by its status name ignoring case.
        if (downloadId != 0 && PRDownloader.getStatus(downloadId).toString().equals("running", true)) {
            PRDownloader.cancel(downloadId)
        }
    }

    companion object {
        private const val TAG = "BillingRepository"
    }
}
