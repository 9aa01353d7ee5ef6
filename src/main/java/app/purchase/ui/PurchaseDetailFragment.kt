/*
 * Shows one subscription's detail screen: title, price or subscribed state, description, a
 * markdown body and a subscribe or manage button. onViewCreated finds the views and copies
 * PurchaseManager.currentSkuDetailsItem into the shared companion field. It then renders through
 * bindSubscriptionState. PurchaseObserver is registered on the billing view model's subscription
 * state and gets this fragment, and SubscribeClickListener handles the button. The views are
 * lateinit, so bindSubscriptionState may only run after onViewCreated has assigned them.
 */
package app.purchase.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.android.billingclient.api.SkuDetails
import com.qualelia.footballsession.R
import com.qualelia.footballsession.view.MainActivity
import ads.consent.PurchaseManager
import app.media.renderMarkdown
import common.util.PriceFormatter
import java.util.Locale

class PurchaseDetailFragment : Fragment() {
    companion object {
        /**
         * Companion state is shared by every instance. It starts as SkuDetails parsed from a
         * minimal JSON with productId "-1" and keeps that value until onViewCreated overwrites it.
         */
        var skuDetails: SkuDetails = SkuDetails("{\"productId\":\"-1\", \"type\":\"-\"}")
        /**
         * Read-only view of the same field for code outside this fragment.
         */
        val selectedSku get() = skuDetails
    }

    lateinit var tvTitle: TextView
    lateinit var tvPrice: TextView
    lateinit var tvDescription: TextView
    lateinit var tvBody: TextView
    lateinit var btnPurchase: Button
    var isPurchaseInProgress: Boolean = false

    /**
     * requireContext throws when the fragment is detached, so callers must invoke this only while
     * it is attached. The price text follows the same three-way rule as the list adapter.
     */
    fun bindSubscriptionState(isSubscribed: Boolean) {
        val context = requireContext()
        val color = ContextCompat.getColor(context, if (isSubscribed) R.color.colorAccent else R.color.white)
        val sub = PurchaseManager.getSubscriptionText(skuDetails.sku)
        tvTitle.text = sub.title
        tvDescription.text = sub.description
        tvPrice.setTextColor(color)
        tvPrice.text = if (isSubscribed) getString(R.string.subscribed).uppercase(Locale.getDefault()) + ' ' + PurchaseManager.currentSubscription?.getEndDateInString()?.uppercase(Locale.getDefault())
        else if (skuDetails.price == "0.00") {
            "FREE"
        } else {
            skuDetails.price + " " + PriceFormatter.format(skuDetails)
        }
        // The body scrolls inside its TextView because of the movement method set in
        // onViewCreated.
        tvBody.text = renderMarkdown(context, sub.content)
        btnPurchase.text = getString(if (isSubscribed) R.string.manage else R.string.subscribe)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = inflater.inflate(R.layout.f_purchase_detail, container, false)

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        tvTitle = view.findViewById(R.id.tv_title)
        tvPrice = view.findViewById(R.id.tv_price)
        tvDescription = view.findViewById(R.id.tv_description)
        tvBody = view.findViewById(R.id.tv_body)
        val image = view.findViewById<ImageView>(R.id.iv_image)
        btnPurchase = view.findViewById(R.id.btn_purchase)

        tvBody.movementMethod = ScrollingMovementMethod()
        // This must come before bindSubscriptionState, which reads skuDetails for every field.
        skuDetails = PurchaseManager.currentSkuDetailsItem
        val isCurrent = PurchaseManager.isCurrentSku(skuDetails)
        bindSubscriptionState(isCurrent)

        (activity as MainActivity).title = skuDetails.title.let { title ->
            val lastIndexOf = title.lastIndexOf(" (")
            // The title is cut at its last " (" and then lower-cased and capitalized, so "Optimum
            // Plan (Store)" becomes "Optimum plan"; with no " (" the whole title gets the same
            // treatment.
            if (lastIndexOf != -1) {
                title.substring(0, lastIndexOf).lowercase(Locale.getDefault()).capitalize()
            } else {
                title.lowercase(Locale.getDefault()).capitalize()
            }
        }
        btnPurchase.setOnClickListener(SubscribeClickListener(this))
        // The observer is tied to viewLifecycleOwner, so updates stop when the view is destroyed;
        // with no billing view model nothing is observed.
        PurchaseManager.billingViewModel?.subscriptionState?.observe(viewLifecycleOwner, PurchaseObserver(this))
    }
}
