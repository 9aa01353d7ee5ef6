/*
 * Shows one Note's text in an editable field and writes each edit straight back into that Note
 * object, using its hint for the field and its title for the activity title. The note is set by
 * create before the fragment is attached. onViewCreated binds the field and its watcher, then
 * onActivityCreated fills the text, which depends on that order because etNote is lateinit. The
 * keyboard is hidden on pause, and the title is restored each time the fragment is shown again.
 */
package app.form

import android.content.Context
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.fragment.app.Fragment
import app.progress.EmptyTextWatcher
import app.util.toEditable
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.analytics.FirebaseAnalytics
import com.qualelia.footballsession.R
import com.qualelia.footballsession.model.Note

class NoteFragment : Fragment() {
    lateinit var etNote: EditText
    lateinit var fab: FloatingActionButton
    var note: Note? = null

    companion object {
        const val DEFAULT_FLAG = 0
        /**
         * The note is kept on the instance, not in arguments, and edits go into the same object
         * the caller holds.
         */
        fun create(note: Note) = NoteFragment().apply {
            this.note = note
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Setting the text fires the watcher, which writes the same text back into note.
        etNote.setText(note?.text?.toEditable())
        if(!note?.title.isNullOrBlank()) {
            activity?.setTitle(note?.title)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.ft_note, container, false)
    }

    override fun onPause() {
        super.onPause()
        val activity = requireActivity()
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        if (imm != null && imm.isActive) {
            val currentFocus = activity.currentFocus ?: View(activity)
            val softInputService = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            softInputService.hideSoftInputFromWindow(currentFocus.windowToken, 0)
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            // Restores the title after a hide/show transaction, leaving the previous title when
            // this note's title is blank.
            if(!note?.title.isNullOrBlank()) {
                activity?.setTitle(note?.title)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // report the screen to analytics unless running in Firebase Test Lab
        activity?.let { activity ->
            val title = note?.title
            val testLabSetting = Settings.System.getString(activity.contentResolver, "firebase.test.lab")
            Log.d("isFirebaseTestDevice", ("true" == testLabSetting).toString())
            // A missing setting counts as not Test Lab, so the screen is still reported.
            if ("true" != testLabSetting) {
                Log.d("ANALYTIC-byScreen", title.toString())
                if (title != null) {
                    FirebaseAnalytics.getInstance(activity)
                            .setCurrentScreen(activity, title, null /* class override */)
                }
            }
        }

        etNote = view.findViewById<EditText>(R.id.et_note)

        etNote.addTextChangedListener(object : EmptyTextWatcher() {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                note?.text = etNote.text.toString()
            }
        })

        // set hint of the EditText
        note?.hint?.let {
            etNote.hint = it
        }

        //FAB
        fab = view.findViewById<FloatingActionButton>(R.id.fab)
        //FAB clicklistener
        fab.setOnClickListener(HideKeyboardClickListener(this))
    }
}
