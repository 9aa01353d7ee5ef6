/*
 * On click, stores each SKU entry matching targetSku as PurchaseManager.selectedSkuDetails and
 * opens a PurchaseDetailFragment added to the back stack.
 */
package ads.consent

import android.content.Context
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.media.FragmentNavigator
import app.purchase.ui.PurchaseDetailFragment

internal class SkuClickListener(val context: Context?, val targetSku: String) : View.OnClickListener {

    override fun onClick(view: View) {
        // Nothing happens when the view model or its list is null.
        PurchaseManager.billingViewModel?.skuDetailsList?.value?.forEach {
            if (it.sku == targetSku) {
                PurchaseManager.selectedSkuDetails = it
                // The context must be a FragmentActivity.
                FragmentNavigator.showFragment(context as FragmentActivity, PurchaseDetailFragment(), addToBackStack = true)
            }
        }
    }
}
