/*
 * Observer that forwards each emitted purchase list unchanged to the given PurchaseManager's
 * onPurchasesUpdated.
 */
package ads.consent

import androidx.lifecycle.Observer
import com.android.billingclient.api.Purchase

class PurchasesListener(private val purchaseHandler: PurchaseManager) : Observer<List<Purchase>> {

    override fun onChanged(purchases: List<Purchase>) {
        purchaseHandler.onPurchasesUpdated(purchases)
    }

}
