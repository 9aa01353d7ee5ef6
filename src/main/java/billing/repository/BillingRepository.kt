/*
 * Wraps a Play Billing client to connect, fetch SKU details and owned purchases, and settle each
 * purchase. connectToPlayBillingService starts setup, and onBillingSetupFinished then queries
 * details for the inapp and subs SKU lists and calls queryPurchasesAsync. That method, like
 * onPurchasesUpdated for new purchases, hands a batch to processPurchases. processPurchases checks
 * signatures on an IO coroutine, reports pending purchases to updateListener, consumes those whose
 * SKU is in sku.consumableSkus and acknowledges the rest. All calls share playStoreBillingClient,
 * and a disconnect seen in a callback leads back to connectToPlayBillingService, so setup reruns
 * and re-queries purchases.
 */
package billing.repository

import android.app.Application
import android.text.TextUtils
import android.util.Base64
import android.util.Log

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import billing.model.BillingConfig
import billing.model.PurchaseUpdateListener
import billing.model.SkuIds

import java.io.IOException
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.Signature
import java.security.SignatureException
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec

/**
 * Acts as both purchase listener and connection listener of its own client, so every billing
 * callback lands here; updateListener is a var and can be replaced later.
 */
class BillingRepository
constructor(
        val application: Application,
        val sku: SkuIds,
        val config: BillingConfig,
        var updateListener: PurchaseUpdateListener) : PurchasesUpdatedListener,
        BillingClientStateListener {

    // The client is not connected until connectToPlayBillingService runs.
    var playStoreBillingClient: BillingClient = BillingClient.newBuilder(application.applicationContext)
            .enablePendingPurchases().setListener(this).build()

    // Called with the result of a purchase flow.
    override fun onPurchasesUpdated(billingResult: BillingResult, listOfPurchases: MutableList<Purchase>?) {
        // Only three codes lead to work; any other code is just logged and the purchases list is
        // ignored.
        when(billingResult.responseCode){
            -1 -> {
                Log.d("BillingRepository", "SERVICE DISCONNECTED, queryPurchaseAsync before processPurchase")
                // Reconnecting reruns onBillingSetupFinished, which calls queryPurchasesAsync, so
                // the purchase reported here is still picked up once the service is back.
                connectToPlayBillingService()
            }
            0 -> {
                Log.d("BillingRepository", "OK - Purchase successful.")
                // A null list with an OK result does nothing.
                listOfPurchases?.let { processPurchases(it.toSet()) }
            }
            7 -> {
                Log.d("BillingRepository", "ITEM ALREADY OWNED, queryPurchaseAsync before processPurchase")
                Log.d("BillingRepository", billingResult.debugMessage)
                // The owned item is fetched again with the other owned purchases, so a consumable
                // left unconsumed goes through processPurchases and is consumed this time.
                queryPurchasesAsync()
            }
            else -> Log.i("BillingRepository", billingResult.debugMessage)
        }
    }

    // Once setup is complete, query the SKU details and the purchases the user currently owns.
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        when (billingResult.responseCode) {
            0 -> {
                Log.d("BillingRepository", "onBillingSetupFinished successfully")
                querySkuDetailsAsync("inapp", sku.inappSkus)
                querySkuDetailsAsync("subs", sku.subsSkus)
                queryPurchasesAsync()
            }
            // A failed setup is not retried here; the client stays unconnected until
            // connectToPlayBillingService is called again.
            3 -> {
                Log.d("BillingRepository", billingResult.debugMessage)
            }
            else -> {
                Log.d("BillingRepository", billingResult.debugMessage)
            }
        }
    }

    override fun onBillingServiceDisconnected() {
        Log.d("BillingRepository", "onBillingServiceDisconnected")
        // Reconnects at once with no delay or retry limit, so repeated disconnects cause repeated
        // startConnection calls.
        connectToPlayBillingService()
    }

    /**
     * Starts connecting the billing client when it is not ready; this repository receives the setup result.
     */
    fun connectToPlayBillingService(): Boolean {
        Log.d("BillingRepository", "connectToPlayBillingService")
        // The method returns false only when this first check fails. Otherwise it returns true
        // even if setup failed, and the outcome goes through onBillingSetupFinished.
        if (!playStoreBillingClient.isReady) {
            // The connection is asynchronous, so true only means an attempt was started.
            playStoreBillingClient.startConnection(this)
            return true
        }
        // Reached when the client is already connected; no setup callback follows, so nothing is
        // re-queried.
        return false
    }

    /**
     * Validates the purchases, reports the pending ones and then consumes or acknowledges
     * the valid ones.
     */
    fun processPurchases(newBatch: Set<Purchase>): Job {

        // Each call makes its own scope on the IO dispatcher, bound to no lifecycle; the returned
        // Job lets a caller wait for or cancel this batch.
        return CoroutineScope(Job() + Dispatchers.IO).launch {

            Log.d("BillingRepository", "processPurchases called")

            val validPurchases = HashSet<Purchase>(newBatch.size)
            Log.d("BillingRepository", "processPurchases newBatch content $newBatch")
            val pendingPurchasesList: MutableList<Purchase> = mutableListOf()

            // Example: pending purchase A, purchased B with a good signature and purchased C with
            // a bad one give pending [A] and valid {B}; C is dropped with only a log.
            for (purchase in newBatch) {
                // A purchaseState of 4 is pending, any other value counts as purchased.
                if (purchase.purchaseState != Purchase.PurchaseState.PENDING) {
                    if (isSignatureValid(purchase)) {
                        validPurchases.add(purchase)
                    }
                } else if (purchase.purchaseState == Purchase.PurchaseState.PENDING) {
                    Log.d("BillingRepository", "Received a pending purchase of SKU: ${purchase.sku}")
                    pendingPurchasesList.add(purchase)
                }
            }
            // Called on every batch, even with an empty list, so the listener sees pending
            // purchases clear once none remain.
            updateListener.onPendingPurchasesUpdated(pendingPurchasesList)

            val consumables = ArrayList<Purchase>()
            val nonConsumables = ArrayList<Purchase>()
            // Any SKU absent from consumableSkus, subscriptions included, falls into
            // nonConsumables and is acknowledged rather than consumed.
            for (purchase in validPurchases) {
                if (sku.consumableSkus.contains(purchase.sku)) {
                    consumables.add((purchase))
                } else {
                    nonConsumables.add(purchase)
                }
            }

            Log.d("BillingRepository", "processPurchases consumables content $consumables")
            Log.d("BillingRepository", "processPurchases non-consumables content $nonConsumables")
            // Handle consumable purchases
            handleConsumablePurchasesAsync(consumables)
            // Handle non-consumable purchases
            acknowledgeNonConsumablePurchasesAsync(nonConsumables)
        }

    }

    /**
     * Verifies the purchase's original JSON against its signature with the configured public key.
     */
    private fun isSignatureValid(purchase: Purchase): Boolean {
        val base64PublicKey = config.base64PublicKey
        val signedData = purchase.originalJson
        val signature = purchase.signature
        // Any empty input, including an unset config key, rejects the purchase instead of
        // throwing.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            Log.w("IABUtil/Security", "Purchase verification failed: missing data.")
            return false
        }
        val key: PublicKey = try {
            val decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT)
            KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(decodedKey))
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException(e)
        } catch (e: InvalidKeySpecException) {
            val message = "Invalid key specification: $e"
            Log.w("IABUtil/Security", message)
            // Unlike a bad signature, a malformed key throws out of this method, ending the whole
            // processPurchases coroutine rather than rejecting one purchase.
            throw IOException(message)
        }
        // Bad Base64 in the purchase's own signature only rejects that purchase.
        val signatureBytes: ByteArray = try {
            Base64.decode(signature, Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            Log.w("IABUtil/Security", "Base64 decoding failed.")
            return false
        }
        try {
            // Verifies SHA1withRSA over the UTF-8 bytes of originalJson, the exact text the
            // signature covers.
            val signatureAlgorithm = Signature.getInstance("SHA1withRSA")
            signatureAlgorithm.initVerify(key)
            signatureAlgorithm.update(signedData.toByteArray(Charsets.UTF_8))
            if (signatureAlgorithm.verify(signatureBytes)) {
                return true
            }
            Log.w("IABUtil/Security", "Signature verification failed...")
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException(e)
        } catch (e: InvalidKeyException) {
            Log.w("IABUtil/Security", "Invalid key specification.")
        } catch (e: SignatureException) {
            Log.w("IABUtil/Security", "Signature exception.")
        }
        // Reached after a failed verify or a caught key or signature error, so each of those
        // yields false.
        return false
    }

    /**
     * Consumes each purchase in the list.
     *
     * @param purchasesList the List of inapp Purchases that need to be consumed.
     */
    private fun handleConsumablePurchasesAsync(purchasesList: List<Purchase>) {
        Log.d("BillingRepository", "handleConsumablePurchasesAsync called")
        // One list per call, shared by every ConsumeCallback of this batch.
        val pendingPurchasesList: MutableList<Purchase> = mutableListOf()

        for (purchase in purchasesList) {
            Log.d("BillingRepository", "handleConsumablePurchasesAsync foreach it is $purchase")
            val consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            val listener =
                    ConsumeCallback(purchase, this, pendingPurchasesList)
            // Outcomes return through ConsumeCallback, which holds the purchase and this
            // repository; this loop ends before any consume finishes.
            playStoreBillingClient.consumeAsync(consumeParams, listener)
        }
    }

    /**
     * Queries the SKU details of the given type for the given SKUs.
     */
    fun querySkuDetailsAsync(skuType: String, skuList: List<String>) {
        val params = SkuDetailsParams.newBuilder().setType(skuType).setSkusList(ArrayList(skuList)).build()
        Log.d("BillingRepository", "querySkuDetailsAsync for $skuType $skuList")
        val listener =
                SkuDetailsCallback(this, skuType)
        // The callback receives skuType because setup issues one query per type through this same
        // method.
        playStoreBillingClient.querySkuDetailsAsync(params, listener)
    }

    /**
     * Queries the owned inapp purchases and, if subscriptions are supported, the owned subs
     * purchases, then processes them in [processPurchases].
     */
    fun queryPurchasesAsync() {
        Log.d("BillingRepository", "queryPurchasesAsync called")
        // Use a set so that there are no duplicates of purchases.
        val purchasesResult = HashSet<Purchase>()
        // These queryPurchases calls return their results directly, so this part runs on the
        // caller's thread; only processPurchases moves to the IO dispatcher.
        var result: Purchase.PurchasesResult = playStoreBillingClient.queryPurchases(BillingClient.SkuType.INAPP)
        Log.d("BillingRepository", "queryPurchasesAsync INAPP results: ${result.purchasesList?.size}")
        result.purchasesList?.let { purchasesResult.addAll(it) }
        // If subscriptions are unsupported, or the check finds the service disconnected, only
        // inapp purchases are processed.
        if (isSubscriptionSupported()) {
            result = playStoreBillingClient.queryPurchases(BillingClient.SkuType.SUBS)
            result.purchasesList?.let { purchasesResult.addAll(it) }
            Log.d("BillingRepository", "queryPurchasesAsync SUBS results: ${result.purchasesList?.size}")
        }
        // Called even with an empty set, so updateListener is still told there are no pending
        // purchases.
        processPurchases(purchasesResult)
    }

    /**
     * Checks if subscriptions are supported for current client
     */
    private fun isSubscriptionSupported(): Boolean {
        val billingResult =
                playStoreBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
        var succeeded = false
        when (billingResult.responseCode) {
            -1 -> {
                // Starts a reconnect but still returns false, so this query skips subscriptions;
                // once setup succeeds it queries purchases again, subscriptions included.
                connectToPlayBillingService()
            }
            0 -> succeeded = true
            else -> Log.w(
                    "BillingRepository", "isSubscriptionSupported() error: " + billingResult.debugMessage)
        }
        return succeeded
    }

    /**
     * Acknowledges each purchase in the list.
     *
     * @param purchasesList the List of non-consumable Purchases that need to be acknowledged.
     */
    private fun acknowledgeNonConsumablePurchasesAsync(purchasesList: List<Purchase>) {
        // Both lists are fresh per call and shared by every AcknowledgeCallback of this batch.
        val pendingPurchasesList: MutableList<Purchase> = mutableListOf()
        val nonAcknowledgedPurchases: MutableList<Purchase> = mutableListOf()
        for (purchase in purchasesList) {
            val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            val listener = AcknowledgeCallback(this, purchase, pendingPurchasesList, nonAcknowledgedPurchases)
            // Each valid non-consumable in the batch is sent for acknowledgement whatever its
            // acknowledged state, and outcomes arrive in AcknowledgeCallback.
            playStoreBillingClient.acknowledgePurchase(acknowledgePurchaseParams, listener)
        }
    }
}
