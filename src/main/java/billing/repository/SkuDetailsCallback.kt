/*
 * Receives the result of one asynchronous SKU details query for the type it was built with. On
 * success it passes the details to the repository's updateListener; on any other response code it
 * only logs a warning.
 */
package billing.repository

import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener

/**
 * Reports the SKU details of one type to the repository's listener.
 */
class SkuDetailsCallback(val repository: BillingRepository, val skuType: String) : SkuDetailsResponseListener {

    override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: MutableList<SkuDetails>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // A null list is passed on as empty, so the listener still hears that this type has no
            // details.
            repository.updateListener.onSkuDetailsUpdated(skuType, skuDetailsList.orEmpty())
        } else {
            Log.w("BillingRepository", "querySkuDetailsAsync $skuType failed: ${billingResult.debugMessage}")
        }
    }
}
