/*
 * Gives the picker a fresh LogoImageCallback before launching it, so the chosen image updates this
 * fragment.
 */
package app.colorpicker

import android.view.View

class LogoPickListener(private val logoFragment: LogoFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        logoFragment.imagePicker.callback = LogoImageCallback(logoFragment)
        logoFragment.imagePicker.launchImagePicker()
    }
}
