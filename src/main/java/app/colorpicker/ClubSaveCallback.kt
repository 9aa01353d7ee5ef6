/*
 * Finishes a club save. On success it stores any returned id as the selected club's pk and reloads
 * the list, and on failure it toasts the message. In both cases it closes the progress dialog.
 */
package app.colorpicker

import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.football.data.ApiClient
import com.qualelia.footballsession.view.MainActivity

class ClubSaveCallback(val fragment: ClubSelectFragment, val progressDialog: AlertDialog): ApiClient.Logger<Int?>(){
    override fun logWithExtra(success: Boolean, message: String, extra: Int?) {
        if(success)
        {
            extra?.apply {
                fragment.selectedClub?.pk = this
            }
            fragment.loadClubs()
        } else {
            Toast.makeText(fragment.activity as MainActivity, message, Toast.LENGTH_SHORT).show()
        }
        progressDialog.dismiss()


    }
}
