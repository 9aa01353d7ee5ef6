package app.media

import androidx.appcompat.widget.SearchView

class SearchCloseListener(private val owner: SearchController) : SearchView.OnCloseListener {
    /**
     * Closing the search view resets the search and shows the title again.
     */
    override fun onClose(): Boolean {
        owner.resetSearch()
        return false
    }
}
