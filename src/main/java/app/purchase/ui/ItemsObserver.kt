package app.purchase.ui

import androidx.lifecycle.Observer
import com.android.billingclient.api.SkuDetails
import kotlin.collections.toMutableList

class ItemsObserver(val fragment : PurchaseListFragment) : Observer<Any?> {

    override fun onChanged(t: Any?) {
        // The update must be a List<SkuDetails>. The adapter gets a mutable copy, then the empty
        // state and refresh spinner are updated.
        val items: List<SkuDetails> = t as List<SkuDetails>

        fragment.adapter?.items = items.toMutableList()
        fragment.adapter?.notifyDataSetChanged()

        fragment.updateEmptyState()
        fragment.refreshLayout.setRefreshing(false)
    }
}
