/*
 * Turns a button click into the ProfileFragment's finished menu action by passing its
 * finishedMenuItem to onOptionsItemSelected.
 */
package app.devices

import android.view.View

class OtherButtonClickListener : View.OnClickListener {

    private val fragment: ProfileFragment

    constructor(fragment: ProfileFragment) {
        this.fragment = fragment
    }

    override fun onClick(view: View) {
        fragment.onOptionsItemSelected(fragment.finishedMenuItem)
    }
}
