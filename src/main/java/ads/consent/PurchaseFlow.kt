package ads.consent

import androidx.appcompat.app.AppCompatActivity
import billing.model.BillingConfig
import billing.model.SkuIds
import billing.repository.BannerAd

/**
 * Adds nothing of its own; passes activity, sku and config straight to BannerAd.
 */
class PurchaseFlow(
    activity: AppCompatActivity,
    sku: SkuIds,
    config: BillingConfig
) : BannerAd(activity, sku, config)
