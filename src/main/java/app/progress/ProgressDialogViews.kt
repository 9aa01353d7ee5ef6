/*
 * Inflates the progress dialog layout once and keeps its root, both progress bars and the percent
 * text. ProgressDialogHelper and ProgressUpdateRunnable change these views later.
 */
package app.progress

import android.content.Context
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.qualelia.footballsession.R

class ProgressDialogViews {

    val root: View
    var progressBar: ProgressBar
    var progressText: TextView
    var secondaryProgressBar: ProgressBar

    constructor(context: Context) {
        // Inflated with no parent; the dialog that shows root supplies its layout parameters.
        root = View.inflate(context, R.layout.d_progress_bar, null)
        progressBar = root.findViewById(R.id.pb) as ProgressBar
        progressText = root.findViewById(R.id.tv_progress) as TextView
        secondaryProgressBar = root.findViewById(R.id.pb2) as ProgressBar
    }
}
