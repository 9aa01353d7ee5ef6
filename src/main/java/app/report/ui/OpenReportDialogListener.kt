/*
 * Dialog handler that ignores which dialog and button were clicked, and on every click shows a new
 * PurchaseListFragment in the given activity through FragmentNavigator.
 */
package app.report.ui

import android.content.DialogInterface
import app.media.FragmentNavigator
import app.purchase.ui.PurchaseListFragment
import androidx.fragment.app.FragmentActivity

/**
 * Provides a dialog listener
 * that opens PurchaseListFragment
 */
class OpenReportDialogListener constructor(
    private val activity: FragmentActivity
) : DialogInterface.OnClickListener {
    override fun onClick(
        dialog: DialogInterface?,
        which: Int
    ) {
        FragmentNavigator.showFragment(
            activity,
            PurchaseListFragment()
        )
    }
}
