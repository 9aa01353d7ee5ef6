/*
 * When a primary theme is picked in the options dialog, stores it on the fragment's session and
 * filters drills by the session's programme, age level and that theme. From those drills it fills
 * the static PhaseSelectFragment.phases, then replaces the dialog with a new PhaseSelectFragment.
 * Any selection whose value is not a PrimaryTheme is ignored.
 */
package app.session.detail

import app.form.IndexTag
import app.form.OptionsDialogFragment
import app.form.SelectionCallback
import app.football.data.FootballManager
import app.media.FragmentNavigator
import com.qualelia.footballsession.model.PrimaryTheme
import com.qualelia.footballsession.view.MainActivity

class ThemeSelectListener
    (private val fragment: SessionDetailFragment, private val optionsDialog : OptionsDialogFragment) : SelectionCallback {

    override fun select(optionItem: IndexTag) {
        val theme = optionItem.value
        if (theme is PrimaryTheme) {
            fragment.session.primaryTheme = theme
            val programme = fragment.session.programme
            val ageLevel = fragment.session.ageLevel
            val drills = FootballManager.filterDrills(
                programme,
                ageLevel, fragment.session.primaryTheme, null
            )

            val phaseSelectFragment : PhaseSelectFragment = PhaseSelectFragment()
            // The phases are static and are set before navigating, so the new fragment reads this
            // selection's phases; each later pick overwrites them.
            PhaseSelectFragment.phases =
                FootballManager.getPhasesForDrills(drills.toMutableList(), theme, false)

            FragmentNavigator.replaceHidingFragment(
                fragment.activity as MainActivity,
                phaseSelectFragment,
                optionsDialog
            )

        }
    }

    // No label is supplied for any option.
    override fun getLabel(optionItem: IndexTag): String? {
        return null
    }

}
