/*
 * Lists purchasable subscriptions with swipe-to-refresh, on top of SwipeRefreshFragment. Opening,
 * resuming and pulling to refresh all ask the billing view model for SKU details and purchases.
 * Its skuDetailsList LiveData is observed through ItemsObserver. A tap goes through
 * PurchaseItemClickListener, which blocks a move from the optimum to the comprehensive yearly
 * plan. Otherwise it stores the chosen SKU in PurchaseManager.currentSkuDetailsItem, where
 * PurchaseDetailFragment reads it, before showing that fragment.
 */
package app.purchase.ui

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.android.billingclient.api.SkuDetails
import com.qualelia.footballsession.R
import ads.consent.PurchaseManager
import app.form.ItemAdapter
import app.form.SwipeRefreshFragment
import app.media.FragmentNavigator
import app.media.createDialog

class PurchaseListFragment : SwipeRefreshFragment<SkuDetails>() {
    companion object {
        const val EMPTY_STATE = 0
    }

    /**
     * Both queries run, so a pull refreshes the catalogue and the owned purchases together.
     */
    override fun onRefresh() {
        PurchaseManager.billingViewModel?.apply {
            querySkuDetails()
            queryPurchases()
        }
    }

    override fun onResume() {
        super.onResume()
        PurchaseManager.billingViewModel?.apply {
            querySkuDetails()
            queryPurchases()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHeaderText(
                getString(R.string.no_purchasable_items),
                getString(R.string.purchase_empty_state_body)
        )
        // With no activity attached, no adapter or recycler is set up; the activity serves as the
        // adapter's context.
        activity?.apply {
            title = getString(R.string.subscription)
            val adapter = PurchaseAdapter(this)
            adapter.onItemClickListener = PurchaseItemClickListener(adapter, this, this@PurchaseListFragment)
            setupRecycler(this, adapter, false)
        }
        // The base fragment's floating button is hidden.
        fab.visibility = View.GONE
        PurchaseManager.billingViewModel?.skuDetailsList?.observe(viewLifecycleOwner, ItemsObserver(this))
    }

    class PurchaseItemClickListener(val adapter: PurchaseAdapter, val activity: FragmentActivity, val fragment: PurchaseListFragment) : ItemAdapter.OnItemClickListener {
        override fun onItemClick(view: View, position: Int) {
            PurchaseManager.currentSubscription?.let { sub ->
                if (sub.sku == "subs_optimum_yearly" && adapter.items[position].sku == "subs_comprehensive_yearly") {
                    createDialog(activity,
                            fragment.getString(R.string.purchase_no_downgrade_title),
                            "You currently have an active subscription that ends ${sub.getEndDateInString()}, you must let this expire before you can downgrade"
                    ).show()
                    // Returning early leaves currentSkuDetailsItem unchanged and opens no
                    // fragment.
                    return
                }
            }

            // This must be set before the detail fragment's view is created, since onViewCreated
            // reads it there.
            PurchaseManager.currentSkuDetailsItem = adapter.items[position]
            FragmentNavigator.showFragment(activity, PurchaseDetailFragment())
        }
    }
}
