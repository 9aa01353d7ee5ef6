/*
 * Shows programme information using the base list layout, and sets the activity title and hides
 * the floating action button once an activity is attached.
 */
package app.session.detail

import android.os.Bundle
import android.view.View
import app.form.BaseListFragment
import com.qualelia.footballsession.R
import com.qualelia.footballsession.model.Phase
import com.qualelia.footballsession.view.MainActivity

// Fragment for displaying the information about a Programme
class ProgrammeInfoFragment : BaseListFragment<Phase>() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity?.let {
            (it as MainActivity).setTitle(getString(R.string.programme_info))
            fab.visibility = View.GONE
        }
    }
}
