/*
 * Dialog button handler that clears the owning editor fragment's showCompletedPrompt flag,
 * whichever button fired.
 */
package app.report.ui

import android.content.DialogInterface

class DismissFlagListener(private val owner: ReportEditorFragment) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        owner.showCompletedPrompt = false
    }
}
