// Stand-in for Google User Messaging Platform (UMP) UserMessagingPlatform: hands out the stand-in
// ConsentInformation and ConsentForm (see those files); callbacks arrive on the main looper.
package com.google.android.ump

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

object UserMessagingPlatform {

    fun interface OnConsentFormLoadSuccessListener {
        fun onConsentFormLoadSuccess(consentForm: ConsentForm)
    }

    fun interface OnConsentFormLoadFailureListener {
        fun onConsentFormLoadFailure(formError: FormError)
    }

    @JvmStatic
    fun getConsentInformation(context: Context): ConsentInformation = StoredConsent(context.applicationContext ?: context)

    @JvmStatic
    fun loadConsentForm(
        context: Context,
        successListener: OnConsentFormLoadSuccessListener,
        failureListener: OnConsentFormLoadFailureListener
    ) {
        val consent = StoredConsent(context.applicationContext ?: context)
        Handler(Looper.getMainLooper()).post { successListener.onConsentFormLoadSuccess(consent) }
    }
}

private class StoredConsent(context: Context) : ConsentInformation, ConsentForm {

    /**
     * Each StoredConsent is a new object, but all of them read and write this one preferences
     * file, so the status is shared across instances.
     */
    private val prefs = context.getSharedPreferences("ump_stand_in", Context.MODE_PRIVATE)

    override val consentStatus: Int
        get() = if (prefs.getBoolean("obtained", false)) ConsentInformation.ConsentStatus.OBTAINED
        else ConsentInformation.ConsentStatus.REQUIRED

    override val isConsentFormAvailable: Boolean
        get() = true

    override fun requestConsentInfoUpdate(
        activity: Activity,
        params: ConsentRequestParameters,
        onConsentInfoUpdateSuccessListener: ConsentInformation.OnConsentInfoUpdateSuccessListener,
        onConsentInfoUpdateFailureListener: ConsentInformation.OnConsentInfoUpdateFailureListener
    ) {
        // Ignores params and never calls the failure listener, while the real UMP asks its server
        // and can report a FormError; the status changes only through show and reset.
        Handler(Looper.getMainLooper()).post { onConsentInfoUpdateSuccessListener.onConsentInfoUpdateSuccess() }
    }

    override fun reset() {
        prefs.edit().remove("obtained").apply()
    }

    override fun show(activity: Activity, onConsentFormDismissedListener: ConsentForm.OnConsentFormDismissedListener) {
        prefs.edit().putBoolean("obtained", true).apply()
        Handler(Looper.getMainLooper()).post { onConsentFormDismissedListener.onConsentFormDismissed(null) }
    }
}
