/*
 * Handles the subscribe button on the purchase detail screen. When the selected sku is already the
 * current subscription, it opens the Play Store subscriptions page for this app's package instead
 * of buying. Otherwise it flags a purchase in progress on the fragment and launches a billing flow
 * for the selected sku details through the billing view model's repository. The purchase observer
 * checks that flag before it shows its confirmation dialog. The current subscription is passed as
 * the one to replace when it has both a sku and a purchase token.
 */
package app.purchase.ui

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import ads.consent.PurchaseManager
import billing.repository.BillingViewModel
import billing.repository.BillingRepository
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.SkuDetails
import com.qualelia.footballsession.model.Subscription

class SubscribeClickListener(val fragment : PurchaseDetailFragment) : View.OnClickListener {

    override fun onClick(v: View?) {

        // selectedSku must be set before any click; the !! throws otherwise.
        if (PurchaseManager.isCurrentSku(PurchaseDetailFragment.selectedSku!!)) {
            val packageName : String = fragment.requireContext().packageName
            try {
                // If no app handles the link, the exception is only printed.
                fragment.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions?package=" + packageName)))
            } catch (activityNotFoundException: ActivityNotFoundException) {
                activityNotFoundException.printStackTrace()
            }

        } else {

            // This is set before any billing checks, so it is true even when the flow never
            // launches.
            fragment.isPurchaseInProgress = true
            val activity: Activity = fragment.requireActivity()
            val old : Subscription? = PurchaseManager.currentSubscription
            val billingViewModel : BillingViewModel? = PurchaseManager.billingViewModel
            if (billingViewModel != null) {
                val skuDetails : SkuDetails? = PurchaseManager.selectedSkuDetails
                val offerToReplace : String? = old?.sku
                val purchaseTokenToReplace : String? = old?.purchaseToken
                // Builds the billing flow params and launches the purchase flow on the billing client
                run launch@{
                    if (skuDetails != null) {
                        val billingRepository : BillingRepository? = billingViewModel.billingRepository
                        if (billingRepository != null) {
                            var prorationMode : Int = billingViewModel.prorationMode
                            var oldSku : String? = offerToReplace
                            var purchaseToken : String? = purchaseTokenToReplace

                            // The old sku is only replaced when both the sku and its purchase token are known
                            if (oldSku == null || purchaseToken == null) {
                                oldSku = null
                                purchaseToken = null
                                // A proration mode of 0 is never sent, so a plain purchase carries no
                                // replacement fields.
                                prorationMode = 0
                            }

                            val params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails)
                            // Example: a current subscription with a sku and a token adds
                            // setOldSku and the view model's proration mode. With no subscription,
                            // only the sku details are sent.
                            if (oldSku != null && purchaseToken != null) {
                                params.setOldSku(oldSku, purchaseToken).setReplaceSkusProrationMode(prorationMode)
                            }
                            // The purchase outcome is not seen in this method; it comes to the
                            // repository's onPurchasesUpdated.
                            billingRepository.playStoreBillingClient.launchBillingFlow(activity, params.build())
                        }
                    }
                }
                // Reached only when the view model exists but no sku details are selected, so no
                // flow was launched.
                if (skuDetails == null) {
                    Log.d("--BillingRepository", "SkyDetails is empty...")
                }
            }
        }
    }
}
