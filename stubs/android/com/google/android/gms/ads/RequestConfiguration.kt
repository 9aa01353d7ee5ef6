// Stand-in for Google Mobile Ads SDK 20.x RequestConfiguration (test devices and the child / under-age
// tags, set through RequestConfiguration.Builder and MobileAds.setRequestConfiguration).
package com.google.android.gms.ads

class RequestConfiguration private constructor(
    val testDeviceIds: List<String>,
    val tagForChildDirectedTreatment: Int,
    val tagForUnderAgeOfConsent: Int
) {
    class Builder {
        private var testDeviceIds: List<String> = emptyList()
        private var tagForChildDirectedTreatment = TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED
        private var tagForUnderAgeOfConsent = TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED

        fun setTestDeviceIds(testDeviceIds: List<String>?): Builder = apply { this.testDeviceIds = ArrayList(testDeviceIds.orEmpty()) }

        /**
         * Both tag setters here store any Int they get; the SDK keeps only the -1, 0 and 1
         * constants below and ignores any other value.
         */
        fun setTagForChildDirectedTreatment(tag: Int): Builder = apply { tagForChildDirectedTreatment = tag }

        fun setTagForUnderAgeOfConsent(tag: Int): Builder = apply { tagForUnderAgeOfConsent = tag }

        fun build(): RequestConfiguration = RequestConfiguration(testDeviceIds, tagForChildDirectedTreatment, tagForUnderAgeOfConsent)
    }

    fun toBuilder(): Builder = Builder().setTestDeviceIds(testDeviceIds)
        .setTagForChildDirectedTreatment(tagForChildDirectedTreatment).setTagForUnderAgeOfConsent(tagForUnderAgeOfConsent)

    companion object {
        const val TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED = -1
        const val TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE = 0
        const val TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1
        const val TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED = -1
        const val TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE = 0
        const val TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE = 1
    }
}
