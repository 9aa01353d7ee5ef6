/*
 * Click handler that forwards a view click to the back-press handling of the activity held by a
 * TermsWebFragment.
 */
package app.devices

import android.view.View

class BackButtonListener : View.OnClickListener {

    private val fragment: TermsWebFragment

    constructor(fragment: TermsWebFragment) {
        this.fragment = fragment
    }

    override fun onClick(view: View) {
        fragment.selectedActivity.onBackPressed()
    }
}
