package app.drill.list

import android.view.View
import ads.consent.PurchaseManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import app.form.BaseListFragment
import app.form.IndexTag
import app.media.SearchController

/**
 * BaseListFragment's, IndexTag's, SearchController's and PurchaseManager's members under the names the drill
 * screens use.
 */
fun <T> BaseListFragment<T>.setEmptyMessage(text: String) = setHeaderText(text)

fun <T> BaseListFragment<T>.showEmptyMessage(text: String) = setHeaderText(text)

var IndexTag.index: Int?
    get() = position
    set(value) { position = value ?: -1 }

var SearchController.isEnabled: Boolean
    get() = activity.searchView.visibility == View.VISIBLE
    set(value) = setSearchVisible(value)

fun SearchController.setSearchListener(searchFragment: Fragment) = showSearchClick(searchFragment)

fun SearchController.showSearchDrillsClick(listener: SearchView.OnQueryTextListener) = expandSearch(listener)

fun PurchaseManager.showRewardedAd(activity: AppCompatActivity, rewardedId: String, addFragment: Boolean = false, showPrompt: Boolean = false, additionalAction: (Boolean) -> Unit) =
    showRewardedAd(activity, rewardedId, completion = additionalAction)
