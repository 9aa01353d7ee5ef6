/*
 * Full-screen callbacks for a shown rewarded ad that only log, except dismissal, which also clears
 * the shared AdManager.rewardedAd.
 */
package ads.consent

import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class RewardedAdCallback : FullScreenContentCallback() {
    override fun onAdDismissedFullScreenContent() {
        Log.d("AdManager", "Ad was dismissed.")
        AdManager.rewardedAd = null
    }

    /**
     * A failed show only logs and leaves AdManager.rewardedAd set.
     */
    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        Log.d("AdManager", "Ad failed to show.")
    }

    override fun onAdShowedFullScreenContent() {
        Log.d("AdManager", "Ad was shown.")
    }

}
