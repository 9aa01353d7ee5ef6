// Stand-in for Google Mobile Ads SDK 20.x AdError and LoadAdError (code, message, domain, cause).
package com.google.android.gms.ads

open class AdError(val code: Int, val message: String, val domain: String, val cause: AdError? = null) {

    override fun toString(): String = "{ Code: $code, Message: $message, Domain: $domain, Cause: $cause }"

    companion object {
        const val UNDEFINED_DOMAIN = "undefined"
    }
}

class LoadAdError(code: Int, message: String, domain: String, cause: AdError? = null) : AdError(code, message, domain, cause)
