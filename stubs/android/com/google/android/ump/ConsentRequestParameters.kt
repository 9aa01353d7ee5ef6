// Stand-in for Google User Messaging Platform (UMP) ConsentRequestParameters and its Builder.
package com.google.android.ump

class ConsentRequestParameters private constructor(val isTagForUnderAgeOfConsent: Boolean) {

    class Builder {
        private var tagForUnderAgeOfConsent = false

        fun setTagForUnderAgeOfConsent(tagForUnderAgeOfConsent: Boolean): Builder =
            apply { this.tagForUnderAgeOfConsent = tagForUnderAgeOfConsent }

        fun build(): ConsentRequestParameters = ConsentRequestParameters(tagForUnderAgeOfConsent)
    }
}
