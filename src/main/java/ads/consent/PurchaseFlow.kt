package ads.consent

import androidx.appcompat.app.AppCompatActivity
import billing.model.BillingConfig
import billing.model.SkuIds
import billing.repository.BillingViewModel

/**
 * Adds nothing of its own; passes activity, sku and config straight to BillingViewModel.
 */
class PurchaseFlow(
    activity: AppCompatActivity,
    sku: SkuIds,
    config: BillingConfig
) : BillingViewModel(activity, sku, config)
