/*
 * Dialog button handler that pops the activity's fragment back stack, whichever button fired.
 */
package app.report.ui

import android.content.DialogInterface

class PopBackStackListener(private val owner: ReportEditorFragment) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        owner.activity!!.supportFragmentManager.popBackStack()
    }
}
