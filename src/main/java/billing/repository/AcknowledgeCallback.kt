package billing.repository

import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase

/**
 * Sorts each purchase of one acknowledge batch into the acknowledged or the refused list, and reports
 * the acknowledged ones so far.
 */
class AcknowledgeCallback(val repository: BillingRepository, val purchase: Purchase, val acknowledgedPurchases: MutableList<Purchase>, val nonAcknowledgedPurchases: MutableList<Purchase>) : AcknowledgePurchaseResponseListener {

    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            acknowledgedPurchases.add(purchase)
            repository.updateListener.onPurchasesUpdated(acknowledgedPurchases)
        } else {
            nonAcknowledgedPurchases.add(purchase)
            Log.w("BillingRepository", "Acknowledge of ${purchase.sku} failed: ${billingResult.debugMessage}")
        }
    }
}
