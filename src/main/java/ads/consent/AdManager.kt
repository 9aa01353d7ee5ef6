package ads.consent

import android.provider.Settings
import android.util.Log
import app.media.createDialog
import c.b.c.i_2
import c.n.b.o
import com.qualelia.footballsession.R
import d.c.b.c.a.d0.a

object AdManager {

    var rewardedAd: a? = null

    /**
     * Skips left for child-tagged requests; RewardedAdResultHandler can restore it to 4 after a
     * success.
     */
    var skipsLeft = 4

    var defaultAction: (o) -> Unit = ShowSubscriptionLambda

    fun showRewardedAd(
        activity: i_2,
        rewardedAdId: String,
        title: Int = R.string.rewarded_ad_title,
        message: Int = R.string.rewarded_ad_message,
        tagForChild: Boolean = false,
        underAge: Boolean = false,
        completion: (Boolean) -> Unit
    ) {
        val isFirebaseTestDevice = Settings.System.getString(
            activity.contentResolver,
            "firebase.test.lab"
        ) == "true"
        Log.d("isFirebaseTestDevice", isFirebaseTestDevice.toString())
        // On a Firebase Test Lab device no dialog appears and completion is never called.
        if (isFirebaseTestDevice)
            Log.d("AdManager", "is Firebase Test Device, no ads will be shown")
        else if (tagForChild && skipsLeft > 0) {
            completion.invoke(false)
            skipsLeft--
        } else {
            val titleStr = activity.getString(title)
            val messageStr = activity.getString(message)
            val builder = createDialog(activity, titleStr, messageStr)
            builder.b(
                R.string.subscribe,
                CompletionDialogClickListener(activity)
            )
            builder.c(
                R.string.rewarded_ad_watch_video,
                AdLoadDialogClickListener(activity, rewardedAdId, completion, tagForChild, underAge)
            )
            val backListener = DialogBackClickListener(underAge, activity)
            // Back button, set on the builder's params
            val params = builder.a
            params.k = params.a.getText(R.string.back)
            params.l = backListener
            params.m = true
            builder.a().show()
        }
    }

}
