/*
 * Takes a loaded consent form, caches it in ConsentManager.consentForm, and uses the current
 * consent status to decide whether to show the form or finish.
 */
package ads.consent

import android.app.Activity
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform

internal class ConsentFormLoadListener(val owner: ConsentManager, val forceForm: Boolean, val showForm: Boolean, val  activity: Activity, val completion: () -> Unit): UserMessagingPlatform.OnConsentFormLoadSuccessListener  {

    override fun onConsentFormLoadSuccess(form: ConsentForm) {
        ConsentManager.consentForm = form
        // With no consent information, nothing more happens: the form is neither shown nor is
        // completion called.
        ConsentManager.consentInformation?.let {
            if (forceForm || it.consentStatus == ConsentInformation.ConsentStatus.REQUIRED) {
                // With showForm false, the form is only cached and completion is not called.
                if (showForm) {
                    form.show(activity, ConsentFormDismissListener(activity, completion))
                }
            } else {
                completion()
            }
        }
    }
}
