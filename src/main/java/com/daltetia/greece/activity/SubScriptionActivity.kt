/*
 * Sells two auto-renewing subscriptions through Google Play Billing and reports each completed one
 * to the app's server. onCreate styles the screen and opens a billing connection; once setup
 * succeeds, the subscription SKU details are cached in skuList and existing subscription purchases
 * are queried. Tapping a plan launches the billing flow for the matching cached SKU. New purchases
 * from onPurchasesUpdated and queried ones both pass through processPurchases, which keeps signed
 * PURCHASED entries, stores them and acknowledges the non-consumables. Each acknowledged purchase
 * becomes a PurchaseModel row, and loadPurchaseItem then sends every stored monthly or yearly row
 * to the server; a successful response saves the plan in preferences and opens SubScribedActivity.
 */
package com.daltetia.greece.activity

import android.content.Context
import android.content.res.Configuration
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import android.content.Intent

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AlternativeBillingOnlyInformationDialogListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.SkuType
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.UserChoiceBillingListener
import com.android.billingclient.api.UserChoiceDetails
import com.daltetia.greece.MyApplication
import com.daltetia.greece.R
import com.daltetia.greece.interfaces.ApiUtils
import com.daltetia.greece.model.CommanResponseModel
import com.daltetia.greece.model.PurchaseModel
import com.daltetia.greece.utils.AppDatabase
import com.daltetia.greece.utils.Security

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashSet

import kotlinx.android.synthetic.main.activity_sub_scription.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Acts as its own billing-state, purchase-update and click listener, so one instance receives
 * every billing callback it starts.
 */
class SubScriptionActivity : AppCompatActivity(), BillingClientStateListener,
    AlternativeBillingOnlyInformationDialogListener,
    PurchasesUpdatedListener, UserChoiceBillingListener, View.OnClickListener {
    /**
     * Assigned in setBillingConnect during onCreate; any billing call made before that assignment
     * throws.
     */
    private lateinit var billingClient: BillingClient
    /**
     * Snapshot of the stored PurchaseModel rows, refreshed on every loadPurchaseItem call.
     */
    private var skuListSubPurchase: List<PurchaseModel>? = null

    /**
     * SKU details returned by the Play query; it stays empty until billing setup and
     * querySkuDetailsAsync succeed, and until then the plan buttons do nothing.
     */
    private val skuList: MutableList<SkuDetails> = mutableListOf<SkuDetails>()
    private lateinit var db: AppDatabase

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContentView so the layout is inflated with the capped font scale.
        adjustFontScale(resources.configuration)
        setContentView(R.layout.activity_sub_scription)
        db = AppDatabase.getDatabase(this@SubScriptionActivity)
        val fontTitle1 = Typeface.createFromAsset(assets, "OpenSans-Bold.ttf")
        val fontBody = Typeface.createFromAsset(assets, "OpenSans-Regular.ttf")
        // Tints the spinner drawable with the blue-gray colour; SRC_IN keeps the drawable's shape
        // and replaces its colour.
        progressBar.indeterminateDrawable.setColorFilter(
            ContextCompat.getColor(
                this@SubScriptionActivity,
                R.color.ic_blue_gray_500
            ),
            PorterDuff.Mode.SRC_IN
        )
        tvSubscribeTitle.typeface = fontTitle1
        tvSubscribeLessons.typeface = fontBody
        tvSubscribeMeditations.typeface = fontBody
        tvSubscribeSleep.typeface = fontBody
        tvSubscribeMonth.typeface = fontBody
        // The two-argument fromHtml exists only from API 24, so older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvSubscribeMonth.text = Html.fromHtml(
                resources.getString(R.string.str_subscribe_for),
                Html.FROM_HTML_MODE_COMPACT
            )
            tvSubscribeYear.text = Html.fromHtml(
                resources.getString(R.string.str_subscribe_for_year),
                Html.FROM_HTML_MODE_COMPACT
            )
        } else {
            tvSubscribeMonth.text = Html.fromHtml(resources.getString(R.string.str_subscribe_for))
            tvSubscribeYear.text = Html.fromHtml(resources.getString(R.string.str_subscribe_for_year))
        }
        tvSubscribeYear.typeface = fontBody
        tvRestoreYourPurchase.typeface = fontBody
        tvTermsOfUse.typeface = fontBody
        ivSubscriptionClose.setOnClickListener(this@SubScriptionActivity)
        llSubscribeMonth.setOnClickListener(this@SubScriptionActivity)
        llSubscribeYear.setOnClickListener(this@SubScriptionActivity)
        tvCondition.setOnClickListener(this@SubScriptionActivity)
        tvTermsOfUse.setOnClickListener(this@SubScriptionActivity)
        // Started last, after the listeners are set, so billing callbacks arrive once the views
        // are ready.
        setBillingConnect()
    }

    // Caps the font scale at 1.0 for this screen.
    private fun adjustFontScale(configuration: Configuration) {
        // Only scales above 1.0 are changed: a user scale of 1.3 becomes 1.0, which makes
        // scaledDensity equal to density, so sp sizes render like dp on this screen.
        if (configuration.fontScale > 1.0) {
            configuration.fontScale = 1.0f
            val metrics: DisplayMetrics = resources.displayMetrics
            val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
            wm.defaultDisplay.getMetrics(metrics)
            metrics.scaledDensity = configuration.fontScale * metrics.density
            baseContext.resources.updateConfiguration(configuration, metrics)
        }
    }

    /**
     * v is dereferenced with !!, so a null view throws; each registered view id maps to one
     * branch.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.ivSubscriptionClose -> {
                // Clears the stored session id before the screen closes.
                MyApplication.prefs!!.sessionid = ""
                finish()
            }
            R.id.llSubscribeMonth -> {
                // The SKU strings must match the product ids configured in Play, because
                // loadItemForPurchase compares them with the ids in skuList.
                loadItemForPurchase(GameSku.GOLD_MONTHLY)
            }
            R.id.llSubscribeYear -> {
                loadItemForPurchase(GameSku.GOLD_YEARLY)
            }
            R.id.tvCondition -> {
                // Both text links open the same web activity and pass a title and a page address
                // as the "header" and "url" extras.
                val intent = Intent(this, WebViewOpalActivity::class.java)
                intent.putExtra("header", getString(R.string.str_privacy))
                intent.putExtra("url", "https://www.app-site.example/privacy-policy")
                startActivity(intent)
            }
            R.id.tvTermsOfUse -> {
                val intent = Intent(this, WebViewOpalActivity::class.java)
                intent.putExtra("header", getString(R.string.str_terms))
                intent.putExtra("url", "https://www.app-site.example/terms-of-use")
                startActivity(intent)
            }
        }
    }

    companion object {
        private const val LOG_TAG = "BillingRepository"
    }

    private fun setBillingConnect() {
        try {
            // Pending purchases are enabled, so processPurchases can receive PENDING entries; it
            // only logs them and neither stores nor acknowledges them.
            billingClient = BillingClient.newBuilder(this@SubScriptionActivity)
                .enablePendingPurchases()
                .setListener(this@SubScriptionActivity)
                .build()
            // The connection is asynchronous; its result arrives in onBillingSetupFinished or
            // onBillingServiceDisconnected.
            billingClient.startConnection(this@SubScriptionActivity)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Scans the cached SKU details with a case-insensitive id match and launches a purchase flow
     * for each match; a failure on one entry is printed and the scan continues.
     */
    private fun loadItemForPurchase(productName: String) {
        var i = 0
        val strLength = skuList.size
        while (i < strLength) {
            try {
                if (skuList[i].sku.equals(productName, ignoreCase = true)) {
                    onProductItem(skuList[i])
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            i++
        }
    }

    private fun onProductItem(skuDetail: SkuDetails) {
        // The result of the flow is not returned here; it is delivered later to
        // onPurchasesUpdated.
        val billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetail).build()
        billingClient.launchBillingFlow(this@SubScriptionActivity, billingFlowParams)
    }

    /**
     * Only SUBS_SKUS is queried from Play; CONSUMABLE_SKUS decides which valid purchases skip
     * acknowledgement, and PREMIUM_CAR and the gold ids decide which acknowledged purchases are
     * stored as PurchaseModel rows.
     */
    private object GameSku {
        const val GAS = "gas"
        const val PREMIUM_CAR = "premium_car"
        const val GOLD_MONTHLY = "gold_monthly"
        const val GOLD_YEARLY = "gold_yearly"
        val INAPP_SKUS = listOf(GAS, PREMIUM_CAR)
        val SUBS_SKUS = listOf(GOLD_MONTHLY, GOLD_YEARLY)
        val CONSUMABLE_SKUS = listOf(GAS)
        val GOLD_STATUS_SKUS = SUBS_SKUS
    }

    override fun onBillingServiceDisconnected() {
        Log.d(LOG_TAG, "onBillingServiceDisconnected")
        // Reconnects at once on every disconnect.
        connectToPlayBillingService()
    }

    /**
     * Setup success is the only trigger for loading SKU details and existing purchases; every
     * other response code is only logged, and the plan buttons then stay inert.
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                Log.d(LOG_TAG, "onBillingSetupFinished successfully")
                querySkuDetailsAsync(SkuType.SUBS, GameSku.SUBS_SKUS)
                queryPurchasesAsync()
            }
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                Log.d(LOG_TAG, billingResult.debugMessage)
            }
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> {
                Log.d(LOG_TAG, billingResult.debugMessage)
            }
            else -> {
                Log.d(LOG_TAG, billingResult.debugMessage)
            }
        }
    }

    /**
     * USER_CANCELED and every other code not listed fall to the else branch and are only logged.
     */
    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        when (result.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                if (purchases != null) {
                    // The success toast is shown even when purchases is null and nothing was
                    // processed.
                    processPurchases(purchases.toSet())
                }
                Toast.makeText(
                    this@SubScriptionActivity,
                    getString(R.string.str_subscription_purchase_successfully),
                    Toast.LENGTH_SHORT
                ).show()
            }
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                Log.d(LOG_TAG, result.debugMessage)
                // Re-querying sends the owned subscription through processPurchases again, so the
                // server report still happens for a plan the user already has.
                queryPurchasesAsync()
                Toast.makeText(
                    this@SubScriptionActivity,
                    getString(R.string.str_subscription_already_purchase),
                    Toast.LENGTH_SHORT
                ).show()
            }
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                // Reconnects, then reports the attempt as cancelled, since the purchase result was
                // lost.
                connectToPlayBillingService()
                Toast.makeText(
                    this@SubScriptionActivity,
                    getString(R.string.str_subscription_purchase_cancel),
                    Toast.LENGTH_SHORT
                ).show()
            }
            else -> {
                Log.i(LOG_TAG, result.debugMessage)
            }
        }
    }

    /**
     * Returns true only when a new connection was started; it returns false when the client is
     * already ready or when an exception, such as an uninitialized client, is caught.
     */
    private fun connectToPlayBillingService(): Boolean {
        var isConnected = false
        try {
            Log.d(LOG_TAG, "connectToPlayBillingService")
            if (!billingClient.isReady) {
                billingClient.startConnection(this@SubScriptionActivity)
                isConnected = true
            }
        } catch (e: Exception) {

        }
        return isConnected
    }

    /**
     * The parameter skuList shadows the field of the same name, which is why the callback reaches
     * the field through this@SubScriptionActivity.
     */
    private fun querySkuDetailsAsync(
        @SkuType skuType: String,
        skuList: List<String>
    ) {
        val params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(skuType).build()
        Log.d(LOG_TAG, "querySkuDetailsAsync for $skuType")
        billingClient.querySkuDetailsAsync(params) { result, skuDetailsList ->
            when (result.responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    if (!skuDetailsList.isNullOrEmpty()) {
                        // Appends rather than replaces, so each successful setup adds another copy
                        // of the returned details.
                        this@SubScriptionActivity.skuList.addAll(skuDetailsList!!)
                    }
                }
                else -> Log.e(LOG_TAG, result.debugMessage)
            }
        }
    }

    /**
     * Asks Play for all subscription purchases owned by the account and processes them without
     * checking the response code, since both when branches are empty.
     */
    fun queryPurchasesAsync() {
        Log.d(LOG_TAG, "queryPurchasesAsync called")
        val purchasesResult = HashSet<Purchase>()
        billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()
        ) { billingResult, purchaseList ->
            purchasesResult.addAll(purchaseList)
            Log.d(LOG_TAG, "queryPurchasesAsync SUBS results: ${purchaseList.size}")
            // A fresh set is built per call, so only this query's results are processed.
            processPurchases(purchasesResult)
            when (billingResult.responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                }
                BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                }
            }
        }
    }

    private fun processPurchases(purchasesResult: Set<Purchase>) {
        Log.d(LOG_TAG, "processPurchases called")
        // Only PURCHASED entries with a valid signature reach validPurchases; PENDING ones are
        // logged, and any other state is dropped without logging.
        val validPurchases = HashSet<Purchase>(purchasesResult.size)
        Log.d(
            LOG_TAG,
            "processPurchases newBatch content $purchasesResult"
        )
        purchasesResult.forEach { purchase ->
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                if (isSignatureValid(purchase)) {
                    validPurchases.add(purchase)
                }
            } else if (purchase.purchaseState == Purchase.PurchaseState.PENDING) {
                Log.d(
                    LOG_TAG,
                    "Received a pending purchase of SKU: ${purchase.skus}"
                )
            }
        }
        // Splits on the first SKU of each purchase: a purchase of "gas" is consumable, while
        // gold_monthly or premium_car is non-consumable and goes on to acknowledgement.
        val (consumables, nonConsumables) = validPurchases.partition {
            GameSku.CONSUMABLE_SKUS.contains(it.skus[0])
        }
        Log.d(LOG_TAG, "processPurchases consumables content $consumables")
        Log.d(
            LOG_TAG,
            "processPurchases non-consumables content $nonConsumables"
        )
        val purchases = db.purchaseDao().getPurchases()
        Log.d(LOG_TAG, "processPurchases purchases in the lcl db ${purchases?.size}")
        // Inserts every valid purchase, consumable or not, through purchaseDao, which is separate
        // from the PurchaseModel table that loadPurchaseItem reads.
        db.purchaseDao().insert(*validPurchases.toTypedArray())
        acknowledgeNonConsumablePurchasesAsync(nonConsumables)
    }

    /**
     * Checks the purchase JSON against its signature with the app's public key in
     * Security.verifyPurchase; a false result drops the purchase.
     */
    private fun isSignatureValid(purchase: Purchase): Boolean {
        return Security.verifyPurchase(
            Security.BASE_64_ENCODED_PUBLIC_KEY,
            purchase.originalJson,
            purchase.signature
        )
    }

    private fun acknowledgeNonConsumablePurchasesAsync(
        nonConsumables: List<Purchase>
    ) {
        // Each non-consumable purchase gets its own acknowledge request, and only an OK reply
        // grants the entitlement; other replies are logged and the purchase is not stored as a
        // PurchaseModel row.
        nonConsumables.forEach { purchase ->
            val params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
            billingClient.acknowledgePurchase(params) { billingResult ->
                when (billingResult.responseCode) {
                    BillingClient.BillingResponseCode.OK -> {
                        disburseNonConsumableEntitlement(purchase)
                    }
                    else -> Log.d(
                        LOG_TAG,
                        "acknowledgeNonConsumablePurchasesAsync response is ${billingResult.debugMessage}"
                    )
                }
            }

        }
    }

    /**
     * Copies the purchase into a PurchaseModel; the product id is the first SKU, and "" + orderId
     * forces a String value.
     */
    private fun disburseNonConsumableEntitlement(purchase: Purchase) {
        val purchaseObj = PurchaseModel()
        purchaseObj.orderId = "" + purchase.orderId
        purchaseObj.productId = purchase.skus[0]
        purchaseObj.acknowledged = purchase.isAcknowledged
        purchaseObj.packageName = purchase.packageName
        purchaseObj.purchaseToken = purchase.purchaseToken
        purchaseObj.purchaseState = purchase.purchaseState
        purchaseObj.purchaseTime = purchase.purchaseTime
        // Only premium_car and the two gold ids are stored; any other SKU stores nothing but still
        // triggers loadPurchaseItem.
        when (purchase.skus[0]) {
            GameSku.PREMIUM_CAR -> {
                db.purchaseModelDao().insertAll(purchaseObj)
            }
            GameSku.GOLD_MONTHLY, GameSku.GOLD_YEARLY -> {
                db.purchaseModelDao().insertAll(purchaseObj)
            }
        }
        // Runs on the main thread because subscribeApp changes progressBar visibility.
        runOnUiThread {
            loadPurchaseItem()
        }
    }

    // Reports every stored monthly or yearly subscription to the server.
    private fun loadPurchaseItem() {
        skuListSubPurchase = db.purchaseModelDao().getAll()
        var i = 0
        // Only productId values equal to gold_monthly or gold_yearly, ignoring case, are sent;
        // purchaseTime must be non-null or !! throws. Every matching row starts its own request,
        // so two stored subscriptions send two reports.
        val strLength = skuListSubPurchase!!.size
        while (i < strLength) {
            Log.e(LOG_TAG, skuListSubPurchase!![i].productId + ":@@@")
            if (skuListSubPurchase!![i].productId.equals(GameSku.GOLD_MONTHLY, ignoreCase = true)) {
                subscribeApp("Monthly", getString(R.string.monthly_price), skuListSubPurchase!![i].purchaseTime!!, "" + skuListSubPurchase!![i].orderId)
            } else if (skuListSubPurchase!![i].productId.equals(GameSku.GOLD_YEARLY, ignoreCase = true)) {
                subscribeApp("Yearly", getString(R.string.yearly_price), skuListSubPurchase!![i].purchaseTime!!, "" + skuListSubPurchase!![i].orderId)
            }
            i++
        }
    }

    /**
     * Sends one subscription record to the server and, on a successful HTTP response, stores the
     * plan in preferences and moves to SubScribedActivity.
     */
    private fun subscribeApp(
        planType: String,
        planPrice: String,
        purchaseTime: Long,
        orderId: String
    ) {
        // customerId is dereferenced with !! when the call is built, so it must already be set in
        // preferences.
        val customerId = MyApplication.prefs!!.customerId
        Log.d("PURRCHASED", planType)
        // Formats the purchase time in the device's default zone, so 0 ms in a UTC zone becomes
        // "1970-01-01".
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        val calendar1 = Calendar.getInstance()
        calendar1.timeInMillis = purchaseTime
        val currentTime = sdf.format(calendar1.time)
        Log.d(LOG_TAG, "TIME : " + purchaseTime)
        progressBar.visibility = View.VISIBLE
        val call = ApiUtils.getAPIService().updateSubscriptionApp(
            customerId!!, planType, planPrice,
            "android", orderId, currentTime
        )
        call.enqueue(object : Callback<CommanResponseModel> {
            override fun onResponse(
                call: Call<CommanResponseModel>,
                response: Response<CommanResponseModel>
            ) {
                progressBar.visibility = View.GONE
                // isSuccessful means an HTTP code of 200 to 299; the response body is not read.
                if (response.isSuccessful) {
                    if (planType.equals("Monthly", ignoreCase = true)) {
                        // Saves the raw purchase time in milliseconds, not the formatted date sent
                        // to the server.
                        MyApplication.prefs!!.purchaseDate  = purchaseTime
                        MyApplication.prefs!!.subPurchase = true
                        MyApplication.prefs!!.subscriptionType = getString(R.string.str_monthly)
                        val intent = Intent(this@SubScriptionActivity, SubScribedActivity::class.java)
                        startActivity(intent)
                        finish()
                    } else if ("Yearly".equals(planType, ignoreCase = true)) {
                        MyApplication.prefs!!.purchaseDate = purchaseTime
                        MyApplication.prefs!!.subPurchase = true
                        MyApplication.prefs!!.subscriptionType = getString(R.string.str_yearly)
                        val intent = Intent(this@SubScriptionActivity, SubScribedActivity::class.java)
                        startActivity(intent)
                        finish()
                    }
                } else {
                    Log.d("PURRCHASED", "Error")
                    // A non-success reply re-runs loadPurchaseItem, which resends every stored
                    // subscription row, not just this one.
                    loadPurchaseItem()
                }
            }

            override fun onFailure(call: Call<CommanResponseModel>, t: Throwable) {
                progressBar.visibility = View.GONE
                // A network failure takes the same path as a non-success reply and resends all
                // stored rows.
                loadPurchaseItem()
            }
        })
    }

    /**
     * Both alternative-billing callbacks only log what they receive; no purchase is processed
     * here.
     */
    override fun userSelectedAlternativeBilling(userChoiceDetails: UserChoiceDetails) {
        Log.d(LOG_TAG, "userSelectedAlternativeBilling()")
        Log.d(LOG_TAG, userChoiceDetails.toString())
    }

    override fun onAlternativeBillingOnlyInformationDialogResponse(billingResult: BillingResult) {
        Log.d(LOG_TAG, "onAlternativeBillingOnlyInformationDialogResponse()")
        Log.d(LOG_TAG, billingResult.toString())
    }


}
