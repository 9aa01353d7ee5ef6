/*
 * Shows each subscription SkuDetails as a RecyclerView row, on top of ItemAdapter, which supplies
 * the items, the context and the row-click plumbing. Each holder looks up its four child views
 * once and hands row clicks back to this adapter. Binding picks an icon by SKU and takes title and
 * description from PurchaseManager. The price slot shows a subscribed label with the end date in
 * the accent colour for the current SKU, "FREE" for a "0.00" price, or the price plus
 * PriceFormatter text in white.
 */
package app.purchase.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.SkuDetails
import com.qualelia.footballsession.R
import ads.consent.PurchaseManager
import app.form.ItemAdapter
import common.util.PriceFormatter
import java.util.Locale

class PurchaseAdapter(context: Context) : ItemAdapter<SkuDetails>(context) {
    /**
     * Holds the row's views, found once per inflated row, so binding only assigns values.
     */
    inner class PurchaseViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val iconView: ImageView = v.findViewById(R.id.iv_image)

        val titleView: TextView = v.findViewById(R.id.tv_title)

        val contentView: TextView = v.findViewById(R.id.tv_content)

        val priceView: TextView = v.findViewById(R.id.tv_price)

        init {
            // A tap anywhere on the row goes through ItemClickListener, which gets this adapter
            // and this holder.
            v.setOnClickListener(ItemClickListener(this@PurchaseAdapter, this))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        if (holder is PurchaseViewHolder) {
            val isCurrent = PurchaseManager.isCurrentSku(item)
            // Only the two yearly SKUs get a drawable; any other SKU falls back to SkuRes() built
            // with its default arguments.
            val res = when (item.sku) {
                "subs_comprehensive_yearly" -> PurchaseManager.SkuRes(R.drawable.boots, -1, -1)
                "subs_optimum_yearly" -> PurchaseManager.SkuRes(R.drawable.classroom, -1, -1)
                else -> PurchaseManager.SkuRes()
            }
            // With a null context nothing is bound, so a recycled row keeps the values it last
            // showed.
            context?.let {
                val color = ContextCompat.getColor(it, if (isCurrent) R.color.colorAccent else R.color.white)
                val sub = PurchaseManager.getSubscriptionText(item.sku)
                holder.titleView.text = sub.title
                holder.contentView.text = sub.description
                // For the current SKU this gives the subscribed string in upper case, a space,
                // then the subscription end date in upper case; the free check is an exact string
                // match, so only "0.00" shows "FREE".
                holder.priceView.text = if (isCurrent) it.getString(R.string.subscribed).uppercase(Locale.getDefault()) + ' ' + PurchaseManager.currentSubscription?.getEndDateInString()?.uppercase(Locale.getDefault())
                else if (item.price == "0.00") {
                    "FREE"
                } else {
                    item.price + " " + PriceFormatter.format(item)
                }
                holder.priceView.setTextColor(color)
                // The drawable is set as the view's background, not as its image source.
                holder.iconView.background = it.resources?.getDrawable(res.drawable, null)
            }
        }
    }

    /**
     * viewType is ignored, so every row inflates the same layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            PurchaseViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.i_purchase, parent, false))
}
