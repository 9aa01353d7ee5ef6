/*
 * Supplies two fixed subscription product ids, with a() returning their count.
 */
package ads.consent

import billing.model.SkuIds

object SubscriptionSkus : SkuIds() {

    private val skuIds = listOf("subs_comprehensive_yearly", "subs_optimum_yearly")

    /**
     * Hard-coded to match the size of skuIds, so adding an id there needs this value changed too.
     */
    override fun a(): Int {
        return 2
    }

    override fun b(): List<String> {
        return skuIds
    }
}
