/*
 * After the consent form closes, reloads it with forceForm and showForm both false and ignores
 * formError, so completion runs only when the status is not REQUIRED.
 */
package ads.consent

import android.app.Activity
import com.google.android.ump.ConsentForm
import com.google.android.ump.FormError

internal class ConsentFormDismissListener(val activity: Activity, val completion: () -> Unit) : ConsentForm.OnConsentFormDismissedListener {

    override fun onConsentFormDismissed(formError: FormError?) {
        ConsentManager.loadConsentForm(activity, false, false, completion)
    }
}
