/*
 * A click opens an options dialog listing the primary themes for the session's age level and
 * programme, with no help text. It shows the dialog by hiding the detail fragment, and
 * ThemeSelectListener receives the choice together with both the fragment and the dialog.
 */
package app.session.detail

import android.view.View
import app.football.data.FootballManager
import app.form.OptionsDialogFragment
import app.media.FragmentNavigator
import com.qualelia.footballsession.R
import com.qualelia.footballsession.view.MainActivity

internal class ThemeClickListener(private val fragment: SessionDetailFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        val dialog = OptionsDialogFragment()
        dialog.title = fragment.getString(R.string.select_a_theme)
        dialog.helpText = ""
        val session = fragment.session
        dialog.options = FootballManager.getPrimaryThemes(session.ageLevel, session.programme, false)
        dialog.listener = ThemeSelectListener(fragment, dialog)
        FragmentNavigator.replaceHidingFragment(fragment.activity as MainActivity, dialog, fragment)
    }
}
