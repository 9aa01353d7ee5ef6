package ads.consent

import c.b.c.i_2
import billing.repository.d_2
import h.a.a.b.a
import h.a.a.b.b_2

/**
 * Adds nothing of its own; passes activity, sku and config straight to d_2.
 */
class PurchaseFlow(
    activity: i_2,
    sku: a,
    config: b_2
) : d_2(activity, sku, config)
