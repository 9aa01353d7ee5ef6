/*
 * On OK, hands the logo fragment to its callback, if one is set.
 */
package app.colorpicker

import android.view.View

class LogoOkListener(private val logoFragment: LogoFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        logoFragment.callback?.onFragmentResult(logoFragment)
    }

}
