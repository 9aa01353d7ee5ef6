/*
 * Subscription built from a Play Billing Purchase. The constructor copies the purchase fields and
 * moves the purchase time forward by whole elapsed periods to find the start of the current term.
 * The end date is that start plus one period. With no purchase or no purchase time, the start is
 * the moment of construction.
 */
package com.qualelia.footballsession.model

import android.util.Log

import com.android.billingclient.api.Purchase

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class Subscription(purchase: Purchase? = null) {
    var sku: String? = ""
    var orderId: String? = ""
    var purchaseToken: String? = ""
    var purchaseTime: Long? = null
    var autoRenew: Boolean? = false

    var period = Calendar.YEAR
    var duration = 1
    var startDate: Date

    init {
        sku = purchase?.sku
        orderId = purchase?.orderId
        purchaseTime = purchase?.purchaseTime
        purchaseToken = purchase?.purchaseToken
        autoRenew = purchase?.isAutoRenewing

        val cal = Calendar.getInstance()
        // Example: a purchase made 400 days ago with duration 1 gives tm = 1, so startDate is the
        // purchase time plus one year, and the end date is one year after that.
        purchaseTime?.toLong()?.let {
            val diff = Calendar.getInstance().timeInMillis - it
            Log.d(TAG, "Difference: ${diff}")
            val diffInMonth = diff / (60 * 1000L * duration)
            Log.d(TAG, "Difference in year: ${diffInMonth}")
            // Whole subscription periods elapsed since the purchase
            val tm = (diff / (24 * 60 * 60 * 1000L * 365 * duration)).toInt()
            cal.timeInMillis = it
            if (tm >= 1){
                cal.add(period, duration * tm)
            }
        }
        startDate = cal.time
        Log.d(TAG, "Purchase date: ${Date(purchaseTime ?: 0)}")
        Log.d(TAG, "Start date: ${startDate}")
    }

    /**
     * JvmName stops this getter from clashing on the JVM with getEndDate, which has the same
     * signature.
     */
    val endDate @JvmName("endDate") get() = getEndDate()
    fun getEndDate(): Date {
        val cal = Calendar.getInstance()
        cal.time = startDate
        cal.add(period, duration)
        Log.d(TAG, "End date: ${cal.time}")

        val cal2 = Calendar.getInstance()
        cal2.time = startDate
        cal2.add(period, duration)
        return cal2.time
    }

    fun getEndDateInString(): String {
        // Uses a fixed en-GB locale in MEDIUM style, so the text does not follow the device
        // locale.
        val format = SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM, Locale("en", "GB"))
        return format.format(getEndDate())
    }

    companion object {
        const val TAG = "Subscription"
    }
}
