/*
 * Click handler of the terms screen, working as a two-step state machine on fragment.currentUrl.
 * On the terms-of-use page it loads the privacy policy page and retitles the activity. On the
 * policy page it opens an agreement dialog with terms and offers checkboxes, whose positive button
 * runs ConsentConfirmListener. Any other currentUrl makes the tap do nothing.
 */
package app.auth.screen

import android.view.View
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import com.qualelia.footballsession.R

class PolicyLinkClickListener(private val fragment: TermsFragment) : View.OnClickListener {

    // ===========================================================================
    // PRIVACY POLICY WEBVIEW SETUP
    // ===========================================================================

    override fun onClick(view: View) {
        // The first tap swaps the terms page for the Privacy Policy; the next one asks for agreement.

        if (fragment.currentUrl == "file:///android_asset/bootstrap-4.3.1-dist/TOUA.html") {
            fragment.webView.loadUrl("file:///android_asset/bootstrap-4.3.1-dist/OPP.html")
            fragment.selectedActivity.setTitle(fragment.getString(R.string.privacy_policy))
            // currentUrl changes only here, so the next tap takes the dialog branch.
            fragment.currentUrl = "file:///android_asset/bootstrap-4.3.1-dist/OPP.html"
        } else if (fragment.currentUrl == "file:///android_asset/bootstrap-4.3.1-dist/OPP.html") {
            // Agreement dialog with the terms and offers checkboxes
            val dialogView = View.inflate(fragment.context, R.layout.d_agree_checkbox, null)
            val cbTerms  = dialogView.findViewById<CheckBox>(R.id.cb_terms)
            val cbOffers = dialogView.findViewById<CheckBox>(R.id.cb_offers)

            val builder = AlertDialog.Builder(fragment.selectedActivity)
                .setTitle(fragment.getString(R.string.tc_continue_header_dialog))
                .setView(dialogView)
                .setPositiveButton(R.string.tc_continue, ConsentConfirmListener(fragment, cbTerms, cbOffers))

            val dialog = builder.create()

            // AlertDialog buttons are only available after show(), so the disabling below must
            // follow it.
            dialog.show()

            // Disable the OK button until the terms box is checked
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = false
            // Without a context the button is still disabled but keeps its default text color.
            val r = fragment.context?.resources
            if (r != null) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    .setTextColor(r.getColor(R.color.colorLightGray, null))
            }

            // Only the terms box gates the button; the offers box never affects it.
            cbTerms.setOnCheckedChangeListener(TermsCheckedListener(dialog, fragment))
        }
    }
}
