// Stand-in for Google Mobile Ads SDK 20.x AdLoadCallback (loaded / failed to load).
package com.google.android.gms.ads

abstract class AdLoadCallback<AdT> {

    open fun onAdLoaded(ad: AdT) {
    }

    open fun onAdFailedToLoad(loadAdError: LoadAdError) {
    }
}
