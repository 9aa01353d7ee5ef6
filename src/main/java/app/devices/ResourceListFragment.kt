/*
 * Lists resources in a pull-to-refresh list and opens the chosen one as a PDF after a rewarded ad.
 * onViewCreated fills the empty-state texts, builds the adapter and its click listener, registers
 * this fragment with ResourceManager and starts the download. Results come back through
 * onResourcesLoaded, which replaces the adapter's items. A tap shows a rewarded ad, and the status
 * is passed to runWhenResumed, which takes the block that swaps in a PdfViewerFragment carrying
 * that resource. Registration in onViewCreated is paired with removal in onDestroyView, so only a
 * live view receives results.
 */
package app.devices

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ads.consent.PurchaseManager
import app.football.data.DataDownloader
import app.football.data.ResourceListener
import app.football.data.ResourceManager
import app.form.ItemAdapter
import app.form.SwipeRefreshFragment
import app.media.FragmentNavigator
import com.qualelia.footballsession.R
import com.qualelia.footballsession.model.Resource
import com.qualelia.footballsession.view.MainActivity

class ResourceListFragment : SwipeRefreshFragment<Resource>(), ResourceListener {
    /**
     * Replaces the whole list with a mutable copy and redraws every row; with no adapter, only the
     * empty state is updated.
     */
    override fun onResourcesLoaded(resources: List<Resource>) {
        adapter?.apply {
            items = resources.toMutableList()
            notifyDataSetChanged()
        }
        updateEmptyState()
    }

    /**
     * Starts the same download as onViewCreated and clears the spinner at once, so the indicator
     * does not wait for the result; new data arrives through onResourcesLoaded.
     */
    override fun onRefresh() {
        DataDownloader.download("res_en_v001.json", ResourceManager.instance, true)
        refreshLayout.isRefreshing = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        blankHeaderText.text = getString(R.string.no_resources)
        blankDescriptionText.text = getString(R.string.no_resources_found)
        activity?.let {
            (it as MainActivity).setTitle(R.string.resources)
            val resourceAdapter = ResourceAdapter(it)
            resourceAdapter.onItemClickListener = object : ItemAdapter.OnItemClickListener {
                override fun onItemClick(clickedView: View, position: Int) {
                    // Show a rewarded ad, then open the resource as a PDF
                    if ((activity as MainActivity?) != null) {
                        // The ad runs first; opening the PDF depends on the status it returns.
                        PurchaseManager.instance.showRewardedAd(
                            requireActivity() as MainActivity,
                            "ca-app-pub-0000000000000000/0000000000"
                        ) { status ->
                            runWhenResumed(status) {
                                var pdfViewerFragment = PdfViewerFragment()
                                // The position is captured at click time and read from the adapter
                                // only when the callback runs.
                                pdfViewerFragment.resource = resourceAdapter.getItem(position)
                                FragmentNavigator.replaceFragment(requireActivity(), pdfViewerFragment)
                            }
                        }
                    }
                }
            }
            fab.visibility = View.GONE
            // Called after onItemClickListener is assigned, since binding rows reads it.
            setupRecycler(it, resourceAdapter, false, true)
        }
        // Registered before the download starts so its result reaches this fragment.
        ResourceManager.listeners.add(this)
        DataDownloader.download("res_en_v001.json", ResourceManager.instance, true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Registered again when the next view is created.
        ResourceManager.listeners.remove(this)
    }

    /**
     * Binds each Resource to a row showing title, description and lock state.
     */
    class ResourceAdapter(context: Context) : ItemAdapter<Resource>(context) {
        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
            // Inflated with no parent; the row is not attached here.
            val view: View = View.inflate(context, R.layout.i_res, null)
            return ResourceViewHolder(view)
        }

        override fun onBindViewHolder(recyclerViewHolder: RecyclerView.ViewHolder, i: Int) {
            val resource = items[i]
            if (recyclerViewHolder is ResourceViewHolder) {
                recyclerViewHolder.titleView.text = resource.title
                recyclerViewHolder.descriptionView.text = resource.description
                // Resources in a package titled Comprehensive are drawn without the accent; all
                // others use it.
                val includesComprehensive = resource.packages_.any { it.title == "Comprehensive" }
                // Lock state is recomputed from canAccessResource on every bind.
                // onItemClickListener must be set before binding or the !! throws; onViewCreated
                // assigns it before setupRecycler.
                PurchaseManager.instance.bindLockedRow(
                    context = context,
                    containerView = recyclerViewHolder.itemView,
                    lockView = recyclerViewHolder.lockIcon,
                    shouldLock = !PurchaseManager.instance.canAccessResource(resource),
                    useAccent = !includesComprehensive,
                    position = i,
                    listener = onItemClickListener!!,
                )
                // Joins the titles of the resource's package ids with commas: ids [3, 7] titled A
                // and B give "A,B". An id missing from ResourceManager.packages adds no title but
                // still gets its comma, so [3, 9, 7] with 9 unknown gives "A,,B".
                val builder = StringBuilder()
                // packages holds ids looked up in ResourceManager.packages, unlike packages_,
                // whose entries carry their own titles.
                val packages = resource.packages
                if (packages != null) {
                    for ((packageCount, packageId) in packages.withIndex()) {
                        ResourceManager.packages[packageId]?.let {
                            builder.append(it.title)
                        }
                        builder.apply {
                            // No comma follows the last index, so a single package gives just its
                            // title.
                            if (packageCount != packages.size - 1) append(',')
                        }

                    }
                }
            }
        }

        /**
         * Inner so the click listener can reach the adapter that owns this holder.
         */
        inner class ResourceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var titleView: TextView = itemView.findViewById(R.id.tv_title)
            var descriptionView: TextView = itemView.findViewById(R.id.tv_description)
            var lockIcon: ImageView = itemView.findViewById(R.id.iv_lock)

            init {
                // Set once when the holder is created; recycled holders keep it, and rebinding
                // changes only the row contents.
                itemView.setOnClickListener(ListItemClickListener(this@ResourceAdapter, this))
            }
        }

    }
}
