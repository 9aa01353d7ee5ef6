/*
 * Closes the dialog, then runs AdManager.defaultAction for the activity; if no action is set, only
 * the dismissal happens.
 */
package ads.consent

import android.content.DialogInterface
import androidx.appcompat.app.AppCompatActivity

class CompletionDialogClickListener(val activity: AppCompatActivity): DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
        AdManager.defaultAction?.invoke(activity)
    }
}
