// Stand-in for Google Mobile Ads SDK 20.x RewardedAd: the real one loads an ad from the ad server and
// shows it in its own activity. This stand-in loads a blank test ad at once and, when shown, reports
// what a test ad watched to its end reports: shown, impression, the reward, then the dismissal.
// Callbacks arrive on the main looper, as from the real SDK.
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.OnUserEarnedRewardListener

abstract class RewardedAd {

    abstract val adUnitId: String

    abstract var fullScreenContentCallback: FullScreenContentCallback?

    abstract val rewardItem: RewardItem

    abstract fun show(activity: Activity, onUserEarnedRewardListener: OnUserEarnedRewardListener)

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, adRequest: AdRequest, loadCallback: RewardedAdLoadCallback) {
            val ad = TestRewardedAd(adUnitId)
            Handler(Looper.getMainLooper()).post { loadCallback.onAdLoaded(ad) }
        }
    }
}

private class TestRewardedAd(override val adUnitId: String) : RewardedAd() {

    override var fullScreenContentCallback: FullScreenContentCallback? = null

    override val rewardItem: RewardItem = object : RewardItem {
        override val type = "Reward"
        override val amount = 10
    }

    private var shown = false

    override fun show(activity: Activity, onUserEarnedRewardListener: OnUserEarnedRewardListener) {
        val handler = Handler(Looper.getMainLooper())
        if (shown) {
            handler.post {
                fullScreenContentCallback?.onAdFailedToShowFullScreenContent(
                    AdError(1, "The ad has already been shown.", "com.google.android.gms.ads"))
            }
            return
        }
        shown = true
        handler.post {
            fullScreenContentCallback?.onAdShowedFullScreenContent()
            fullScreenContentCallback?.onAdImpression()
        }
        handler.post { onUserEarnedRewardListener.onUserEarnedReward(rewardItem) }
        handler.post { fullScreenContentCallback?.onAdDismissedFullScreenContent() }
    }
}
