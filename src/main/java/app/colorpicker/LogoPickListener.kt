package app.colorpicker

import android.view.View

class LogoPickListener(private val logoFragment: LogoFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        // Set before launching so the picked image reaches this fragment.
        logoFragment.requestManager.callback = LogoImageCallback(logoFragment)
        logoFragment.requestManager.launchImagePicker()
    }
}
