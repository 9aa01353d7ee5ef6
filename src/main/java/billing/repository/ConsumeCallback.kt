package billing.repository

import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase

/**
 * Adds each consumed purchase to the list shared by one consume batch and reports the list so far.
 */
class ConsumeCallback(val purchase: Purchase, val repository: BillingRepository, val consumedPurchases: MutableList<Purchase>) : ConsumeResponseListener {

    override fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            consumedPurchases.add(purchase)
            repository.updateListener.onPurchasesUpdated(consumedPurchases)
        } else {
            Log.w("BillingRepository", "Consume of ${purchase.sku} failed: ${billingResult.debugMessage}")
        }
    }
}
