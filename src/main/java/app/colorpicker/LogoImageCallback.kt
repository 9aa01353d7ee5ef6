/*
 * Applies a picked image to the logo step. On success it clears the placeholder background, shows
 * the picker's bitmap (not the argument) and stores it. On failure the earlier logo stays. In both
 * cases OK is enabled only if a logo exists.
 */
package app.colorpicker

import android.graphics.Bitmap
import app.media.ImagePicker

class LogoImageCallback(private val logoFragment: LogoFragment) : ImagePicker.ImageCallback() {
    override fun onImageLoaded(result: Boolean, bitmap: Bitmap?) {
        if (result) {
            logoFragment.image.setBackground(null)
            logoFragment.image.setImageBitmap(logoFragment.imagePicker.bitmap)
            logoFragment.logoBitmap = logoFragment.imagePicker.bitmap
        }
        logoFragment.setFabActive(logoFragment.logoBitmap != null)
    }

}
