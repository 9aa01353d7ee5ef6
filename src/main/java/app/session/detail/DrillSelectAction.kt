/*
 * Runs with no arguments as a click action: inside also, it sets the practice from the drill at
 * the stored adapter position, then shows a drill-add fragment that hides the current one.
 */
package app.session.detail

import app.drill.list.DrillAddFragment
import app.football.data.PracticeRecordManager
import app.media.FragmentNavigator

class DrillSelectAction(val fragment: PhaseDrillsFragment, private val adapter: DrillAdapter, private val position: Int) : () -> Unit {
    override fun invoke() {
        val activity = fragment.requireActivity()
        FragmentNavigator.replaceHidingFragment(activity, DrillAddFragment().also {
            PracticeRecordManager.setPracticeFromDrill(adapter.getItem(position))
        }, fragment)
    }

}
