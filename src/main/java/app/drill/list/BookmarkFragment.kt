/*
 * Lists bookmarked drills and keeps the bookmark records in step with the server. The rows come
 * from PracticeRecordManager.practices, each looked up in FootballManager.drills. syncWithServer
 * first fetches the server's favourite ids. It then prunes local records, works out which ids to
 * download and which records to upload, and posts both lists in one addFavourite request.
 * PracticeSyncCallback then rebuilds the adapter from the result. Sync runs on every resume and
 * swipe refresh. Tapping a row shows a rewarded ad before opening the drill detail.
 */
package app.drill.list

import android.os.Bundle
import android.view.View
import app.api.DrillListCallback
import app.api.PracticeApi
import app.api.PracticeUploadCallback
import app.football.data.ApiClient
import app.football.data.FootballManager
import app.football.data.PracticeRecordManager
import app.form.ItemAdapter
import app.media.FragmentNavigator
import ads.consent.PurchaseManager
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.qualelia.footballsession.R
import com.qualelia.footballsession.model.Drill
import com.qualelia.footballsession.model.PracticeId
import com.qualelia.footballsession.view.MainActivity
import java.util.TreeSet

/**
 * Fragment to display bookmarked drills.
 */
class BookmarkFragment : app.form.SwipeRefreshFragment<Drill>() {

    override fun onRefresh() {
        // drills in the PracticeManager's list are updated
        syncWithServer()
        // The sync is asynchronous, so this reflects the list before the server answers;
        // PracticeSyncCallback updates the empty state again when the upload response arrives.
        updateEmptyState()
    }

    /**
     * Synchronise bookmarks in server and local storage.
     */
    fun syncWithServer() {
        val listener = object: ApiClient.Logger<Array<PracticeId>?>() {

            // Only a successful call with a non-null array starts the comparison; a failed call
            // just stops the refresh indicator.
            override fun logWithExtra(success: Boolean, message: String, value: Array<PracticeId>?) {
                if (success) {
                    if (value != null) {
                        val serverIds = value.toList()

                        /**
                         * Remove local practices that don't exist in server.
                         */
                        run {
                            // Records are matched on drill_pk alone. For example, with server ids
                            // 5 and 7 and local records 5, 9 (not new) and 11 (new), record 9 is
                            // removed and 11 is kept.
                            val localDeletedPractices = PracticeRecordManager.practices
                                .filter { practiceId ->
                                    !serverIds.map {it.drill_pk}.contains(practiceId.drill_pk)
                                            // Do not overwrite newly created practices
                                            && !practiceId.new
                                }
                            PracticeRecordManager.practices.removeAll(localDeletedPractices)
                        }

                        // Delete new status
                        val iterator = PracticeRecordManager.practices.iterator()
                        // The new flags are cleared only after pruning. A record created since the
                        // last sync therefore survives this pass but can be pruned next time if
                        // the server still lacks it.
                        while (iterator.hasNext()) {
                            iterator.next().new = false
                        }

                        // Server practices that are missing locally or newer than the local ones
                        val downloadIds = HashSet<PracticeId>()
                        // A server id matched by several local records is the same object each
                        // time, so the HashSet holds it once.
                        run {
                            val localDrills = PracticeRecordManager.practices
                                .map { PracticeId(it.drill_pk, it.date) }
                            serverIds.forEach { practiceId ->
                                if (localDrills.none { it.drill_pk == practiceId.drill_pk }) {
                                    downloadIds.add(practiceId)
                                }
                            }
                            // A server id is downloaded when a local record with the same drill_pk
                            // has a strictly earlier date. For example, local 5 dated earlier than
                            // server 5 puts server 5 in downloadIds.
                            serverIds.forEach { serverId ->
                                localDrills.forEach {
                                    if (it.drill_pk == serverId.drill_pk && it.date < serverId.date) {
                                        downloadIds.add(serverId)
                                    }
                                }
                            }
                        }

                        /**
                         * Upload local practices that are at least as recent as the server's
                         * or don't exist in the server.
                         */
                        val localUploadPractices = TreeSet<PracticeId>()
                        // A TreeSet with no comparator orders and de-duplicates by PracticeId's
                        // natural ordering, so PracticeId must be Comparable. Otherwise add throws
                        // ClassCastException.
                        run {
                            // Local practices that are at least as recent as the server's.
                            serverIds.forEach { serverId ->
                                PracticeRecordManager.practices.forEach {
                                    // Equal dates count as local-wins. A matching pair with the
                                    // same date is uploaded here and never downloaded, because the
                                    // download test above needs the local date to be strictly
                                    // earlier.
                                    if (it.drill_pk == serverId.drill_pk &&
                                            it.date >= serverId.date) {
                                        localUploadPractices.add(it)
                                    }
                                }
                            }

                            // Local practices that don't exist in the server
                            localUploadPractices.addAll(PracticeRecordManager.practices.filter { practiceId ->
                                !serverIds.map {it.drill_pk}.contains(practiceId.drill_pk)
                            })
                        }

                        // The records in practiceList are added to the upload set by reference
                        // before the list is cleared, so they go out with this request only.
                        val localUndeletedPractices = PracticeRecordManager.practiceList
                        localUploadPractices.addAll(localUndeletedPractices)
                        localUndeletedPractices.clear()

                        val uploadIds = localUploadPractices.toMutableList()
                        // Upload unsaved drill
                        val syncListener = PracticeSyncCallback(this@BookmarkFragment)
                        // Both lists are sent as JSON strings in one map. Download ids have their
                        // dates written with the given pattern, while upload ids use Gson's
                        // default date format.
                        ApiClient.practiceApi.retrofit
                            .create(PracticeApi.PracticeService::class.java)
                            .addFavourite(hashMapOf(
                                Pair("download_ids",
                                    GsonBuilder()
                                        .setDateFormat("MMM d, yyyy hh:mm:ss aaa")
                                        .create()
                                        .toJson(downloadIds)),
                                Pair("uploaded_ids", Gson().toJson(uploadIds))
                            ))
                            .enqueue(PracticeUploadCallback(ApiClient.practiceApi, syncListener))
                    }
                } else {
                    refreshLayout.isRefreshing = false
                }
            }
        }

        // The sync starts with this fetch; the listener above runs when DrillListCallback delivers
        // the response.
        ApiClient.practiceApi.retrofit
            .create(PracticeApi.PracticeService::class.java)
            .getFavourites()
            .enqueue(DrillListCallback(ApiClient.practiceApi, listener))
    }

    /**
     * The title is set and a sync is started every time the fragment returns to the foreground.
     */
    override fun onResume() {
        super.onResume()
        activity?.run {
            title = this@BookmarkFragment.getString(R.string.bookmarked_drills)
        }
        syncWithServer()
        updateEmptyState()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.setHeaderText(this.getString(R.string.no_favourite_drills))
        // View type 0 gets a pool size of zero, so holders of that type are never kept for reuse,
        // and each one is inflated fresh.
        recycler.recycledViewPool.setMaxRecycledViews(DEFAULT_FLAG, 0)

        activity?.let { activity ->
            val items = mutableListOf<Drill>()
            // Records whose drill_pk has no entry in FootballManager.drills are skipped. The rest
            // are sorted by Drill's natural ordering.
            PracticeRecordManager.practices.forEach {
                val drill = FootballManager.drills[it.drill_pk]
                if (drill != null) {
                    items.add(drill)
                }
            }
            items.sort()
            val newAdapter = BookmarkAdapter(context, items)
            // The listener must be set before setupRecycler: both adapters' bind methods use
            // onItemClickListener!! and would throw if it were still null.
            newAdapter.onItemClickListener = DrillClickListener(newAdapter, this@BookmarkFragment)
            setupRecycler(activity, newAdapter, false)
        }

        // fab click to search/filter drills
        fab.setImageResource(R.drawable.ic_search)
        fab.setOnClickListener(OpenProgrammeFilterListener(this))
    }

    class DrillClickListener(val adapter: BookmarkAdapter,
                             val fragment: BookmarkFragment) : ItemAdapter.OnItemClickListener {
        override fun onItemClick(view: View, position: Int) {
            // An out-of-range position, for example from a stale click after the list was
            // replaced, is ignored.
            if (position >= adapter.items.size || position < 0) return

            // The drill is read from the adapter only inside the completion. So the item at this
            // position when the ad finishes is the one made the current practice and opened.
            PurchaseManager.showRewardedAd(
                fragment.requireActivity() as MainActivity,
                "ca-app-pub-0000000000000000/0000000000",
                skipEligibilityCheck = true,
                completion = { success: Boolean ->
                    fragment.runWhenResumed(success) {
                        val activity = fragment.requireActivity()
                        val drillDetailFragment = DrillDetailFragment()
                        PracticeRecordManager.setPracticeFromDrill(adapter.getItem(position))
                        FragmentNavigator.showFragment(activity, drillDetailFragment)
                    }
                }
            )
        }
    }

    companion object {
        /**
         * Passed as the view type whose recycled-view pool is set to zero.
         */
        private const val DEFAULT_FLAG = 0
    }
}
