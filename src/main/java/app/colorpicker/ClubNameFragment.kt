/*
 * Collects a club name as one input step, seeding the field from name and keeping name in sync as
 * the user types. The floating button is enabled only for non-empty text, and its click is handed
 * to ClubFieldOkListener along with this fragment.
 */
package app.colorpicker

import android.os.Bundle
import android.view.View
import app.form.ContentInputFragment
import app.progress.EmptyTextWatcher
import app.util.toEditable
import com.qualelia.footballsession.R
import com.qualelia.footballsession.view.MainActivity

class ClubNameFragment : ContentInputFragment() {
    var name: String? = null
    var listener: ClubPickerListener? = null

    override fun onHiddenChanged(hidden: Boolean) {
        if(!hidden) (activity as MainActivity).toolbar.title = getString(R.string.club_name)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as MainActivity).toolbar.title = getString(R.string.club_name)
        llEmail.visibility = View.VISIBLE
        input.hint = getString(R.string.club_name)
        input.setText(name?.toEditable())
        input.addTextChangedListener(object: EmptyTextWatcher(){
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                name = input.text.toString()
                // Null and empty text both disable the button: null?.isNullOrEmpty() gives null
                // and "" gives true, and neither equals false, while "FC" gives false and enables
                // it.
                setFabActive(name?.isNullOrEmpty() == false)
            }
        })
        fab.setOnClickListener(ClubFieldOkListener(this))
        setFabActive(name?.isNullOrEmpty() == false)
    }

    companion object {
        const val defaultValue = 0
    }
}
