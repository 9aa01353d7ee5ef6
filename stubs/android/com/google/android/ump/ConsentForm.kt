// Stand-in for Google User Messaging Platform (UMP) ConsentForm: the real one shows Google's consent
// dialog; this stand-in's form is answered as soon as it is shown (consent OBTAINED) and reports its
// dismissal on the main looper.
package com.google.android.ump

import android.app.Activity

interface ConsentForm {

    fun interface OnConsentFormDismissedListener {
        fun onConsentFormDismissed(formError: FormError?)
    }

    fun show(activity: Activity, onConsentFormDismissedListener: OnConsentFormDismissedListener)
}
