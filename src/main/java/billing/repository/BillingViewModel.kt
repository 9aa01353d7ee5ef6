package billing.repository

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import billing.model.BillingConfig
import billing.model.PurchaseUpdateListener
import billing.model.SkuIds
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails

/**
 * The app's billing view model: creates the BillingRepository with the app's SKUs and licence key, and
 * publishes the SKU details and the checked purchases it reports.
 */
open class BillingViewModel(activity: AppCompatActivity, val sku: SkuIds, config: BillingConfig) : PurchaseUpdateListener {

    val billingRepository = BillingRepository(activity.application, sku, config, this)

    /** Purchases whose signature matched the licence key and that the store acknowledged. */
    val subscriptionState = MutableLiveData<List<Purchase>>()

    val skuDetailsList = MutableLiveData<List<SkuDetails>>()
    private val skuDetailsByType = HashMap<String, List<SkuDetails>>()

    /** How a subscription that replaces the current one is charged. */
    val prorationMode = BillingFlowParams.ProrationMode.IMMEDIATE_WITH_TIME_PRORATION

    fun start() {
        billingRepository.connectToPlayBillingService()
    }

    fun querySkuDetails() {
        billingRepository.querySkuDetailsAsync(BillingClient.SkuType.INAPP, sku.inappSkus)
        billingRepository.querySkuDetailsAsync(BillingClient.SkuType.SUBS, sku.subsSkus)
    }

    fun queryPurchases() {
        billingRepository.queryPurchasesAsync()
    }

    /** Queries the SKU details and the owned purchases again. */
    fun refresh() {
        querySkuDetails()
        queryPurchases()
    }

    override fun onPendingPurchasesUpdated(pendingPurchases: List<Purchase>) {
        Log.d("BillingRepository", "pending purchases: ${pendingPurchases.size}")
    }

    override fun onPurchasesUpdated(purchases: List<Purchase>) {
        subscriptionState.postValue(ArrayList(purchases))
    }

    override fun onSkuDetailsUpdated(skuType: String, skuDetails: List<SkuDetails>) {
        skuDetailsByType[skuType] = skuDetails
        skuDetailsList.postValue(skuDetailsByType.values.flatten())
    }
}
