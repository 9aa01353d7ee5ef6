package d.c.b.c.e.a

import android.os.RemoteException
import android.util.Log
import ads.consent.RewardCallbackHolder
import d.c.b.c.a.l_2
import d.c.b.c.a.w.a

internal class d70 : o60() {
    /** Contains the listener used to forward callbacks to SDK consumers. */
    var m: l_2? = null
    var n : RewardCallbackHolder? = null

    override fun d() {
        m?.a()
    }

    /** Logs the earned reward and reports success to the reward callback. */
    override fun o3(reward: j60?) {
        // Runs only while n is set. If reward is null or a read throws RemoteException, type stays
        // null and amount 0, and the callback still receives true with an empty message.
        n?.let {  caller ->
            val callback = caller.callback
            Log.d("AdManager", "The user earned the reward.")
            var type: String? = null
            if (reward != null) {
                try {
                    type = reward.c()
                } catch (e: RemoteException) {
                    a.Q2("Could not forward getType to RewardItem", e)
                }
            }
            Log.d("AdManager", "EarnedReward: " + type)
            var amount = 0
            if (reward != null) {
                try {
                    amount = reward.d()
                } catch (e: RemoteException) {
                    a.Q2("Could not forward getAmount to RewardItem", e)
                }
            }
            Log.d("AdManager", "EarnedReward: " + amount)
            callback?.invoke(true, "")
        }
    }

    override fun c() {
        m?.c()
    }

    override fun h() {
    }

    override fun S3(code: Int) {

    }

    override fun W(metadata: wk) {
        m?.b(metadata.B())
    }
}
