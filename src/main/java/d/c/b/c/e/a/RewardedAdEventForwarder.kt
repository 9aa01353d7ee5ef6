package d.c.b.c.e.a

import android.os.RemoteException
import android.util.Log
import ads.consent.RewardCallbackHolder
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem

internal class RewardedAdEventForwarder : FullScreenContentCallback(), OnUserEarnedRewardListener {
    /** Contains the listener used to forward callbacks to SDK consumers. */
    var contentCallback: FullScreenContentCallback? = null
    var rewardCallback : RewardCallbackHolder? = null

    override fun onAdDismissedFullScreenContent() {
        contentCallback?.onAdDismissedFullScreenContent()
    }

    /** Logs the earned reward and reports success to the reward callback. */
    override fun onUserEarnedReward(reward: RewardItem) {
        // Runs only while rewardCallback is set. If reward is null or a read throws
        // RemoteException, type stays null and amount 0, and the callback still receives true with
        // an empty message.
        rewardCallback?.let {  caller ->
            val callback = caller.callback
            Log.d("AdManager", "The user earned the reward.")
            var type: String? = null
            if (reward != null) {
                try {
                    type = reward.type
                } catch (e: RemoteException) {
                    Log.w("Ads", "Could not forward getType to RewardItem", e)
                }
            }
            Log.d("AdManager", "EarnedReward: " + type)
            var amount = 0
            if (reward != null) {
                try {
                    amount = reward.amount
                } catch (e: RemoteException) {
                    Log.w("Ads", "Could not forward getAmount to RewardItem", e)
                }
            }
            Log.d("AdManager", "EarnedReward: " + amount)
            callback?.invoke(true, "")
        }
    }

    override fun onAdShowedFullScreenContent() {
        contentCallback?.onAdShowedFullScreenContent()
    }

    override fun onAdImpression() {
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        contentCallback?.onAdFailedToShowFullScreenContent(adError)
    }
}
