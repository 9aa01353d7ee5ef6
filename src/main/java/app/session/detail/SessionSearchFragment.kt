/*
 * Lists a given set of sessions and filters them as the user types in the activity's search field.
 * The search bar is expanded when the view is created and reset when the view is destroyed.
 * Tapping a result makes it SessionManager's current session and opens its detail with the edit
 * button shown.
 */
package app.session.detail

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.SearchView
import app.form.BaseListFragment
import app.form.ItemAdapter
import app.football.data.SessionManager
import app.media.FragmentNavigator
import com.qualelia.footballsession.R
import com.qualelia.footballsession.model.Session
import com.qualelia.footballsession.view.MainActivity

class SessionSearchFragment : BaseListFragment<Session>(), SearchView.OnQueryTextListener {

    /**
     * Must be set before the view is created; if it is null, no list is built and the "no session
     * found" header stays visible.
     */
    var sessions: List<Session>? = null

    override fun onDestroyView() {
        super.onDestroyView()
        (activity as MainActivity).searchHelper.resetSearch()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as MainActivity).searchHelper.expandSearch(this)
        fab.visibility = View.GONE
        blankHeaderText.text = getString(R.string.no_session_found)
        sessions?.let {
            blankHeaderText.visibility = View.GONE
            val adapter = SessionAdapter(activity, it)
            adapter.onItemClickListener = ItemClickListener(adapter, this)
            setupRecycler(activity, adapter)
        }
    }

    /**
     * Returning false leaves submission to SearchView's default handling, since filtering already
     * happens on each change.
     */
    override fun onQueryTextSubmit(query: String?) = false

    override fun onQueryTextChange(newText: String?): Boolean {
        // Filters on every keystroke; returning true marks the change as handled.
        adapter?.ItemFilter()?.filter(newText)
        return true
    }

    class ItemClickListener(private val adapter: SessionAdapter, private val fragment: SessionSearchFragment)
        : ItemAdapter.OnItemClickListener {
        override fun onItemClick(view: View, position: Int) {
            // The position indexes the adapter's items list.
            val session = adapter.items[position]
            SessionManager.currentSession = session
            val detailFragment = SessionDetailFragment().also { it.showEditButton = true }
            FragmentNavigator.showFragment(fragment.activity!!, detailFragment)
        }
    }
}
