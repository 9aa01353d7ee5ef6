/*
 * On OK, hands the email fragment to its callback, if one is set.
 */
package app.colorpicker

import android.view.View

class EmailOkListener(private val emailFragment: EmailFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        emailFragment.callback?.onFragmentResult(emailFragment)
    }

}
