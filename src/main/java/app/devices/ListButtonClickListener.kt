/*
 * Turns a button click into the ProfileFragment's edit menu action by passing its editMenuItem to
 * onOptionsItemSelected.
 */
package app.devices

import android.view.View

class ListButtonClickListener : View.OnClickListener {

    private val fragment: ProfileFragment

    constructor(fragment: ProfileFragment) {
        this.fragment = fragment
    }

    override fun onClick(view: View) {
        fragment.onOptionsItemSelected(fragment.editMenuItem)
    }
}
