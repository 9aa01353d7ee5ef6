/*
 * On click, hands the name fragment to its listener, or does nothing without one.
 */
package app.colorpicker

import android.view.View

class ClubFieldOkListener(private val clubFieldFragment: ClubNameFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        clubFieldFragment.listener?.onFragmentResult(clubFieldFragment)
    }

}
