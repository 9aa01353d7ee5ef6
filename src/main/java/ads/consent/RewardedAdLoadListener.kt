package ads.consent

import android.util.Log
import c.b.c.f_2
import c.n.b.o
import d.c.b.c.a.m_2
import d.c.b.c.a.d0.a
import d.c.b.c.a.d0.b_2

class RewardedAdLoadListener(
    private val activity: o,
    private val dialog: f_2,
    private val onComplete: ((Boolean, String) -> Unit)?
) : b_2() {
    override fun a(error: m_2) {
        AdManager.rewardedAd = null
        // Reports failure with the error's text; nothing is reported when onComplete is null.
        onComplete?.invoke(false, error.b)
        dialog.dismiss()
    }

    override fun b(rewardedAd: a) {
        Log.d("AdManager", "Ad Loaded")
        AdManager.rewardedAd = rewardedAd
        rewardedAd.a(RewardedAdCallback())
        // The ad is shown right after loading; the dialog closes on both outcomes.
        AdManager.rewardedAd?.b(activity, ProgressUpdateRunnable(onComplete))
        dialog.dismiss()
    }

}
