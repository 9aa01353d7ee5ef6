package ads.consent

import android.util.Log
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform

/**
 * Logs a consent form that failed to load.
 */
object ConsentFailureListener : UserMessagingPlatform.OnConsentFormLoadFailureListener {

    override fun onConsentFormLoadFailure(formError: FormError) {
        Log.w("requestConsentInfo", "Consent form load failed: ${formError.message}")
    }
}
