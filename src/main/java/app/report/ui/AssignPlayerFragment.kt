/*
 * Shows, edits and sends the player email of one report record. The caller sets reportRecord, and
 * optionally listFragment, before the view is created. onViewCreated uses the stored address to
 * decide whether to show when it was sent. EmailTextWatcher enables the send button only for a
 * well-formed address. SendClickListener writes the trimmed address into the record and posts it
 * with the record uuid and subscription sku; the callback then either keeps the address and goes
 * back, or restores the old address.
 */
package app.report.ui

import android.os.Bundle
import android.content.Context
import android.content.res.ColorStateList
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import app.api.PlayerAssignedCallback
import app.api.ReportRepository
import app.football.data.ApiClient
import ads.consent.PurchaseManager
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.qualelia.footballsession.R
import com.qualelia.footballsession.model.ReportRecords
import com.qualelia.footballsession.view.MainActivity
import app.progress.EmptyTextWatcher
import app.util.toEditable
import java.text.SimpleDateFormat
import java.util.HashMap

class AssignPlayerFragment : Fragment(){
    lateinit var fab: FloatingActionButton
    lateinit var etEmail: EditText
    lateinit var tvMessage: TextView

    /**
     * When this is null, nothing is shown as sent and tapping send builds no request, because both
     * reportRecord?.let blocks are skipped.
     */
    var reportRecord: ReportRecords.ReportRecord? = null
    /**
     * Optional; after a successful send only its pendingDownload flag is set.
     */
    var listFragment: ReportRecordFragment? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.f_report_player_assign, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setHasOptionsMenu(false)
        (activity as MainActivity).toolbar.setTitle(R.string.assign_player)

        fab = view.findViewById(R.id.fab)
        etEmail = view.findViewById(R.id.et_email)
        tvMessage = view.findViewById(R.id.tv_message)

        fab.setOnClickListener(SendClickListener())

        // The watcher is attached before the stored address is filled in below, so a valid
        // pre-filled address also enables the button.
        etEmail.addTextChangedListener(EmailTextWatcher())

        val playerEmail = reportRecord?.player_email?.trim();
        // an email counts as sent unless it is blank or the "-" placeholder
        val isSent = (playerEmail?.isBlank() == false && playerEmail != "-");
        tvMessage.visibility = if (isSent) View.VISIBLE else View.INVISIBLE;

        if(isSent){
            tvMessage.visibility = View.VISIBLE;
            // isSent is true only when reportRecord is non-null, so the !! holds here; a null
            // updated_date prints "-" instead of a date.
            tvMessage.text = "${getString(R.string.sent_at)} ${reportRecord!!.updated_date?.let { SimpleDateFormat.getDateInstance().format(it) } ?: "-"}";
            etEmail.text = reportRecord?.player_email?.toEditable();
        } else {
            tvMessage.visibility = View.GONE;
        }
    }

    inner class EmailTextWatcher : EmptyTextWatcher () {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Reads and trims the field itself rather than s, so surrounding spaces do not stop an
            // address from matching Patterns.EMAIL_ADDRESS.
            val email = etEmail.text.toString().trim()
            if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                fab.isEnabled = true
                fab.backgroundTintList =
                        ColorStateList.valueOf(resources.getColor(R.color.colorAccent, null))
            } else {
                fab.isEnabled = false
                fab.backgroundTintList =
                        ColorStateList.valueOf(resources.getColor(R.color.light_grey, null))
            }
        }
    }

    inner class SendClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            // this line can be used to hide keyboard
            this@AssignPlayerFragment.activity?.let {
                // Hides the soft keyboard before sending, using a new View when nothing in the
                // activity has focus.
                val inputMethodManager = it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                if (inputMethodManager != null && inputMethodManager.isActive) {
                    var currentFocusedView = it.currentFocus
                    if (currentFocusedView == null) currentFocusedView = View(it)
                    (it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(currentFocusedView.windowToken, 0)
                }
            }

            // Blocks repeated taps while the request is pending; the callback turns the button
            // back on.
            fab.isEnabled = false
            // Put back if the send fails, so the record shows only an address that was sent.
            val sentEmail = reportRecord?.player_email
            reportRecord?.let {
                val email = etEmail.text.toString()
                // The record is changed before the request is built, so the map below sends the
                // newly typed address.
                it.player_email = email.trim()
            }

            reportRecord?.let {rr ->
                val authService = ApiClient.reportRepository
                val callback = object: ApiClient.Logger<ReportRecords.ReportRecord>() {
                    // On success, updated_date is copied from the returned record only when one
                    // comes back. If the activity is gone, the `?: return` in either branch leaves
                    // the whole method, so neither the back navigation nor re-enabling the button
                    // happens.
                    override fun logWithExtra(success: Boolean, message: String, extra: ReportRecords.ReportRecord?) {
                        val record = extra
                        if (success) {
                            record?.let {
                                rr.updated_date = record.updated_date
                            }

                            // A reply that comes after the screen was left shows nothing.
                            Toast.makeText(this@AssignPlayerFragment.activity ?: return,"Email sent successfully.", Toast.LENGTH_SHORT).show()

                            listFragment?.let {
                                it.pendingDownload = true;
                            }

                            (activity as MainActivity).onBackPressed()
                        } else {
                            // this is where error message is returned
                            rr.player_email = sentEmail
                            Toast.makeText(this@AssignPlayerFragment.activity ?: return, message, Toast.LENGTH_SHORT).show()
                        }

                        fab.isEnabled = true
                    }
                }
                // Request body: uuid and player_email come from the edited record, and
                // has_subscription is the current subscription sku, or an empty string when there
                // is no subscription.
                val map = HashMap<String, String?>()
                map["uuid"] = rr.uuid
                map["player_email"] = rr.player_email
                val subscription = PurchaseManager.instance.currentSubscription;
                map["has_subscription"] = subscription?.sku ?: "";

                // Create Retrofit
                val retrofit = authService.retrofit

                // Create Service
                val service = retrofit.create(ReportRepository.ReportService::class.java)

                // do sending
                val cb = PlayerAssignedCallback(authService, callback)
                // The request runs asynchronously; the reply reaches callback through the
                // PlayerAssignedCallback wrapper passed to enqueue.
                val call = service.postReportIndex(map)
                call.enqueue(cb)
            }
        }
    }
}
