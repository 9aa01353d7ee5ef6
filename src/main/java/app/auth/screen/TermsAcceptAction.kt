/*
 * Runs as a no-argument function when the terms screen is confirmed: it copies both checkbox
 * states into the shared profile, which AuthStatusFragment later sends, and then opens that
 * fragment.
 */
package app.auth.screen

import android.widget.CheckBox
import app.media.FragmentNavigator
import app.football.data.UserManager

class TermsAcceptAction(
    private val termsCheckBox: CheckBox,
    private val marketingCheckBox: CheckBox,
    private val parentFragment: TermsFragment
) : Function0<Unit> {
    override fun invoke() {
        UserManager.profile.termsPolicyAgree = termsCheckBox.isChecked
        UserManager.profile.marketingOptIn = marketingCheckBox.isChecked

        FragmentNavigator.showFragment(parentFragment.selectedActivity, AuthStatusFragment())
    }
}
