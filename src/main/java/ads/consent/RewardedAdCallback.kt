package ads.consent

import android.util.Log
import d.c.b.c.a.a
import d.c.b.c.a.l_2

class RewardedAdCallback : l_2() {
    override fun a() {
        Log.d("AdManager", "Ad was dismissed.")
        // Clears the shared ad after dismissal so the used instance is not shown again.
        AdManager.rewardedAd = null
    }

    override fun b(adError: a) {
        Log.d("AdManager", "Ad failed to show.")
    }

    override fun c() {
        Log.d("AdManager", "Ad was shown.")
    }

}
