package billing.model

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails

/**
 * Receives what BillingRepository learns from the billing client.
 */
interface PurchaseUpdateListener {
    fun onPendingPurchasesUpdated(pendingPurchases: List<Purchase>)
    fun onPurchasesUpdated(purchases: List<Purchase>)
    fun onSkuDetailsUpdated(skuType: String, skuDetails: List<SkuDetails>)
}
