/*
 * Handles a rewarded-ad load requested while a dialog is open. On failure it clears
 * AdManager.rewardedAd, reports false with the error message and dismisses the dialog. On success
 * it stores the ad in AdManager, attaches a RewardedAdCallback, shows it with the reward holder
 * and dismisses the dialog.
 */
package ads.consent

import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

class RewardedAdLoadListener(
    private val activity: FragmentActivity,
    private val dialog: AlertDialog,
    private val onComplete: ((Boolean, String) -> Unit)?
) : RewardedAdLoadCallback() {
    override fun onAdFailedToLoad(error: LoadAdError) {
        AdManager.rewardedAd = null
        onComplete?.invoke(false, error.message)
        dialog.dismiss()
    }

    override fun onAdLoaded(rewardedAd: RewardedAd) {
        Log.d("AdManager", "Ad Loaded")
        AdManager.rewardedAd = rewardedAd
        // Set before show so the dismissal event reaches RewardedAdCallback and clears the shared
        // ad.
        rewardedAd.fullScreenContentCallback = RewardedAdCallback()
        AdManager.rewardedAd?.show(activity, RewardCallbackHolder(onComplete))
        dialog.dismiss()
    }

}
