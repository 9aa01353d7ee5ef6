/*
 * Receives the rewarded-ad completion flag and passes it, with a DrillSelectLambda that opens the
 * chosen drill, to the fragment's runWhenResumed.
 */
package app.drill.list

class DrillAdCallback constructor(
    private val fragment: DrillSelectFragment,
    private val detailFragment: DrillDetailFragment,
    private val adapter: DrillAdapter,
    private val position: Int
) : (Boolean) -> Unit {
    override fun invoke(ok: Boolean) {
        fragment.runWhenResumed(ok, DrillSelectLambda(fragment, detailFragment,adapter, position))
    }
}
