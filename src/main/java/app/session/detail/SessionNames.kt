package app.session.detail

import ads.consent.PurchaseManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import app.form.BaseListFragment
import app.form.ItemAdapter
import app.media.SearchController

/**
 * BaseListFragment's, ItemAdapter's, SearchController's and PurchaseManager's members under the names the
 * session screens use.
 */
fun <T> BaseListFragment<T>.setEmptyText(text: String) = setHeaderText(text)

fun <T> ItemAdapter<T>.setItems(list: List<T>) = updateItems(list.toMutableList())

fun SearchController.setSearchEnabled(enabled: Boolean) = setSearchVisible(enabled)

fun SearchController.setSearchListener(searchFragment: Fragment) = showSearchClick(searchFragment)

fun SearchController.bind(listener: SearchView.OnQueryTextListener) = expandSearch(listener)

fun SearchController.unbind() = resetSearch()

fun PurchaseManager.showRewardedAd(activity: AppCompatActivity, rewardedId: String, isRewarded: Boolean, onAdDismissed: (Boolean) -> Unit) =
    showRewardedAd(activity, rewardedId, completion = onAdDismissed)
