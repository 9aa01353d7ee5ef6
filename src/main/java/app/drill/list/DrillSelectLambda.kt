/*
 * Opens a drill: stores the adapter's item at position as the practice through
 * PracticeRecordManager, then replaceHidingFragment swaps detailFragment in for the list fragment.
 */
package app.drill.list

import app.football.data.PracticeRecordManager
import app.media.FragmentNavigator

class DrillSelectLambda constructor(
    private val fragment: DrillSelectFragment,
    private val detailFragment: DrillDetailFragment,
    private val adapter: DrillAdapter,
    private val position: Int
) : () -> Unit {

    override fun invoke() {
        val activity = fragment.requireActivity()
        PracticeRecordManager
            .setPracticeFromDrill(adapter.getItem(position))
        FragmentNavigator.replaceHidingFragment(
            activity,
            detailFragment,
            fragment
        )
    }
}
