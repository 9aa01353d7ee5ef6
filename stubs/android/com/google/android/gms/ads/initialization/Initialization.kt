// Stand-in for Google Mobile Ads SDK 20.x initialization types (OnInitializationCompleteListener,
// InitializationStatus, AdapterStatus); the stand-in SDK has no mediation adapters.
package com.google.android.gms.ads.initialization

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete(initializationStatus: InitializationStatus)
}

interface InitializationStatus {
    val adapterStatusMap: Map<String, AdapterStatus>
}

interface AdapterStatus
