package common.util

import com.android.billingclient.api.SkuDetails

object PriceFormatter {

    /**
     * The billing period shown after a subscription's price, e.g. "/ year" for P1Y; empty when the
     * SKU has no known period.
     */
    fun format(skuDetails: SkuDetails): String = when (skuDetails.subscriptionPeriod) {
        "P1W" -> "/ week"
        "P1M" -> "/ month"
        "P3M" -> "/ 3 months"
        "P6M" -> "/ 6 months"
        "P1Y" -> "/ year"
        else -> ""
    }
}
