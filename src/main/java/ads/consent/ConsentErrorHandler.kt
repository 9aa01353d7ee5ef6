/*
 * A single shared listener for consent update failures that writes the form error's message as a
 * warning under the requestConsentInfo tag.
 */
package ads.consent

import android.util.Log
import com.google.android.ump.ConsentInformation
import com.google.android.ump.FormError

/**
 * Logs a failed consent information update.
 */
object ConsentErrorHandler : ConsentInformation.OnConsentInfoUpdateFailureListener {

    override fun onConsentInfoUpdateFailure(formError: FormError) {
        Log.w("requestConsentInfo", "Consent info update failed: ${formError.message}")
    }
}
