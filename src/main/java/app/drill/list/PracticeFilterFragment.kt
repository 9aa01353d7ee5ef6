/*
 * Lets the user narrow the shared PracticeRecordManager.filter through a chain of dependent
 * choices: age group, then ability level, then theme, then phase. onViewCreated builds the four
 * form rows from whatever the filter already holds and hands them to a FormAdapter, which reports
 * back through the FormListener callbacks. Each pick in onOptionChanged writes the chosen value
 * into both the row's displayed field and the filter, clears everything below it in the chain, and
 * asks FootballManager again for the option lists that depend on the new filter. The floating
 * button is enabled only while every required row is filled.
 */
package app.drill.list

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.qualelia.footballsession.R
import com.qualelia.footballsession.model.AgeGroup
import com.qualelia.footballsession.model.AgeLevel
import com.qualelia.footballsession.model.Phase
import com.qualelia.footballsession.model.PrimaryTheme
import com.qualelia.footballsession.view.MainActivity
import app.football.data.FootballManager
import app.football.data.PracticeRecordManager
import app.form.BaseListFragment
import app.form.FormAdapter
import app.form.FormItem
import app.form.FormListener
import app.form.IndexTag
import app.media.FragmentNavigator

class PracticeFilterFragment : BaseListFragment<FormItem>(), FormListener {

    companion object {
        const val DEFAULT_FLAG = 0
    }

    private var forms: MutableList<FormItem>? = null

    /**
     * Opens the picker in place of this fragment while keeping this one hidden rather than
     * destroyed, so the form rows and the filter survive and onHiddenChanged fires when the user
     * comes back.
     */
    override fun showDialog(fragment: Fragment) {
        FragmentNavigator.replaceHidingFragment(activity as MainActivity, fragment, this)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            (activity as MainActivity).toolbar.setTitle(getString(R.string.practice_filter_title))
        }
    }

    /**
     * Only AgeLevel values get a label here, and as a side effect the row at option.position takes
     * that title, so the row shows it before any onOptionChanged call. A null title becomes an
     * empty string; any other value type returns null.
     */
    override fun labelFor(option : IndexTag): String? {
        if (option.value is AgeLevel) {
            val ageLevel = option.value as AgeLevel
            adapter?.getItem(option.position)?.field = ageLevel.title
            return ageLevel.title ?: ""
        }
        return null
    }

    override fun onValidityChanged(isValid: Boolean) {
        setFabActive(isValid)
    }

    /**
     * For example, picking an AgeLevel stores it in the row and in the filter. The ageLevel block
     * below then sets the theme and phase rows to "All" with null filter values, and the lists
     * fetched again at the end give themes for the new level and phases for the cleared filter.
     */
    override fun onOptionChanged(option : IndexTag) {
        if (option.value is AgeGroup) {
            val ag = option.value as AgeGroup
            PracticeRecordManager.filter.ageGroup = ag
            adapter?.getItem(option.position)?.field = ag.title
        }
        if (option.value is AgeLevel) {
            val al = option.value as AgeLevel
            adapter?.getItem(option.position)?.field = al.title
            PracticeRecordManager.filter.ageLevel = al
        }
        // The "Select all" entry is shown as "All" and clears the filter value
        if (option.value is PrimaryTheme) {
            val pt = option.value as PrimaryTheme
            adapter?.getItem(option.position)?.field = if (pt.title != "Select all") pt.title else "All"
            PracticeRecordManager.filter.theme = if (pt.title == "Select all") null else pt
        }
        if (option.value is Phase) {
            val phase = option.value as Phase
            adapter?.getItem(option.position)?.field = if (phase.title != "Select all") phase.title else "All"
            PracticeRecordManager.filter.phase = if (phase.title == "Select all") null else phase
        }
        val ageGroup : Boolean = option.value is AgeGroup
        val ageLevel : Boolean = option.value is AgeLevel
        val theme : Boolean = option.value is PrimaryTheme
        val fAgeLevel : FormItem? = (adapter as FormAdapter).findItem(getString(R.string.session_ability_level))
        val fTheme : FormItem? = (adapter as FormAdapter).findItem(getString(R.string.practice_filter_theme))
        val fPhase : FormItem? = (adapter as FormAdapter).findItem(getString(R.string.method_of_practice))
        // Changing a parent option resets the options that depend on it
        if (ageGroup) {
            fAgeLevel?.field = ""
            fTheme?.field = ""
            fPhase?.field = ""
            PracticeRecordManager.filter.ageLevel = null
            PracticeRecordManager.filter.theme = null
            PracticeRecordManager.filter.phase = null
        }
        if (ageLevel) {
            fTheme?.field = "All"
            fPhase?.field = "All"
            PracticeRecordManager.filter.theme = null
            PracticeRecordManager.filter.phase = null
        }
        if (theme) {
            fPhase?.field = "All"
            PracticeRecordManager.filter.phase = null
        }
        val ageLevelItem : FormItem? = (adapter as FormAdapter).findItem(getString(R.string.session_ability_level))
        val themeItem : FormItem? = (adapter as FormAdapter).findItem(getString(R.string.practice_filter_theme))
        val phaseItem : FormItem? = (adapter as FormAdapter).findItem(getString(R.string.method_of_practice))
        // These lists are rebuilt from the filter as just updated; getAgeLevels needs both
        // ageGroup and programme in the filter to be non-null, or the !! throws.
        if (ageLevelItem != null)
            ageLevelItem.options = FootballManager.getAgeLevels(PracticeRecordManager.filter.ageGroup!!, PracticeRecordManager.filter.programme!!)
        if (themeItem != null)
            themeItem.options = FootballManager.getPrimaryThemes(PracticeRecordManager.filter.ageLevel, PracticeRecordManager.filter.programme, true)
        // Phase options stay as they are when the pick was itself a phase, since nothing they
        // depend on changed.
        if (option.value !is Phase && phaseItem != null)
            phaseItem.options = FootballManager.getPhases(PracticeRecordManager.filter, true)
        adapter?.notifyDataSetChanged()
        // This is worked out again after every change because the resets above can empty a row
        // that is required.
        fab.isEnabled = (adapter as FormAdapter).allRequiredFilled()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as MainActivity).setTitle(getString(R.string.practice_filter_title))
        fab.setImageResource(R.drawable.ic_arrow_forward)

        // Rows are seeded from the current filter so that reopening the screen shows earlier
        // picks. The age group text comes from the chosen level's own group, so it stays empty
        // when only a group was set. The level row has no options until a group exists, and theme
        // and phase show empty with no level, or "All" when a level is set but they are not.
        forms = arrayOf(
            FormItem(1, getString(R.string.select_an_age_group), getString(R.string.age_group),
                field = PracticeRecordManager.filter.ageLevel?.ageGroup_?.title ?: "", options = FootballManager.getAgeGroups(PracticeRecordManager.filter.programme!!)),
            FormItem(1, getString(R.string.select_an_age_level), getString(R.string.session_ability_level),
                field = PracticeRecordManager.filter.ageLevel?.title ?: "",
                options = (PracticeRecordManager.filter.ageGroup?.let {FootballManager.getAgeLevels(it, PracticeRecordManager.filter.programme!!)}),
                    parentTitle = getString(R.string.age_group)),
            FormItem(1, getString(R.string.select_a_theme), getString(R.string.practice_filter_theme), false,
                PracticeRecordManager.filter.theme?.title ?: if (PracticeRecordManager.filter.ageLevel == null) "" else "All",
                options = FootballManager.getPrimaryThemes(PracticeRecordManager.filter.ageLevel, PracticeRecordManager.filter.programme, true),
                parentTitle = getString(R.string.session_ability_level)),
            FormItem(1, getString(R.string.select_phase), getString(R.string.method_of_practice), false,
                PracticeRecordManager.filter.phase?.title ?: if (PracticeRecordManager.filter.ageLevel == null) "" else "All",
                options = FootballManager.getPhases(PracticeRecordManager.filter, true),
                parentTitle = getString(R.string.session_ability_level))
        ).toMutableList()

        activity?.apply {
            // The adapter gets this fragment as its FormListener, so option picks come back to
            // onOptionChanged and labelFor.
            setupRecycler(this@apply, FormAdapter(this@apply, forms!!, this@PracticeFilterFragment, true),
                false, false)
            // Views of type 0 are never kept in the recycled pool, so each form row gets a fresh
            // view instead of one reused from another row.
            recycler.recycledViewPool.setMaxRecycledViews(0, 0)
            // Set up the FAB
            fab.setOnClickListener(FilterClickListener(this@PracticeFilterFragment))
        }
        // Sets the button's starting state from the rows just seeded from the filter.
        setFabActive((adapter as FormAdapter).allRequiredFilled())
    }
}
