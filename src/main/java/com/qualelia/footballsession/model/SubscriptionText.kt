/*
 * Holds a Gson-parsed subscription text whose JSON "package" key fills packageId; missing fields
 * keep placeholder defaults, hashing uses only pk, and toString shows the title.
 */
package com.qualelia.footballsession.model

import com.google.gson.annotations.SerializedName

import java.util.Objects

/**
 * Subscription or product data
 */
class SubscriptionText {
    var title: String = "-"
    var description: String = "-"
    var content: String = "-"

    @SerializedName("package")
    var packageId: Int = -1

    var pk: Int = 0
    var packageObject: Package? = null

    override fun hashCode(): Int {
        return Objects.hash(pk)
    }

    override fun toString(): String {
        return title
    }
}
