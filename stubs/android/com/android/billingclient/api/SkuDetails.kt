// Stand-in for Google Play Billing Library 3.x SkuDetails: built, like the real one, from the store's
// product JSON and read from it.
package com.android.billingclient.api

import org.json.JSONObject

class SkuDetails(val originalJson: String) {

    private val parsedJson = JSONObject(originalJson)

    val sku: String
        get() = parsedJson.optString("productId")

    val type: String
        get() = parsedJson.optString("type")

    val price: String
        get() = parsedJson.optString("price")

    val title: String
        get() = parsedJson.optString("title")

    val description: String
        get() = parsedJson.optString("description")

    val subscriptionPeriod: String
        get() = parsedJson.optString("subscriptionPeriod")

    override fun equals(other: Any?): Boolean = other is SkuDetails && originalJson == other.originalJson

    override fun hashCode(): Int = originalJson.hashCode()

    override fun toString(): String = "SkuDetails: $originalJson"
}
