package billing.repository

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils
import android.util.Base64
import android.util.Log

import com.android.billingclient.api.Purchase

import d.a.a.a.b0
import d.a.a.a.b_2
import d.a.a.a.c0
import d.a.a.a.c_2
import d.a.a.a.d_2
import d.a.a.a.f_2
import d.a.a.a.g_2
import d.a.a.a.h_2
import d.a.a.a.i_2
import d.a.a.a.m_2
import d.a.a.a.q
import d.a.a.a.r
import d.a.a.a.t
import d.a.a.a.w
import d.a.a.a.x
import d.a.a.a.y

import g.a.d0
import g.a.s0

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

class BillingRepository
constructor(
        val application: Application,
        val sku: SkuIds,
        val config: BillingConfig,
        var updateListener: PurchaseUpdateListener) : h_2,
        d_2 {

    lateinit var playStoreBillingClient: b_2

    // Called with the result of a purchase flow.
    override fun a(billingResult: f_2, listOfPurchases: MutableList<Purchase>?) {
        when(billingResult.a){
            -1 -> {
                Log.d("BillingRepository", "SERVICE DISCONNECTED, queryPurchaseAsync before processPurchase")
                connectToPlayBillingService()
            }
            0 -> {
                Log.d("BillingRepository", "OK - Purchase successful.")
                // A null purchase list is ignored.
                listOfPurchases?.let { processPurchases(it.toSet()) }
            }
            // For an already owned item, owned purchases are re-queried instead of using
            // listOfPurchases.
            7 -> {
                Log.d("BillingRepository", "ITEM ALREADY OWNED, queryPurchaseAsync before processPurchase")
                Log.d("BillingRepository", billingResult.b)
                queryPurchasesAsync()
            }
            else -> Log.i("BillingRepository", billingResult.b)
        }
    }

    // Once setup is complete, query the SKU details and the purchases the user currently owns.
    override fun b(billingResult: f_2) {
        when (billingResult.a) {
            0 -> {
                Log.d("BillingRepository", "onBillingSetupFinished successfully")
                // Details for both SKU types are queried before owned purchases are loaded.
                querySkuDetailsAsync("inapp", sku.inappSkus)
                querySkuDetailsAsync("subs", sku.subsSkus)
                queryPurchasesAsync()
            }
            3 -> {
                Log.d("BillingRepository", billingResult.b)
            }
            else -> {
                Log.d("BillingRepository", billingResult.b)
            }
        }
    }

    override fun c() {
        Log.d("BillingRepository", "onBillingServiceDisconnected")
        connectToPlayBillingService()
    }

    /**
     * Starts connecting the billing client when it is not ready; this repository receives the setup result.
     */
    fun connectToPlayBillingService(): Boolean {
        Log.d("BillingRepository", "connectToPlayBillingService")
        // The method returns false only when this first check fails. Otherwise it returns true
        // even if setup failed, and the outcome goes through b.
        if (!playStoreBillingClient.a()) {
            val client = playStoreBillingClient as c_2
            if (client.a()) {
                d.c.b.c.e.e.a.a("BillingClient", "Service connection is valid. No need to re-initialize.")
                b(r.k)
            } else {
                // Client state: 1 = connecting, 3 = closed.
                val clientState = client.a_4
                if (clientState == 1) {
                    d.c.b.c.e.e.a.b("BillingClient",
                            "Client is already in the process of connecting to billing service.")
                    b(r.d)
                } else if (clientState == 3) {
                    d.c.b.c.e.e.a.b("BillingClient",
                            "Client was already closed and can't be reused. Please create another instance.")
                    b(r.l)
                } else {
                    // The state is set to connecting before binding, so a second call made
                    // meanwhile takes the "already connecting" branch instead of binding twice.
                    client.a_4 = 1
                    val broadcastManager = client.d_4
                    val purchasesReceiver = broadcastManager.b
                    val context = broadcastManager.a_4
                    val filter = IntentFilter("com.android.vending.billing.PURCHASES_UPDATED")
                    // The flag keeps the purchases receiver from being registered again when setup
                    // is retried on the same client.
                    if (!purchasesReceiver.b) {
                        context.registerReceiver(purchasesReceiver.c.b, filter)
                        purchasesReceiver.b = true
                    }
                    d.c.b.c.e.e.a.a("BillingClient", "Starting in-app billing setup.")
                    client.g = q(client, this)
                    val intent = Intent("com.android.vending.billing.InAppBillingService.BIND")
                    intent.setPackage("com.android.vending")
                    val services = client.e.packageManager.queryIntentServices(intent, 0)
                    if (services != null && !services.isEmpty()) {
                        val serviceInfo = services[0].serviceInfo
                        if (serviceInfo != null) {
                            val packageName = serviceInfo.packageName
                            val name = serviceInfo.name
                            // Binds only to a service that belongs to com.android.vending and has
                            // a class name. Any other match is treated as no valid Play Store.
                            if ("com.android.vending" == packageName && name != null) {
                                val component = ComponentName(packageName, name)
                                val explicitIntent = Intent(intent)
                                explicitIntent.setComponent(component)
                                explicitIntent.putExtra("playBillingLibraryVersion", client.b)
                                // Flag 1 is Context.BIND_AUTO_CREATE. On a successful bind the
                                // method returns without calling b, so no setup result is reported
                                // from here.
                                if (client.e.bindService(explicitIntent, client.g, 1)) {
                                    d.c.b.c.e.e.a.a("BillingClient", "Service was bonded successfully.")
                                    return true
                                }
                                d.c.b.c.e.e.a.b("BillingClient", "Connection to Billing service is blocked.")
                            } else {
                                d.c.b.c.e.e.a.b("BillingClient", "The device doesn't have valid Play Store.")
                            }
                        }
                    }
                    // Every path that does not bind lands here. Resetting the state to 0 lets a
                    // later call try again instead of being stuck as connecting.
                    client.a_4 = 0
                    d.c.b.c.e.e.a.a("BillingClient", "Billing service unavailable on device.")
                    b(r.c)
                }
            }
            return true
        }
        return false
    }

    /**
     * Validates the purchases, reports the pending ones and then consumes or acknowledges
     * the valid ones.
     */
    fun processPurchases(newBatch: Set<Purchase>): s0 {

        return d.c.b.d.a.D(d.c.b.d.a.a(d.c.b.d.a.b(null) + d0.c)) {

            Log.d("BillingRepository", "processPurchases called")

            // A set, so a purchase that appears twice is processed once.
            val validPurchases = HashSet<Purchase>(newBatch.size)
            Log.d("BillingRepository", "processPurchases newBatch content $newBatch")
            val pendingPurchasesList: MutableList<Purchase> = mutableListOf()

            for (purchase in newBatch) {
                // A purchaseState of 4 is pending, any other value counts as purchased.
                if (purchase.c.optInt("purchaseState", 1) != 4) {
                    // A purchase that fails the check is dropped. It is not reported as pending
                    // and is neither consumed nor acknowledged.
                    if (isSignatureValid(purchase)) {
                        validPurchases.add(purchase)
                    }
                } else if (purchase.c.optInt("purchaseState", 1) == 4) {
                    Log.d("BillingRepository", "Received a pending purchase of SKU: ${purchase.b()}")
                    pendingPurchasesList.add(purchase)
                }
            }
            // The listener is called for every batch, even an empty one, so it always gets the
            // latest pending list.
            updateListener.onPendingPurchasesUpdated(pendingPurchasesList)

            val consumables = ArrayList<Purchase>()
            val nonConsumables = ArrayList<Purchase>()
            for (purchase in validPurchases) {
                // Only SKUs listed in consumableSkus are consumed. Every other valid purchase,
                // subscriptions included, is acknowledged.
                if (sku.consumableSkus.contains(purchase.b())) {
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
        val signedData = purchase.a
        val signature = purchase.b
        // An empty signed data, key or signature rejects the purchase before any decoding.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            Log.w("IABUtil/Security", "Purchase verification failed: missing data.")
            return false
        }
        // A configured key that cannot be parsed throws instead of rejecting one purchase, so the
        // rest of the batch is not processed.
        val key: PublicKey = try {
            val decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT)
            KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(decodedKey))
        } catch (e: NoSuchAlgorithmException) {
            // A missing RSA provider cannot be handled per purchase, so it is rethrown unchecked.
            throw RuntimeException(e)
        } catch (e: InvalidKeySpecException) {
            val message = "Invalid key specification: $e"
            Log.w("IABUtil/Security", message)
            throw IOException(message)
        }
        val signatureBytes: ByteArray = try {
            // Base64.decode throws IllegalArgumentException on malformed input. That counts as an
            // invalid signature, not an error.
            Base64.decode(signature, Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            Log.w("IABUtil/Security", "Base64 decoding failed.")
            return false
        }
        try {
            val signatureAlgorithm = Signature.getInstance("SHA1withRSA")
            signatureAlgorithm.initVerify(key)
            // The signature covers the UTF-8 bytes of the purchase data exactly as received.
            // Re-encoding or reformatting it would break verification.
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
        return false
    }

    /**
     * Consumes each purchase in the list.
     *
     * @param purchasesList the List of inapp Purchases that need to be consumed.
     */
    private fun handleConsumablePurchasesAsync(purchasesList: List<Purchase>) {
        Log.d("BillingRepository", "handleConsumablePurchasesAsync called")
        // One list is shared by every ConsumeCallback created in this call.
        val pendingPurchasesList: MutableList<Purchase> = mutableListOf()

        for (purchase in purchasesList) {
            Log.d("BillingRepository", "handleConsumablePurchasesAsync foreach it is $purchase")
            // A null token throws and stops the loop, so the remaining purchases in the list are
            // not consumed.
            val purchaseToken = purchase.a() ?: throw IllegalArgumentException("Purchase token must be set")
            val consumeParams = g_2()
            consumeParams.a = purchaseToken
            val client = playStoreBillingClient as c_2
            val listener =
                    ConsumeCallback(purchase, this, pendingPurchasesList)

            // When the client is not ready, each purchase still gets a callback with r.l, and the
            // loop moves on.
            if (!client.a()) {
                listener.a(r.l, consumeParams.a)
                continue
            }
            // If client.e returns null, the listener is called at once with client.d(), so the
            // purchase still gets an outcome.
            if (client.e(x(client, consumeParams, listener), 30000L, y(listener, consumeParams)) == null) {
                listener.a(client.d(), consumeParams.a)
            }
        }
    }

    /**
     * Queries the SKU details of the given type for the given SKUs.
     */
    fun querySkuDetailsAsync(skuType: String, skuList: List<String>) {
        val params = i_2()
        params.a = skuType
        // The SKU list is copied, so later changes to skuList do not alter the request.
        params.b = ArrayList(skuList)
        Log.d("BillingRepository", "querySkuDetailsAsync for $skuType $skuList")
        val client = playStoreBillingClient as c_2
        val listener =
                SkuDetailsCallback(this, skuType)

        if (!client.a()) {
            listener.a(r.l, null)
        } else {
            val type = params.a
            val skus = params.b
            // An empty type is reported as r.f and a null list as r.e. A non-null empty list
            // passes both checks.
            if (TextUtils.isEmpty(type)) {
                d.c.b.c.e.e.a.b("BillingClient", "Please fix the input params. SKU type can't be empty.")
                listener.a(r.f, null)
            } else if (skus != null) {
                val skuParams = ArrayList<t>()
                for (skuId in skus) {
                    if (TextUtils.isEmpty(skuId)) {
                        // An empty SKU id throws instead of being reported to the listener, so no
                        // query is sent for any SKU in the list.
                        throw IllegalArgumentException("SKU must be set.")
                    }
                    skuParams.add(t(skuId))
                }
                if (client.e(m_2(client, type, skuParams, listener), 30000L, w(listener)) == null) {
                    listener.a(client.d(), null)
                }
            } else {
                d.c.b.c.e.e.a.b("BillingClient",
                        "Please fix the input params. The list of SKUs can't be empty - set SKU list or SkuWithOffer list.")
                listener.a(r.e, null)
            }
        }
    }

    /**
     * Queries the owned inapp purchases and, if subscriptions are supported, the owned subs
     * purchases, then processes them in [processPurchases].
     */
    fun queryPurchasesAsync() {
        Log.d("BillingRepository", "queryPurchasesAsync called")
        // Use a set so that there are no duplicates of purchases.
        val purchasesResult = HashSet<Purchase>()
        var result: Purchase.a = playStoreBillingClient.b("inapp")
        Log.d("BillingRepository", "queryPurchasesAsync INAPP results: ${result.a?.size}")
        // A null purchase list from either query is skipped rather than failing.
        result.a?.let { purchasesResult.addAll(it) }
        // Subscriptions are queried only when supported. The check itself may start a reconnect.
        if (isSubscriptionSupported()) {
            result = playStoreBillingClient.b("subs")
            result.a?.let { purchasesResult.addAll(it) }
            Log.d("BillingRepository", "queryPurchasesAsync SUBS results: ${result.a?.size}")
        }
        // Called even when nothing is owned, so the listener's pending list is still refreshed.
        processPurchases(purchasesResult)
    }

    /**
     * Checks if subscriptions are supported for current client
     */
    private fun isSubscriptionSupported(): Boolean {
        val client = playStoreBillingClient as c_2
        val billingResult =
                if (!client.a()) r.l else if (client.h) r.k else r.h
        var succeeded = false
        // A result code of -1 starts a reconnect attempt, yet this check still returns false.
        when (billingResult.a) {
            -1 -> {
                connectToPlayBillingService()
            }
            0 -> succeeded = true
            else -> Log.w(
                    "BillingRepository", "isSubscriptionSupported() error: " + billingResult.b)
        }
        return succeeded
    }

    /**
     * Acknowledges each purchase in the list.
     *
     * @param purchasesList the List of non-consumable Purchases that need to be acknowledged.
     */
    private fun acknowledgeNonConsumablePurchasesAsync(purchasesList: List<Purchase>) {
        val pendingPurchasesList: MutableList<Purchase> = mutableListOf()
        // Both lists are shared by every AcknowledgeCallback created in this call.
        val nonAcknowledgedPurchases: MutableList<Purchase> = mutableListOf()
        for (purchase in purchasesList) {
            val purchaseToken = purchase.a() ?: throw IllegalArgumentException("Purchase token must be set")
            val acknowledgePurchaseParams = d.a.a.a.a()
            acknowledgePurchaseParams.a = purchaseToken
            val client = playStoreBillingClient as c_2
            val listener = AcknowledgeCallback(this, purchase, pendingPurchasesList, nonAcknowledgedPurchases)

            if (!client.a()) {
                listener.a(r.l)
                continue
            }
            // The token is non-null here but may still be empty, which is reported as r.i.
            if (TextUtils.isEmpty(acknowledgePurchaseParams.a)) {
                d.c.b.c.e.e.a.b("BillingClient", "Please provide a valid purchase token.")
                listener.a(r.i)
                continue
            }
            // When client.m is false, each purchase gets r.b and nothing is sent.
            if (!client.m) {
                listener.a(r.b)
                continue
            }
            if (client.e(b0(client, acknowledgePurchaseParams, listener), 30000L, c0(listener)) == null) {
                listener.a(client.d())
            }
        }
    }
}
