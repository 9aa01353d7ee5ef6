// Stand-in for Google User Messaging Platform (UMP) ConsentInformation: the real one asks Google's
// consent server; this stand-in reports consent REQUIRED until a consent form has been shown and
// dismissed, OBTAINED after (kept in the app's SharedPreferences), and always has a form available.
package com.google.android.ump

import android.app.Activity

interface ConsentInformation {

    object ConsentStatus {
        const val UNKNOWN = 0
        const val NOT_REQUIRED = 1
        const val REQUIRED = 2
        const val OBTAINED = 3
    }

    fun interface OnConsentInfoUpdateSuccessListener {
        fun onConsentInfoUpdateSuccess()
    }

    fun interface OnConsentInfoUpdateFailureListener {
        fun onConsentInfoUpdateFailure(formError: FormError)
    }

    val consentStatus: Int

    val isConsentFormAvailable: Boolean

    fun requestConsentInfoUpdate(
        activity: Activity,
        params: ConsentRequestParameters,
        onConsentInfoUpdateSuccessListener: OnConsentInfoUpdateSuccessListener,
        onConsentInfoUpdateFailureListener: OnConsentInfoUpdateFailureListener
    )

    fun reset()
}
