/*
 * Works as a dialog button listener that replaces the tapped dialog with a blocking spinner and
 * starts loading a rewarded ad. The spinner dialog and a RewardedAdResultHandler built from
 * completion, tagForChild, underAge and activity both go to RewardedAdLoadListener, which receives
 * the load result. The two flags reach only that handler, because the AdRequest is built with no
 * extras.
 */
package ads.consent

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.ads.consent.ConsentStatus
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardedAd

class AdLoadDialogClickListener(val activity: AppCompatActivity,
                                val rewardedAdId: String,
                                val completion: (Boolean) -> Unit,
                                val tagForChild: Boolean,
                                val underAge: Boolean): DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
        val adLoadCallback = RewardedAdResultHandler(completion, tagForChild, underAge, activity)
        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        val progressBar = ProgressBar(activity)
        progressBar.isIndeterminate = true
        progressBar.layoutParams = layoutParams
        val linearLayout = LinearLayout(activity)
        linearLayout.addView(progressBar)
        val adb = AlertDialog.Builder(activity)
        // Not cancelable, so the spinner stays up until RewardedAdLoadListener, which holds this
        // dialog, closes it.
        adb.setCancelable(false)
        adb.setView(linearLayout)
        val alertDialog: AlertDialog = adb.create()
        // Must come before show(), while the window can still change its features.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A transparent background leaves only the progress bar visible.
        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertDialog.show()

        val adLoadListener = RewardedAdLoadListener(activity, alertDialog, adLoadCallback)
        // Logs only the enum constant, not the user's consent status.
        Log.d("AdManager", "ConsentManager - REFERENCE - NON_PERSONALIZED - ${ConsentStatus.NON_PERSONALIZED}")

        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(activity, rewardedAdId, adRequest, adLoadListener)
    }
}
