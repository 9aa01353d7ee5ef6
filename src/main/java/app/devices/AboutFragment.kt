/*
 * Shows the About screen: it inflates the layout, sets the host activity's title and fills four
 * text views with version, build, corporate name and license text. The version and build values
 * are literals passed into string resources, so they change only when this code is edited.
 */
package app.devices

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.qualelia.footballsession.R
import com.qualelia.footballsession.view.MainActivity

class AboutFragment : Fragment() {

    /**
     * Passing false keeps the inflated view unattached; the fragment manager adds it to container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.f_drawer_about, container, false)
    }

    /**
     * The host must be MainActivity, or the cast throws ClassCastException.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (activity as MainActivity).setTitle(getString(R.string.about))
        val version = view.findViewById(R.id.tv_version) as TextView
        val build = view.findViewById(R.id.tv_build) as TextView
        val developer = view.findViewById(R.id.tv_developer) as TextView
        val company = view.findViewById(R.id.tv_company) as TextView
        // Each format resource takes one argument: a text label for the version and an integer for
        // the build.
        version.text = String.format(getString(R.string.version), "1.09(#62)")
        build.text = String.format(getString(R.string.build), 62)
        developer.text = getString(R.string.corporate_name)
        company.text = getString(R.string.license)
    }
}
