// Stand-in for Google Mobile Ads SDK 20.x FullScreenContentCallback (events of a shown full-screen ad).
package com.google.android.gms.ads

abstract class FullScreenContentCallback {

    open fun onAdFailedToShowFullScreenContent(adError: AdError) {
    }

    open fun onAdShowedFullScreenContent() {
    }

    open fun onAdDismissedFullScreenContent() {
    }

    open fun onAdImpression() {
    }
}
