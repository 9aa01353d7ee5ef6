/*
 * Gates a rewarded-ad prompt and, when it goes ahead, builds a dialog whose buttons hand the work
 * to separate listeners. showRewardedAd checks in order. A device marked by the firebase.test.lab
 * system setting gets nothing. A child-tagged call with skips left gets completion(false) and
 * spends a skip. Any other call sees a cancelable dialog. rewardedAd and skipsLeft are shared
 * state that other classes in this package write.
 */
package ads.consent

import android.provider.Settings
import android.util.Log
import app.media.createDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import com.qualelia.footballsession.R
import com.google.android.gms.ads.rewarded.RewardedAd

object AdManager {

    var rewardedAd: RewardedAd? = null

    /**
     * Only child-tagged calls decrement it, so starting from 4, four such calls skip the dialog
     * and the fifth shows it.
     */
    var skipsLeft = 4

    var defaultAction: (FragmentActivity) -> Unit = ShowSubscriptionLambda

    fun showRewardedAd(
        activity: AppCompatActivity,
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
        if (isFirebaseTestDevice)
            // Completion is never invoked on this path, so a caller waiting for a result gets
            // none.
            Log.d("AdManager", "is Firebase Test Device, no ads will be shown")
        else if (tagForChild && skipsLeft > 0) {
            completion.invoke(false)
            skipsLeft--
        } else {
            val titleStr = activity.getString(title)
            val messageStr = activity.getString(message)
            val builder = createDialog(activity, titleStr, messageStr)
            builder.setNegativeButton(
                R.string.subscribe,
                CompletionDialogClickListener(activity)
            )
            // Only this button's listener receives completion and both flags.
            builder.setPositiveButton(
                R.string.rewarded_ad_watch_video,
                AdLoadDialogClickListener(activity, rewardedAdId, completion, tagForChild, underAge)
            )
            val backListener = DialogBackClickListener(underAge, activity)
            // Back button
            builder.setNeutralButton(R.string.back, backListener)
            builder.setCancelable(true)
            builder.create().show()
        }
    }

}
