/*
 * Runs after consent info refreshes: if a form is available, it loads the form with the same flags
 * and completion; otherwise it calls completion at once.
 */
package ads.consent

import android.app.Activity
import android.util.Log
import com.google.android.ump.ConsentInformation

internal class ConsentInfoUpdateListener(val activity: Activity, val forceForm: Boolean, val personalized: Boolean, val completion: () -> Unit) : ConsentInformation.OnConsentInfoUpdateSuccessListener {

    override fun onConsentInfoUpdateSuccess() {
        // A null consentInformation counts as no form being available.
        if (ConsentManager.consentInformation?.isConsentFormAvailable == true) {
            Log.i("requestConsentInfo", "Form available.")
            ConsentManager.loadConsentForm(activity, forceForm, personalized, completion)
        } else {
            Log.i("requestConsentInfo", "Form not available...")
            completion()

        }
    }
}
