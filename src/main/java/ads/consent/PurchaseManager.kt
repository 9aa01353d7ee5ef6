/*
 * Decides what the user may open from the subscription held in currentSubscription, and drives
 * rewarded ads and the purchase screen. onPurchasesUpdated sets that field from billing purchases,
 * syncs it to the subscription repository and unlocks drills. applyFreeUserSubscription can grant
 * a plan from the profile's free package. The canAccess checks only read the field, so they
 * reflect whichever of these two ran last. showPurchaseDialog needs billingViewModel to have
 * loaded its SKU list first, and it records the chosen entry in selectedSkuDetails.
 */
package ads.consent

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import app.form.ItemAdapter
import app.football.data.ApiClient
import app.football.data.FootballManager
import app.football.data.ResourceManager
import app.football.data.UserManager
import app.media.FragmentNavigator
import app.purchase.ui.PurchaseDetailFragment
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.qualelia.footballsession.model.Drill
import com.qualelia.footballsession.model.Programme
import com.qualelia.footballsession.model.ReportType
import com.qualelia.footballsession.model.Resource
import com.qualelia.footballsession.model.Subscription
import com.qualelia.footballsession.model.SubscriptionText
import java.util.Calendar

// ────────────────────────────────────────────
// PurchaseManager.kt — PurchaseManager
// Centralizes subscription, billing, and ad gating logic across the football app.
// Delegates to UserManager/FootballManager for entitlement data, exposes purchase
// lifecycle helpers (show dialog, apply purchases), and provides reward ad hooks.
// ────────────────────────────────────────────

object PurchaseManager {
    /**
     * Returns the object itself, so callers can use instance-style access and still reach the same
     * singleton state.
     */
    val instance get() = this

    /**
     * Supplies the skuDetailsList that showPurchaseDialog searches; while it is null, that method
     * does nothing.
     */
    var billingViewModel: PurchaseFlow? = null
    /**
     * Shared entitlement state read by every access check; null means no plan, and only the sku
     * string is compared.
     */
    var currentSubscription: Subscription? = null
    /**
     * Parsed from an inline JSON object so the field is never null before showPurchaseDialog
     * assigns an entry from the billing list.
     */
    var selectedSkuDetails: SkuDetails = SkuDetails("{\"productId\":\"-1\", \"type\":\"-\"}")
    /**
     * Delegates to selectedSkuDetails, so both names read and write the same storage.
     */
    var currentSkuDetailsItem by ::selectedSkuDetails

    fun showRewardedAd(activity: AppCompatActivity, rewardedId: String, forceShow: Boolean = false, skipEligibilityCheck: Boolean = false, showLoading: Boolean = false, completion: (Boolean) -> Unit) {
        // Subscribers never get a rewarded ad.
        if (currentSubscription?.sku != null) {
            completion(false)
        } else if (showLoading) {
            // Posts to the main looper, so the runnable runs on the UI thread after the current
            // message finishes.
            Handler(Looper.getMainLooper()).post(RewardedAdShowRunnable(activity, rewardedId, forceShow, skipEligibilityCheck, completion))
        } else {
            // forceShow is forwarded as underAge and skipEligibilityCheck as tagForChild.
            AdManager.showRewardedAd(activity, rewardedId, tagForChild = skipEligibilityCheck, underAge = forceShow) { completion(it) }
        }
    }

    fun applyFreeUserSubscription() {
        // A blank free_user_package leaves the subscription untouched.
        if (hasFreeUserPackage()) {
            Log.d("PurchaseManager", "is free user?${currentSubscription?.sku}")
            val profile = UserManager.profile
            val freeUserPackageSku = profile.free_user_package
            // Only upgrades: comprehensive plus a free optimum package becomes optimum, no plan
            // takes either known free SKU, and an existing optimum plan matches no branch and
            // stays as it is.
            when (currentSubscription?.sku) {
                "subs_comprehensive_yearly" -> {
                    if (freeUserPackageSku == "subs_optimum_yearly") {
                        currentSubscription = Subscription().apply { sku = "subs_optimum_yearly" }
                    }
                }
                null -> {
                    if (freeUserPackageSku == "subs_optimum_yearly") {
                        currentSubscription = Subscription().apply { sku = "subs_optimum_yearly" }
                    } else if (freeUserPackageSku == "subs_comprehensive_yearly") {
                        currentSubscription = Subscription().apply { sku = "subs_comprehensive_yearly" }
                    }
                }
            }
        }
    }

    fun hasSubscription(): Boolean = currentSubscription != null

    fun getSubscriptionText(sku: String): SubscriptionText {
        val packageMap = FootballManager.packages
        // singleOrNull yields null when zero or several packages have this title, and that makes
        // the method fall back to an empty SubscriptionText.
        val comprehensivePackage = packageMap.values.filter { it.title == "Comprehensive" }.singleOrNull()
        val comprehensiveId = comprehensivePackage?.pk
        val optimumPackage = packageMap.values.filter { it.title == "Optimum" }.singleOrNull()
        val optimumId = optimumPackage?.pk
        return if (comprehensiveId == null || optimumId == null) {
            SubscriptionText()
        } else {
            val subscriptionTextMap = FootballManager.subscriptionTexts
            val texts = subscriptionTextMap.values
            when (sku) {
                "subs_comprehensive_yearly" -> {
                    // The text must belong to exactly one entry for the package; none or
                    // duplicates give an empty SubscriptionText.
                    val subscriptionText = texts.singleOrNull { it.packageId == comprehensiveId }
                    subscriptionText ?: SubscriptionText()
                }
                "subs_optimum_yearly" -> {
                    val subscriptionText = texts.singleOrNull { it.packageId == optimumId }
                    subscriptionText ?: SubscriptionText()
                }
                else -> SubscriptionText()
            }
        }
    }

    fun canAccessDrill(drill: Drill): Boolean {
        val isComprehensiveSubscription = hasSubscription() && currentSubscription?.sku == "subs_comprehensive_yearly"
        val isOptimumSubscription = hasSubscription() && currentSubscription?.sku == "subs_optimum_yearly"
        var isCommunityDevelopment = false
        val programmes = drill.programmes_
        // The loop does not stop at the first match, but the flag only ever turns true, so any one
        // matching programme is enough.
        for (programme in programmes) {
            if (programme.code == Programme.COMMUNITY_DEVELOPMENT_PROGRAMME) {
                isCommunityDevelopment = true
            }
        }
        // Optimum opens every drill, and comprehensive opens only community-development drills.
        // For example, a comprehensive user gets a locked drill that has no community programme as
        // false.
        return if (drill.unlocked || isOptimumSubscription) true
        else isComprehensiveSubscription && isCommunityDevelopment
    }

    fun hasFreeUserPackage(): Boolean {
        val freeUserPackage = UserManager.profile.free_user_package
        return freeUserPackage.isBlank().not()
    }

    fun isCurrentSku(skuDetails: SkuDetails): Boolean {
        return hasSubscription() && currentSubscription?.sku == skuDetails.sku
    }

    fun canAccessReport(reportType: ReportType): Boolean {
        val isComprehensive = reportType.code == ReportType.CODE_COMPREHENSIVE
        val isInitial = reportType.code == ReportType.CODE_INITIAL
        val isSubscribedOptimum = hasSubscription() && currentSubscription?.sku == "subs_optimum_yearly"
        // Initial and comprehensive report codes are open to everyone; any other code needs the
        // optimum plan.
        return isSubscribedOptimum || isInitial || isComprehensive
    }

    fun canAccessResource(res: Resource): Boolean {
        val silverCards = ResourceManager.packages
        var isMembershipPackage = false
        var isSilverPackage = false
        val bronzeCards = silverCards.values.iterator()
        while (bronzeCards.hasNext()) {
            val card = bronzeCards.next()
            // Each matching title overwrites the flag, so if several packages share the title,
            // only the last one iterated decides.
            if (card.title == "Free") {
                isMembershipPackage = res.packages_.contains(card)
            }
            if (card.title == "Comprehensive") {
                isSilverPackage = res.packages_.contains(card)
            }
        }
        val isActive = currentSubscription != null
        val goldSubscription = isActive && currentSubscription?.sku == "subs_comprehensive_yearly"
        val silverSubscription = isActive && currentSubscription?.sku == "subs_optimum_yearly"
        // && binds tighter than ||, so Free-package resources are open to all. Optimum opens
        // everything, and comprehensive opens only resources in the Comprehensive package.
        return isMembershipPackage || isActive && (silverSubscription || (goldSubscription && isSilverPackage))
    }

    fun showPurchaseDialog(context: Context?, targetSku: String) {
        val skuList = billingViewModel?.skuDetailsList
        val skuDetails = skuList?.value
        // A null model or an unloaded list skips the loop, so no screen is shown.
        skuDetails?.forEach { detail ->
            val currentSku = detail.sku
            if (currentSku == targetSku) {
                selectedSkuDetails = detail
                // The context must be a FragmentActivity, and the cast throws otherwise, including
                // on null. Each matching entry opens its own fragment.
                FragmentNavigator.showFragment(context as FragmentActivity, PurchaseDetailFragment(), addToBackStack = true)
            }
        }
    }

    fun bindLockedRow(context: Context?, containerView: View, lockView: View, shouldLock: Boolean, useAccent: Boolean, position: Int, listener: ItemAdapter.OnItemClickListener) {
        val rowView = containerView
        val isAccessAllowed = shouldLock
        val hasPurchase = useAccent
        val itemIndex = position
        val originalListener = listener
        // 0 and 8 are View.VISIBLE and View.GONE, so the lock icon shows only when shouldLock is
        // true.
        lockView.setVisibility(if (isAccessAllowed) 0 else 8)
        // useAccent picks which plan a locked row offers: true gives optimum, false gives
        // comprehensive.
        val skuResId = if (hasPurchase) "subs_optimum_yearly" else "subs_comprehensive_yearly"
        if (isAccessAllowed) {
            // A locked row hands its click to SkuClickListener with that SKU instead of the item
            // listener.
            rowView.setOnClickListener(SkuClickListener(context, skuResId))
        } else {
            val rowClickListener = originalListener
            val targetView = rowView
            // An unlocked row forwards clicks to the original listener through RowClickListener,
            // together with the row view and position.
            rowView.setOnClickListener(RowClickListener(rowClickListener, targetView, itemIndex))
        }
    }

    fun onPurchasesUpdated(purchases: List<Purchase>) {
        Log.d("PurchaseManager", "purchases size: ${purchases.size}")
        if (purchases.isNotEmpty()) {
            var activeSubscription = Subscription()
            // A comprehensive purchase is kept unless an optimum one appears, which breaks the
            // loop. So for comprehensive then optimum, optimum wins. If neither SKU occurs,
            // activeSubscription stays an empty Subscription.
            for (purchase in purchases) {
                Log.d("PurchaseManager", "purchases json: ${purchase.originalJson}")
                if (purchase.sku == "subs_comprehensive_yearly") {
                    activeSubscription = Subscription(purchase)
                } else if (purchase.sku == "subs_optimum_yearly") {
                    activeSubscription = Subscription(purchase)
                    break
                }
            }
            val onExpiry: () -> Unit = {}
            val endDate = activeSubscription?.getEndDate()
            // An end date equal to now still counts as active, because the comparison is >= 0.
            val isFuture = endDate?.compareTo(Calendar.getInstance().time)!! >= 0
            if (isFuture) {
                currentSubscription = activeSubscription
                // Only a subscription with a sku is sent to the repository, while
                // currentSubscription is set either way.
                if (activeSubscription.sku != null) {
                    ApiClient.subscriptionRepository.updateSubscription(activeSubscription)
                }
                onExpiry.invoke()
            } else if (activeSubscription?.autoRenew == true) {
                currentSubscription = activeSubscription
                if (activeSubscription.sku != null) {
                    ApiClient.subscriptionRepository.updateSubscription(activeSubscription)
                }
                onExpiry.invoke()
            } else {
                // Expired and not renewing: local state and the stored subscription are both
                // cleared.
                currentSubscription = null
                ApiClient.subscriptionRepository.deleteSubscription()
            }
            Log.d("PurchaseManager", currentSubscription?.sku.toString())
            val drillMap = FootballManager.drills.values
            val iterator = drillMap.iterator()
            while (iterator.hasNext()) {
                val drill = iterator.next()
                val programmeList = drill.programmes_
                val useList = ArrayList<Programme>()
                for (programme in programmeList) {
                    if (programme.code == Programme.COMMUNITY_DEVELOPMENT_PROGRAMME) {
                        useList.add(programme)
                    }
                }
                val hasAccess = useList.isNotEmpty() && currentSubscription?.sku == "subs_comprehensive_yearly"
                if (hasAccess) {
                    // unlocked_ is only ever set to true here, so drills opened under an earlier
                    // plan stay open after a downgrade within this process.
                    drill.unlocked_ = true
                } else if (currentSubscription?.sku == "subs_optimum_yearly") {
                    drill.unlocked_ = true
                }
            }
            return
        }
        // An empty purchase list means no entitlement, so the stored subscription is deleted.
        currentSubscription = null
        ApiClient.subscriptionRepository.deleteSubscription()
    }

    /**
     * All three fields are mutable and default to -1.
     */
    data class SkuRes(var drawable: Int = -1, var content: Int = -1, var packageInfo: Int = -1)
}
