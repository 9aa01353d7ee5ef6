package app.purchase.ui

import androidx.lifecycle.Observer
import com.qualelia.footballsession.model.Subscription
import kotlin.collections.toMutableList

class ItemsObserver(val fragment : PurchaseListFragment) : Observer<Any?> {

    override fun onChanged(t: Any?) {
        // The update must be a List<Subscription>. The adapter gets a mutable copy, then the empty
        // state and refresh spinner are updated.
        val items: List<Subscription> = t as List<Subscription>

        fragment.adapter?.setItems(items.toMutableList())
        fragment.adapter?.notifyDataSetChanged()

        fragment.updateEmptyState()
        fragment.getRefreshLayout().setRefreshing(false)
    }
}
