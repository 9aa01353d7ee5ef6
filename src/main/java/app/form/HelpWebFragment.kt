/*
 * Hosts a WebView with a header text and a floating action button in a fragment that subclasses
 * can extend; the shown code loads no page. The public lateinit views are assigned in
 * onViewCreated, so a subclass can use them only after calling super.onViewCreated.
 */
package app.form

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.qualelia.footballsession.R

open class HelpWebFragment : Fragment() {
    lateinit var webView: WebView
    lateinit var fab: FloatingActionButton
    lateinit var tvBlankHeader: TextView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.tf_webview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        tvBlankHeader = view.findViewById(R.id.tv_blank_header)
        fab = view.findViewById(R.id.fab)
        webView = view.findViewById(R.id.wv)
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // The !! throws if the fragment is not attached to an activity.
        val color = activity?.resources?.getColor(R.color.colorPrimaryLight, null)!!
        webView.setBackgroundColor(color)
        webView.webViewClient = object : WebViewClient() {
            // On a resource load error the WebView is hidden and the blank header is shown in its
            // place.
            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                e: WebResourceError?
            ) {
                view?.visibility = View.GONE
                tvBlankHeader.visibility = View.VISIBLE
                super.onReceivedError(view, request, e)
            }
        }
    }
}
