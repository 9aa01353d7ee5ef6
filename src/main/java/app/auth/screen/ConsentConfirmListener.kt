/*
 * Positive-button handler of the terms agreement dialog: it asks the UMP library for a consent
 * information update and passes both checkboxes and the owning fragment, wrapped in a
 * TermsAcceptAction, to the update listener.
 */
package app.auth.screen

import android.content.DialogInterface
import android.widget.CheckBox
import ads.consent.ConsentErrorHandler
import ads.consent.ConsentInfoUpdateListener
import ads.consent.ConsentManager
import ads.consent.OptionalCallback
import com.google.android.ump.ConsentRequestParameters

class ConsentConfirmListener(
    private val owner: TermsFragment,
    private val cbTerms: CheckBox,
    private val cbOffers: CheckBox
) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, which: Int) {
        // Refresh the consent information, then apply the user's choices
        val activity = owner.requireActivity()
        // The CheckBox views themselves are passed, not their checked states.
        val userActionCallback = OptionalCallback(TermsAcceptAction(cbTerms, cbOffers, owner))

        val params = ConsentRequestParameters.Builder()
            .setTagForUnderAgeOfConsent(false)
            .build()

        // Because of the safe call, the tap does nothing while ConsentManager has no consent
        // information.
        ConsentManager.consentInformation?.requestConsentInfoUpdate(
            activity,
            params,
            ConsentInfoUpdateListener(activity, false, true, userActionCallback),
            ConsentErrorHandler
        )
    }
}
