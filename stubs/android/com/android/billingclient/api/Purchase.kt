// Stand-in for Google Play Billing Library 3.x Purchase: built, like the real one, from the store's
// purchase JSON and its signature, and read from that JSON.
package com.android.billingclient.api

import org.json.JSONObject

class Purchase(val originalJson: String, val signature: String) {

    private val parsedJson = JSONObject(originalJson)

    object PurchaseState {
        const val UNSPECIFIED_STATE = 0
        const val PURCHASED = 1
        const val PENDING = 2
    }

    class PurchasesResult(val billingResult: BillingResult, val purchasesList: List<Purchase>?) {
        val responseCode: Int
            get() = billingResult.responseCode
    }

    val orderId: String
        get() = parsedJson.optString("orderId")

    val sku: String
        get() = parsedJson.optString("productId")

    val purchaseTime: Long
        get() = parsedJson.optLong("purchaseTime")

    val purchaseToken: String
        get() = parsedJson.optString("token", parsedJson.optString("purchaseToken"))

    // The store's JSON holds 4 for a pending purchase.
    val purchaseState: Int
        get() = if (parsedJson.optInt("purchaseState", PurchaseState.PURCHASED) == 4) PurchaseState.PENDING else PurchaseState.PURCHASED

    val isAcknowledged: Boolean
        get() = parsedJson.optBoolean("acknowledged", true)

    val isAutoRenewing: Boolean
        get() = parsedJson.optBoolean("autoRenewing")

    override fun equals(other: Any?): Boolean =
        other is Purchase && originalJson == other.originalJson && signature == other.signature

    override fun hashCode(): Int = originalJson.hashCode()

    override fun toString(): String = "Purchase. Json: $originalJson"
}
