// Stand-in for the request parameter classes of Google Play Billing Library 3.x (SkuDetailsParams,
// BillingFlowParams, AcknowledgePurchaseParams, ConsumeParams), each made through newBuilder().
package com.android.billingclient.api

class SkuDetailsParams private constructor(val skuType: String, val skusList: List<String>) {

    class Builder internal constructor() {
        private var skuType = ""
        private var skusList: List<String> = emptyList()

        fun setType(type: String): Builder = apply { skuType = type }

        fun setSkusList(skusList: List<String>): Builder = apply { this.skusList = ArrayList(skusList) }

        /**
         * Unlike the library, which throws in build when no type or no SKU list was set, this stub
         * never checks: an unset type stays an empty string and an unset list stays empty.
         */
        fun build(): SkuDetailsParams = SkuDetailsParams(skuType, skusList)
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}

class BillingFlowParams private constructor(
    val skuDetails: SkuDetails?,
    val oldSku: String?,
    val oldSkuPurchaseToken: String?,
    val replaceSkusProrationMode: Int
) {
    object ProrationMode {
        const val UNKNOWN_SUBSCRIPTION_UPGRADE_DOWNGRADE_POLICY = 0
        const val IMMEDIATE_WITH_TIME_PRORATION = 1
        const val IMMEDIATE_AND_CHARGE_PRORATED_PRICE = 2
        const val IMMEDIATE_WITHOUT_PRORATION = 3
        const val DEFERRED = 4
    }

    class Builder internal constructor() {
        private var skuDetails: SkuDetails? = null
        private var oldSku: String? = null
        private var oldSkuPurchaseToken: String? = null
        private var prorationMode = 0

        fun setSkuDetails(skuDetails: SkuDetails): Builder = apply { this.skuDetails = skuDetails }

        fun setOldSku(oldSku: String, purchaseToken: String): Builder = apply {
            this.oldSku = oldSku
            oldSkuPurchaseToken = purchaseToken
        }

        fun setReplaceSkusProrationMode(replaceSkusProrationMode: Int): Builder = apply { prorationMode = replaceSkusProrationMode }

        fun build(): BillingFlowParams {
            requireNotNull(skuDetails) { "SkuDetails must be provided." }
            return BillingFlowParams(skuDetails, oldSku, oldSkuPurchaseToken, prorationMode)
        }
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}

class AcknowledgePurchaseParams private constructor(val purchaseToken: String) {

    class Builder internal constructor() {
        private var purchaseToken: String? = null

        fun setPurchaseToken(purchaseToken: String): Builder = apply { this.purchaseToken = purchaseToken }

        fun build(): AcknowledgePurchaseParams =
            AcknowledgePurchaseParams(requireNotNull(purchaseToken) { "Purchase token must be set" })
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}

class ConsumeParams private constructor(val purchaseToken: String) {

    class Builder internal constructor() {
        private var purchaseToken: String? = null

        fun setPurchaseToken(purchaseToken: String): Builder = apply { this.purchaseToken = purchaseToken }

        fun build(): ConsumeParams = ConsumeParams(requireNotNull(purchaseToken) { "Purchase token must be set" })
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}
