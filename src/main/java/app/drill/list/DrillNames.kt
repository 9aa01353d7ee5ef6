package app.drill.list

import ads.consent.PurchaseManager
import androidx.appcompat.app.AppCompatActivity

/**
 * PurchaseManager's showRewardedAd with the arguments the drill screens pass.
 */
fun PurchaseManager.showRewardedAd(activity: AppCompatActivity, rewardedId: String, addFragment: Boolean = false, showPrompt: Boolean = false, additionalAction: (Boolean) -> Unit) =
    showRewardedAd(activity, rewardedId, completion = additionalAction)
