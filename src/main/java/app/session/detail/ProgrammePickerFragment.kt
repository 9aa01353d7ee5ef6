/*
 * Lets the user choose a development programme to start a new session. Tapping a row builds a
 * fresh Session with that programme, makes it SessionManager's current session and navigates to
 * SessionFormFragment. The info item in the options menu opens ProgrammeDescriptionsFragment.
 */
package app.session.detail

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import app.football.data.FootballManager
import app.football.data.SessionManager
import app.form.BaseListFragment
import app.form.ItemAdapter
import app.media.FragmentNavigator
import com.qualelia.footballsession.R
import com.qualelia.footballsession.model.Programme
import com.qualelia.footballsession.model.Session
import com.qualelia.footballsession.view.MainActivity

open class ProgrammePickerFragment : BaseListFragment<Programme>() {

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // This menu is inflated only because onViewCreated calls setHasOptionsMenu(true).
        inflater.inflate(R.menu.info_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        return when (item.itemId) {
            R.id.info -> {
                (activity as MainActivity).let {
                    FragmentNavigator.showFragment(it, ProgrammeDescriptionsFragment())
                }
                true
            }
            else -> false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        activity?.let {
            (it as MainActivity).setTitle(getString(R.string.pick_a_programme))
            fab.visibility = View.GONE
            val programmeAdapter = ProgrammeAdapter(
                context,
                FootballManager.getDevelopmentProgrammes().toMutableList()
            )
            programmeAdapter.onItemClickListener = object : ItemAdapter.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {

                    val fragment = SessionFormFragment()
                    // Each tap makes a new Session, and storing it replaces whatever session
                    // SessionManager held before.
                    val session = Session()
                    // position indexes the adapter's items, the list passed in as
                    // getDevelopmentProgrammes.
                    session.programme = programmeAdapter.items[position]
                    SessionManager.currentSession = session
                    // Here it is the activity captured from the enclosing let, held by the
                    // listener for as long as the adapter keeps it.
                    FragmentNavigator.showFragment(it, fragment)
                }
            }
            setupRecycler(it, programmeAdapter, false, true)
        }
    }

}
