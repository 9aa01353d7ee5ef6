/*
 * On OK, hands the color fragment to its callback, if one is set.
 */
package app.colorpicker

import android.view.View

class ColorOkListener(private val colorFragment: ColorPickerFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        colorFragment.callback?.onFragmentResult(colorFragment)
    }
}
