// Stand-in for the legacy Google Mobile Ads Consent SDK's ConsentStatus enum.
package com.google.ads.consent

enum class ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
