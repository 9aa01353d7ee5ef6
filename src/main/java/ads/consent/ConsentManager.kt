/*
 * Starts loading a User Messaging Platform consent form for an activity. Success goes to
 * ConsentFormLoadListener, which receives this object and both flags, and failure goes to
 * ConsentFailureListener. consentInformation and consentForm are not set here, but that listener
 * can reach them.
 */
package ads.consent

import android.app.Activity
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform

object ConsentManager {

    var consentInformation: ConsentInformation? = null
    var consentForm: ConsentForm? = null

    fun loadConsentForm(
        activity: Activity,
        forceConsentForm: Boolean,
        showConsentForm: Boolean,
        completion: () -> Unit
    ) {
        val listener =
            ConsentFormLoadListener(this, forceConsentForm, showConsentForm, activity, completion)
        UserMessagingPlatform.loadConsentForm(activity, listener, ConsentFailureListener)
    }

}
