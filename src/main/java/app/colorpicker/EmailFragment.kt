/*
 * Collects the club email in the shared input form. On view creation it shows the email section,
 * puts any earlier email back in the input and copies the text into email after each change. OK
 * reports the fragment through callback. When a later step is removed and this fragment is shown
 * again, onHiddenChanged restores its toolbar title.
 */
package app.colorpicker

import android.os.Bundle
import android.view.View
import app.form.ContentInputFragment
import app.progress.EmptyTextWatcher
import app.util.toEditable
import com.qualelia.footballsession.R
import com.qualelia.footballsession.view.MainActivity

class EmailFragment : ContentInputFragment() {
    var email: String? = null
    var callback: ClubPickerListener? = null

    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            val mainActivity = activity as MainActivity
            mainActivity.toolbar.setTitle(getString(R.string.club_email))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val mainActivity = activity as MainActivity
        mainActivity.toolbar.setTitle(getString(R.string.club_email))
        llEmail.visibility = View.VISIBLE
        tvEmailMessage.visibility = View.VISIBLE
        input.setHint(getString(R.string.club_email))
        input.setText(email?.toEditable())
        input.addTextChangedListener( object : EmptyTextWatcher() {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Updated on every change, so email holds the latest text whenever callback reads
                // it.
                email = input.text.toString()
            }
        }
        )
        fab.setOnClickListener(EmailOkListener(this))

    }


}
