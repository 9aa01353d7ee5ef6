/*
 * On click, shows the fragment given at construction in the owner's activity through
 * FragmentNavigator.
 */
package app.media

import android.view.View
import androidx.fragment.app.Fragment

class OpenSearchClickListener(
    private val owner: SearchController,
    private val searchFragment: Fragment
) : View.OnClickListener {
    override fun onClick(v: View) {
        FragmentNavigator.showFragment(owner.activity, searchFragment)
    }
}
