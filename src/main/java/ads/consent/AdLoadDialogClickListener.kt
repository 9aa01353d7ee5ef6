package ads.consent

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.RemoteException
import android.util.Log
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.ads.consent.ConsentStatus
import d.c.b.c.a.w.a
import ads.reward.fl
import ads.reward.no
import ads.reward.oo
import ads.reward.v60
import ads.reward.z60

class AdLoadDialogClickListener(val activity: AppCompatActivity,
                                val rewardedAdId: String,
                                val completion: (Boolean) -> Unit,
                                val tagForChild: Boolean,
                                val underAge: Boolean): DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        val activity = activity
        val rewardedAdId = rewardedAdId
        val completion = completion
        val tagForChild = tagForChild
        val underAge = underAge
        // The choice dialog closes before the progress dialog replaces it.
        di.dismiss()
        val adLoadCallback = RewardedAdResultHandler(completion, tagForChild, underAge, activity)
        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        val progressBar = ProgressBar(activity)
        progressBar.isIndeterminate = true
        progressBar.layoutParams = layoutParams
        val linearLayout = LinearLayout(activity)
        linearLayout.addView(progressBar)
        val adb = AlertDialog.Builder(activity)
        // Not cancelable, so the user cannot back out while the ad loads. The dialog is handed to
        // RewardedAdLoadListener below.
        adb.setCancelable(false)
        adb.setView(linearLayout)
        val alertDialog: AlertDialog = adb.create()
        // Must come before show(), since window features cannot be requested once the dialog
        // content exists.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A transparent background leaves only the spinner visible.
        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertDialog.show()

        val adLoadListener = RewardedAdLoadListener(activity, alertDialog, adLoadCallback)
        Log.d("AdManager", "ConsentManager - REFERENCE - NON_PERSONALIZED - ${ConsentStatus.NON_PERSONALIZED}")

        // Ad request with the test device registered
        val requestBuilder = no()
        requestBuilder.d.add("B3EEABB8EE11C2BE770B684D95219ECB")
        // The request is built only after the list entry is added.
        val adRequest = oo(requestBuilder)

        a.h(activity, "Context cannot be null.")
        a.h(rewardedAdId, "AdUnitId cannot be null.")
        a.h(adLoadListener, "LoadCallback cannot be null.")
        val rewardedAd = v60(activity, rewardedAdId)
        try {
            // The load only happens when the ads service is available
            val service = rewardedAd.a_4
            if (service != null) {
                service.T3(fl.a.a(rewardedAd.b, adRequest), z60(adLoadListener, rewardedAd))
            }
        } catch (e: RemoteException) {
            a.T2("#007 Could not call remote method.", e)
        }
    }
}
