package ads.consent

import app.media.FragmentNavigator
import app.purchase.ui.PurchaseListFragment
import c.n.b.o

/**
 * AdManager's default action; opens a new PurchaseListFragment on every call.
 */
object ShowSubscriptionLambda : Function1<o, Unit> {
    override fun invoke(activity: o) {
        FragmentNavigator.showFragment(activity, PurchaseListFragment())
    }

}
