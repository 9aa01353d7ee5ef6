/*
 * Switches the toolbar between its custom title and a search field. expandSearch opens the field
 * with a query listener and hides the title; resetSearch clears and collapses it and shows the
 * title again.
 */
package app.media

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import com.qualelia.footballsession.R
import com.qualelia.footballsession.view.MainActivity

class SearchController(val activity: MainActivity, var searchView : SearchView) {
    val titleView: TextView

    fun showSearchClick(searchFragment: Fragment) {
        searchView.visibility = View.VISIBLE
        searchView.setOnSearchClickListener(OpenSearchClickListener(this, searchFragment))
    }

    fun resetSearch() {
        searchView.setOnCloseListener(null)
        searchView.setQuery("", false)
        searchView.isIconified = true
        titleView.visibility = View.VISIBLE
    }

    fun expandSearch(listener: SearchView.OnQueryTextListener) {
        // Later calls to showSearchClick and resetSearch act on this view, not the one passed to
        // the constructor.
        searchView = activity.searchView
        searchView.visibility = View.VISIBLE
        searchView.maxWidth = Int.MAX_VALUE
        searchView.isIconified = false
        searchView.setOnQueryTextListener(listener)
        searchView.setOnCloseListener(SearchCloseListener(this))
        titleView.visibility = View.GONE
    }

    fun setSearchVisible(visible: Boolean) {
        activity.searchView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    init {
        // Runs once at construction, so the toolbar must already hold a custom_title TextView;
        // otherwise the cast throws.
        titleView = activity.toolbar.findViewById<View>(R.id.custom_title) as TextView
    }
}
