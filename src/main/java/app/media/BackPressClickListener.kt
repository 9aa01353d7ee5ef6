/*
 * Forwards a view click to the host activity's onBackPressed handling.
 */
package app.media

import android.view.View

class BackPressClickListener(private val host: DrawerController) : View.OnClickListener {
    override fun onClick(view: View) {
        host.mainActivity.onBackPressed()
    }
}
