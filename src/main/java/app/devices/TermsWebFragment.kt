/*
 * Shows the terms and privacy pages in the WebView inherited from HelpWebFragment and keeps the
 * host's title matching the page shown. onCreate keeps the host activity, and onViewCreated sets
 * the back button, title and background, reloads any saved URL and installs TermsWebViewClient.
 * The client records every page that starts in currentUrl and handles each navigation itself: the
 * privacy page and other links load in the WebView with the matching title, while mailto links
 * become an e-mail send intent. The URL lives on the fragment, not the view, so a recreated view
 * returns to the last page, and onDestroyView clears the title.
 */
package app.devices

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.MailTo
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.FragmentActivity
import app.form.HelpWebFragment
import com.qualelia.footballsession.R
import com.qualelia.footballsession.view.MainActivity

open class TermsWebFragment : HelpWebFragment() {
    /**
     * Assigned only when the host is MainActivity; onViewCreated, the web client and onDestroyView
     * all read it.
     */
    lateinit var selectedActivity: FragmentActivity
    /**
     * Updated on every page start; null until the first page loads, in which case onViewCreated
     * loads nothing itself.
     */
    var currentUrl: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (activity is MainActivity) {
            selectedActivity = activity as MainActivity
        }
    }

    inner class TermsWebViewClient : WebViewClient() {
        override fun onPageStarted(view: WebView, url: String, bitmap: Bitmap?) {
            super.onPageStarted(view, url, bitmap)
            currentUrl = url
        }

        /**
         * Always returns true, so the WebView never follows a link on its own; each branch loads
         * or handles the URL itself.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // Only this exact asset path counts as the privacy page.
            if (url == "file:///android_asset/bootstrap-4.3.1-dist/OPP.html") {
                selectedActivity.title = getString(R.string.privacy_policy)
                view.loadUrl(url)
            } else if (url.startsWith("mailto:")) {
                // MailTo.parse splits the link into recipient, subject, body and cc; any missing
                // part becomes an empty string.
                val mailto: MailTo = MailTo.parse(url)
                val recipient: String = mailto.to ?: ""
                val subject: String = mailto.subject ?: ""
                val body: String = mailto.body ?: ""
                val cc: String = mailto.cc ?: ""
                // EXTRA_EMAIL and EXTRA_CC are arrays, as Intent expects; the message/rfc822 type
                // offers e-mail apps.
                val emailIntent = Intent(Intent.ACTION_SEND).apply {
                    putExtra(Intent.EXTRA_EMAIL, arrayOf(recipient))
                    putExtra(Intent.EXTRA_TEXT, body)
                    putExtra(Intent.EXTRA_SUBJECT, subject)
                    putExtra(Intent.EXTRA_CC, arrayOf(cc))
                    type = "message/rfc822"
                }
                // Without an e-mail app nothing opens.
                try {
                    selectedActivity.startActivity(emailIntent)
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }

                // The WebView reloads its current page rather than navigating to the mailto link.
                view.reload()
            } else {
                // Any URL that is neither the privacy page nor a mailto link is titled as terms.
                selectedActivity.title = getString(R.string.terms_and_condition)
                view.loadUrl(url)
            }
            return true
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        selectedActivity.title = ""
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fab.setOnClickListener(BackButtonListener(this))
        fab.setImageResource(R.drawable.ic_check)

        // Uses the same privacy path test as the client, so the title matches the restored page;
        // with no saved URL the terms title is shown.
        val titleRes = if (currentUrl == "file:///android_asset/bootstrap-4.3.1-dist/OPP.html") {
            R.string.privacy_policy
        } else {
            R.string.terms_and_condition
        }
        selectedActivity.title = getString(titleRes)

        selectedActivity.getColor(R.color.colorPrimaryLight)
            .let { color ->
                webView.setBackgroundColor(color)
            }
        currentUrl?.let { url ->
            webView.loadUrl(url)
        }
        // From here on, the client records each page in currentUrl and handles link clicks.
        webView.webViewClient = TermsWebViewClient()
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }

}
