package app.auth.screen

import android.view.View
import app.media.FragmentNav

class ReloginClickListener(private val fragment: PinLoginFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        // Empties the whole back stack rather than stepping back one screen.
        FragmentNav.popAllBackStack(fragment.activity?.supportFragmentManager)
    }
}
