/*
 * When run, asks AdManager to show a rewarded ad, passing forceShow as underAge and wrapping
 * completion in BooleanCallbackAdapter.
 */
package ads.consent

import androidx.appcompat.app.AppCompatActivity

class RewardedAdShowRunnable(val activity: AppCompatActivity, val rewardedId: String, val forceShow: Boolean, val tagForChild: Boolean, val completion: (Boolean) -> Unit) : Runnable {

    override fun run() {
        AdManager.showRewardedAd(activity, rewardedId, underAge = forceShow, tagForChild =  tagForChild, completion = BooleanCallbackAdapter(completion))
    }
}
