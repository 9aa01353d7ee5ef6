package app.purchase.ui

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import com.android.billingclient.api.Purchase
import ads.consent.PurchaseManager
import app.media.createDialog

/**
 * Reacts to purchase list updates only while a purchase started from the detail screen is in
 * progress.
 */
class PurchaseObserver(val fragment : PurchaseDetailFragment) : Observer<Any?> {

    override fun onChanged(t: Any?) {
        if (fragment.isPurchaseInProgress) {
            var purchaseCompleted = false
            // The update must be a List<Purchase>, or the cast throws. Any purchase whose sku
            // equals the selected sku counts as completed.
            for (purchase in t as List<Purchase>) {
                if (purchase.sku == PurchaseDetailFragment.skuDetails.sku) {
                    purchaseCompleted = true
                    break
                }
            }

            if (purchaseCompleted) {
                fragment.bindSubscriptionState(true)
                val activity : FragmentActivity = fragment.requireActivity()
                // The title ends with " (app name)", which is left out of the message
                val title : String = PurchaseDetailFragment.skuDetails.title
                // end is null when there is no current subscription.
                val end : String? = PurchaseManager.currentSubscription?.getEndDateInString()

                createDialog(activity, "You are subscribed!",
                    "Thank you for subscribing to the ${ title.substring(0, title.lastIndexOf(" (")) }. Your subscription will auto-renew on $end unless you cancel within this time.")
                    .show()
            }
        }
    }

}
