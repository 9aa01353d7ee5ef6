package ads.consent

import android.util.Log
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem

/**
 * Handed to RewardedAd.show: logs the earned reward and reports success to the callback.
 */
class RewardCallbackHolder(val callback: ((Boolean, String) -> Unit)?) : OnUserEarnedRewardListener {

    override fun onUserEarnedReward(rewardItem: RewardItem) {
        Log.d("AdManager", "The user earned the reward.")
        Log.d("AdManager", "EarnedReward: " + rewardItem.type)
        Log.d("AdManager", "EarnedReward: " + rewardItem.amount)
        callback?.invoke(true, "")
    }
}
