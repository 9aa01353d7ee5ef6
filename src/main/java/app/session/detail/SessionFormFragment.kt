/*
 * Shows a form for starting a new session, made of a title, an age group and an age level, and
 * keeps SessionManager's current session in step with each answer. onViewCreated builds the form
 * rows from the current session's programme and binds them to a FormAdapter, and the adapter
 * reports back through the FormListener callbacks. Choosing an age group refills and clears the
 * age-level row, and the forward button stays active only while all required rows are filled.
 * Pressing it records an analytics event, then saves the session and opens its detail unless a
 * live session already has the same title.
 */
package app.session.detail

import android.app.Activity
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import app.football.data.FootballManager
import app.football.data.SessionManager
import app.form.BaseListFragment
import app.form.FormAdapter
import app.form.FormItem
import app.form.FormListener
import app.form.IndexTag
import app.media.FragmentNavigator
import com.google.firebase.analytics.FirebaseAnalytics
import com.qualelia.footballsession.R
import com.qualelia.footballsession.model.AgeGroup
import com.qualelia.footballsession.model.AgeLevel
import com.qualelia.footballsession.model.Programme
import com.qualelia.footballsession.model.Session
import com.qualelia.footballsession.view.MainActivity
import java.util.Calendar

open class SessionFormFragment : BaseListFragment<FormItem>(), FormListener {

    lateinit var session: Session
    /**
     * Built in onViewCreated and handed to the FormAdapter, so the adapter works on this same
     * list.
     */
    private var formItems: MutableList<FormItem>? = null

    override fun onHiddenChanged(hidden: Boolean) {
        // Dialogs are shown by hiding this fragment, so the toolbar title is set again when it
        // becomes visible.
        if (!hidden) {
            (activity as MainActivity).toolbar.setTitle(getString(R.string.start_new_session))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as MainActivity).setTitle(getString(R.string.start_new_session))
        // The form reads the programme from this session, so the session should have a programme
        // before this fragment is shown.
        session = SessionManager.currentSession
        fab.setImageResource(R.drawable.ic_arrow_forward)

        // Row 0 must stay the title row, because onOptionChanged reads the title from position 0.
        // The age-level row starts with no options. With no programme, the age-group row gets an
        // empty list.
        formItems = arrayOf(
                FormItem(
                        label = getString(R.string.session_title),
                        hint = getString(R.string.session_title_hint)
                ),
                FormItem(
                        1, getString(R.string.select_an_age_group),
                        getString(R.string.age_group),
                        helpText = if (session.programme?.code == Programme.ADVANCED_PROFESSIONAL_PATHWAY) getString(R.string.age_group_advanced_help_text) else "",
                        options = session.programme?.let { FootballManager.getAgeGroups(it) } ?: ArrayList<AgeGroup>()
                ),
                FormItem(
                        1, getString(R.string.select_an_age_level),
                        getString(R.string.session_ability_level),
                        parentTitle = getString(R.string.age_group)
                )
        ).toMutableList()


        activity?.let {
            setupRecycler(it, FormAdapter(it, formItems!!, this, true), false, false)
            // No views of type 0 are kept for reuse, so rows scrolled back into view are inflated
            // fresh rather than rebound.
            recycler.recycledViewPool.setMaxRecycledViews(0, 0)
            fab.setOnClickListener(SaveSessionClickListener(activity as MainActivity, session))
        }
        // Sets the forward button's starting state from the rows as first built.
        setFabActive((adapter as FormAdapter).allRequiredFilled())
    }

    // Writes the chosen age level into its field and returns the text to show
    override fun labelFor(optionItem: IndexTag): String? {
        if (optionItem.value is AgeLevel) {
            val ageLevel = optionItem.value as AgeLevel
            adapter?.getItem(optionItem.position)?.field = ageLevel.title
            return ageLevel.title ?: ""
        }
        // Option values that are not an AgeLevel give null.
        return null
    }

    override fun onValidityChanged(isValid: Boolean) {
        setFabActive(isValid)
    }

    override fun onOptionChanged(item: IndexTag) {
        // A String value means the title row changed: its text is trimmed, so "  Passing  "
        // becomes "Passing", and a missing field gives "-".
        if (item.value is String) {
            val sessionTitle = adapter?.getItem(0)?.field?.trim()?.toString() ?: "-"
            session.title = sessionTitle
        }
        if (item.value is AgeGroup) {
            val ageGroup = item.value as AgeGroup
            // set age group field
            adapter?.getItem(item.position)?.field = ageGroup.title
            // reset age level options and field for the new age group
            val ageLevelItem = (adapter as FormAdapter).findItem(
                    getString(R.string.session_ability_level))
            // The age-group options came from session.programme, so it is expected to be non-null
            // here; null would throw.
            ageLevelItem?.options = FootballManager.getAgeLevels(ageGroup, session.programme!!)
            ageLevelItem?.field = ""
            // Clearing the level keeps a level from the previous age group from staying on the
            // session.
            session.ageLevel = null
        }
        if (item.value is AgeLevel) {
            val ageLevel = item.value as AgeLevel
            adapter?.getItem(item.position)?.field = ageLevel.title
            session.ageLevel = ageLevel
        }
        // Recomputed after every change so the button follows the required rows.
        fab.isEnabled = (adapter as FormAdapter).allRequiredFilled()
    }

    override fun showDialog(fragment: Fragment) {
        // The dialog hides this fragment instead of removing it, so onHiddenChanged runs when the
        // dialog goes away.
        FragmentNavigator.replaceHidingFragment((activity as MainActivity), fragment, this)
    }

    /**
     * Analytics use the session passed in, while the save below reads
     * SessionManager.currentSession.
     */
    private class SaveSessionClickListener(private val activity: Activity, private val session: Session)
        : View.OnClickListener {
        override fun onClick(view: View) {

            //analytic session_report
            val bundle = session.onCreateAnalyticsBundle()
            // Firebase Test Lab devices report "true" for this system setting, so test runs log no
            // session_report event.
            val testLab = Settings.System.getString(activity.contentResolver, "firebase.test.lab")
            Log.d("isFirebaseTestDevice", ("true" == testLab).toString())
            if ("true" != testLab) {
                Log.d("ANALYTIC-byClick", "session_report")
                FirebaseAnalytics.getInstance(activity).logEvent("session_report", bundle)
            }

            val newSession = SessionManager.currentSession
            // Only sessions not marked deleted count as duplicates, so a deleted "Passing" does
            // not block a new "Passing".
            val filterListByTitle = SessionManager.sessions.filter {
                newSession.title == it.title &&
                        !it.delete
            }
            val noDuplicateSession = filterListByTitle.isEmpty()
            if (noDuplicateSession) {
                SessionManager.sessions.add(newSession)
                // The creation date is stamped only when the session is actually added.
                val currentDate = Calendar.getInstance().time
                newSession.createdDate = currentDate
                SessionManager.currentSession = newSession
                // Persists the list after the add, so the detail screen opens on a session that
                // has already been saved.
                SessionManager.save()
                FragmentNavigator.showFragment((activity as MainActivity), SessionDetailFragment())
            } else Toast.makeText(activity,
                    activity.getString(R.string.session_has_been_created),
                    Toast.LENGTH_SHORT).show()
        }
    }
}
