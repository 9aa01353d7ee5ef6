/*
 * Opens the photo dialog for a detail item's diagram URL, using the adapter's context, which must
 * not be null here.
 */
package app.drill.list

import android.view.View
import app.media.PhotoDialogHelper
import com.qualelia.footballsession.model.DetailItem

class DiagramClickListener(val adapter: DrillDetailAdapter, val item: DetailItem) : View.OnClickListener {
    override fun onClick(view: View) {
        PhotoDialogHelper.showPhotoDialog(adapter.context!!, item.diagramUrl)
    }
}
