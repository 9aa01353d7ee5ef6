// Stand-in for Google Mobile Ads SDK 20.x AdRequest (made through AdRequest.Builder; it carries nothing
// the stand-in SDK reads).
package com.google.android.gms.ads

class AdRequest private constructor() {

    class Builder {
        fun build(): AdRequest = AdRequest()
    }

    companion object {
        const val DEVICE_ID_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB"
    }
}
