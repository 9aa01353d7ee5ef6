// Stand-in for Google Play Billing Library 3.x (com.android.billingclient:billing) BillingClient: the real
// one binds to the Play Store's billing service. This stand-in answers as a store where the user has bought
// nothing: no purchases unless a test adds one (addTestPurchase), SkuDetails built from the asked sku ids,
// and every purchase flow ends with USER_CANCELED. Results arrive on the main looper, as from the real client.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import org.json.JSONObject
import java.util.Locale

class BillingClient private constructor(private val context: Context, private val listener: PurchasesUpdatedListener) {

    object SkuType {
        const val INAPP = "inapp"
        const val SUBS = "subs"
    }

    object BillingResponseCode {
        const val SERVICE_TIMEOUT = -3
        const val FEATURE_NOT_SUPPORTED = -2
        const val SERVICE_DISCONNECTED = -1
        const val OK = 0
        const val USER_CANCELED = 1
        const val SERVICE_UNAVAILABLE = 2
        const val BILLING_UNAVAILABLE = 3
        const val ITEM_UNAVAILABLE = 4
        const val DEVELOPER_ERROR = 5
        const val ERROR = 6
        const val ITEM_ALREADY_OWNED = 7
        const val ITEM_NOT_OWNED = 8
    }

    object FeatureType {
        const val SUBSCRIPTIONS = "subscriptions"
        const val SUBSCRIPTIONS_UPDATE = "subscriptionsUpdate"
    }

    class Builder internal constructor(private val context: Context) {
        private var listener: PurchasesUpdatedListener? = null
        private var pendingPurchases = false

        fun setListener(listener: PurchasesUpdatedListener): Builder = apply { this.listener = listener }

        fun enablePendingPurchases(): Builder = apply { pendingPurchases = true }

        fun build(): BillingClient {
            val purchasesListener = requireNotNull(listener) { "Please provide a valid listener for purchases updates." }
            require(pendingPurchases) { "Support for pending purchases must be enabled. Enable this by calling 'enablePendingPurchases()' on BillingClientBuilder." }
            return BillingClient(context.applicationContext ?: context, purchasesListener)
        }
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    // 0 disconnected, 1 connecting, 2 connected, 3 closed
    private var clientState = 0

    val isReady: Boolean
        get() = clientState == 2

    fun startConnection(listener: BillingClientStateListener) {
        when (clientState) {
            2 -> listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""))
            1 -> listener.onBillingSetupFinished(result(BillingResponseCode.DEVELOPER_ERROR, "Client is already in the process of connecting to billing service."))
            3 -> listener.onBillingSetupFinished(result(BillingResponseCode.SERVICE_DISCONNECTED, "Client was already closed and can't be reused. Please create another instance."))
            else -> {
                clientState = 1
                // No store service is bound, so setup always succeeds one main-looper turn later.
                // If endConnection runs first, the listener is never called.
                mainHandler.post {
                    if (clientState == 1) {
                        clientState = 2
                        listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""))
                    }
                }
            }
        }
    }

    fun endConnection() {
        clientState = 3
    }

    fun isFeatureSupported(feature: String): BillingResult =
        if (!isReady) disconnected()
        else if (feature == FeatureType.SUBSCRIPTIONS || feature == FeatureType.SUBSCRIPTIONS_UPDATE) result(BillingResponseCode.OK, "")
        else result(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Feature $feature is not supported.")

    fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
        if (!isReady) {
            listener.onSkuDetailsResponse(disconnected(), null)
            return
        }
        if (params.skuType.isEmpty()) {
            listener.onSkuDetailsResponse(result(BillingResponseCode.DEVELOPER_ERROR, "SKU type can't be empty."), null)
            return
        }
        val appName = context.applicationInfo.loadLabel(context.packageManager).toString()
        val details = params.skusList.mapIndexed { index, sku ->
            val micros = (index + 1) * 5_000_000L - 10_000L
            val words = sku.replace('_', ' ').replaceFirstChar { it.titlecase(Locale.UK) }
            val json = JSONObject()
                .put("productId", sku)
                .put("type", params.skuType)
                .put("price", String.format(Locale.UK, "£%.2f", micros / 1_000_000.0))
                .put("price_amount_micros", micros)
                .put("price_currency_code", "GBP")
                .put("title", "$words ($appName)")
                .put("description", words)
            if (params.skuType == SkuType.SUBS) {
                json.put("subscriptionPeriod", if (sku.contains("year")) "P1Y" else if (sku.contains("week")) "P1W" else "P1M")
            }
            SkuDetails(json.toString())
        }
        mainHandler.post { listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), details.toMutableList()) }
    }

    fun queryPurchases(skuType: String): Purchase.PurchasesResult =
        if (!isReady) Purchase.PurchasesResult(disconnected(), null)
        else Purchase.PurchasesResult(result(BillingResponseCode.OK, ""), ArrayList(testPurchases[skuType].orEmpty()))

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        if (!isReady) {
            val billingResult = disconnected()
            listener.onPurchasesUpdated(billingResult, null)
            return billingResult
        }
        // The store's purchase screen is left without buying.
        mainHandler.post { listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "User canceled."), null) }
        return result(BillingResponseCode.OK, "")
    }

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        if (!isReady) {
            listener.onAcknowledgePurchaseResponse(disconnected())
            return
        }
        // Acknowledging only checks that a test purchase with this token exists; nothing on the
        // purchase is marked acknowledged.
        val owned = testPurchases.values.any { list -> list.any { it.purchaseToken == params.purchaseToken } }
        val billingResult = if (owned) result(BillingResponseCode.OK, "") else result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned.")
        mainHandler.post { listener.onAcknowledgePurchaseResponse(billingResult) }
    }

    fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) {
        if (!isReady) {
            listener.onConsumeResponse(disconnected(), params.purchaseToken)
            return
        }
        // any stops at the first sku type whose list held the token and removes the purchase
        // there, so a later queryPurchases of that type no longer reports it.
        val owned = testPurchases.values.any { list -> list.removeAll { it.purchaseToken == params.purchaseToken } }
        val billingResult = if (owned) result(BillingResponseCode.OK, "") else result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned.")
        mainHandler.post { listener.onConsumeResponse(billingResult, params.purchaseToken) }
    }

    private fun disconnected() = result(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.")

    private fun result(code: Int, message: String) =
        BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build()

    companion object {
        // Purchases the store reports as owned, by sku type; empty unless a test adds one.
        private val testPurchases = HashMap<String, MutableList<Purchase>>()

        @JvmStatic
        fun newBuilder(context: Context): Builder = Builder(context)

        /** Test hook: the store reports [purchase] as owned for [skuType] from now on. */
        @JvmStatic
        fun addTestPurchase(skuType: String, purchase: Purchase) {
            testPurchases.getOrPut(skuType) { ArrayList() }.add(purchase)
        }

        /** Test hook: the store reports no purchases again. */
        @JvmStatic
        fun clearTestPurchases() {
            testPurchases.clear()
        }
    }
}
