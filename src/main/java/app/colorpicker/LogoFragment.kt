/*
 * Lets the user pick a club logo. On view creation it makes a new ImagePicker, shows the image
 * area, shows any bitmap already picked and enables OK only once a bitmap exists. Tapping the
 * image runs the picker through LogoPickListener. Activity and permission results are passed to
 * the picker, which reports back through LogoImageCallback. OK hands this fragment to callback.
 */
package app.colorpicker

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import app.form.ContentInputFragment
import app.media.ImagePicker
import com.qualelia.footballsession.R
import com.qualelia.footballsession.view.MainActivity

class LogoFragment : ContentInputFragment() {
    /**
     * Assigned in onViewCreated. Both result handlers read it, so they depend on the view having
     * been created first.
     */
    internal lateinit var imagePicker: ImagePicker
    /**
     * Kept on the fragment rather than the view, so onViewCreated can show it again after the view
     * is recreated.
     */
    internal var logoBitmap: Bitmap? = null
    internal var callback: ClubPickerListener? = null

    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            val mainActivity = activity as MainActivity
            mainActivity.toolbar.setTitle(getString(R.string.club_logo))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Pass the result on to the image picker.
        imagePicker.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Only the permissions and grant results reach the picker; the request code is not passed
        // on.
        imagePicker.onRequestPermissionsResult(permissions, grantResults)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (logoBitmap != null) {
            image.setImageBitmap(logoBitmap)
        }
        val mainActivity = activity as MainActivity
        // A new picker is made on each view creation and replaces any earlier one.
        imagePicker = ImagePicker(mainActivity, this)
        mainActivity.toolbar.setTitle(getString(R.string.club_logo))
        llImage.visibility = View.VISIBLE
        image.setOnClickListener(LogoPickListener(this))
        fab.setOnClickListener(LogoOkListener(this))
        setFabActive(logoBitmap != null)
    }
}
