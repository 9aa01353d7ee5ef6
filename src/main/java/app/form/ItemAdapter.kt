/*
 * Keeps a RecyclerView row list that can be swapped with a computed diff or narrowed by a text
 * filter. updateItems replaces the shown list and refreshes a private full copy. ItemFilter
 * searches that copy and publishes its matches as the shown list, so a narrow filter never loses
 * rows that a later, broader filter could show again. Rows are inflated from one layout, and each
 * row's click goes to a ViewHolderClickListener built from this adapter and the holder.
 */
package app.form

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.qualelia.footballsession.R
import java.util.Locale

open class ItemAdapter<T>(val context: Context?, mainList: List<T> = ArrayList()) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    interface  OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }
    var onItemClickListener: OnItemClickListener? = null
    var items: MutableList<T>
    /**
     * Filled only by updateItems, so removeItem changes the shown rows but not what a later filter
     * pass searches.
     */
    private val allItems: MutableList<T> = ArrayList()

    init {
        // The given list is used as is, not copied, so later removals also change the caller's
        // list.
        items = mainList as MutableList<T>
        // Diffing the list against itself finds nothing to move; the call mainly serves to fill
        // allItems.
        updateItems(items)
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder  =
            ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.i_test, parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    }

    fun getItem(position: Int) = items[position]

    open fun removeItem(position: Int) {
        items.removeAt(position)
        // A full refresh rather than a removal notice, so every visible row is rebound.
        notifyDataSetChanged()
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById<TextView>(R.id.title)
        val descriptionView: TextView = itemView.findViewById<TextView>(R.id.description)
        val dateView: TextView = itemView.findViewById<TextView>(R.id.date)

        init {
            itemView.findViewById<View>(R.id.layout) as RelativeLayout
            itemView.setOnClickListener(ViewHolderClickListener(this@ItemAdapter, this))
        }
    }

    // keeps the items whose text starts with the trimmed constraint, ignoring case
    inner class  ItemFilter : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val filteredList = ArrayList<T>()
            allItems.forEach {
//                TODO how to make these objects inherite toString() from the implementation / subclass instead of base class
                val item = it.toString().lowercase(Locale.getDefault())
                val text = constraint.toString().lowercase(Locale.getDefault())
                if (item.startsWith(text.trim())) {
                    filteredList.add(it)
                }
            }

            val filterResults = FilterResults()
            filterResults.values = filteredList
            filterResults.count = filteredList.size

            return filterResults
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            results?.let {
                // Only the shown list is replaced; allItems stays whole for the next filter pass.
                items = results.values as MutableList<T>
                notifyDataSetChanged()
            }
        }
    }

    fun updateItems(newItems: MutableList<T>) {
        // The old side is this.items before the swap; dispatching after the assignment means
        // getItemCount already reports newItems' size when RecyclerView reacts.
        val diffCallback = ItemDiffCallback(newItems, this.items)
        val diffItems = DiffUtil.calculateDiff(diffCallback)
        this.items = newItems
        diffItems.dispatchUpdatesTo(this)
        allItems.clear()
        allItems.addAll(newItems)
    }
}
