/*
 * Default action for AdManager.defaultAction: navigates the given activity to a new
 * PurchaseListFragment through FragmentNavigator.
 */
package ads.consent

import app.media.FragmentNavigator
import app.purchase.ui.PurchaseListFragment
import androidx.fragment.app.FragmentActivity

object ShowSubscriptionLambda : Function1<FragmentActivity, Unit> {
    override fun invoke(activity: FragmentActivity) {
        FragmentNavigator.showFragment(activity, PurchaseListFragment())
    }

}
