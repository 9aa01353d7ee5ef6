/*
 * Closes the dialog and also triggers the activity's back-press handling, but only when
 * finishActivity is true.
 */
package ads.consent

import android.content.DialogInterface
import androidx.appcompat.app.AppCompatActivity

class DialogBackClickListener(val finishActivity: Boolean, val activity: AppCompatActivity): DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
        if (finishActivity) activity.onBackPressed()
    }
}
