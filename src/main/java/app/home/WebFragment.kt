package app.home

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import app.form.HelpWebFragment
import com.qualelia.footballsession.R
import com.qualelia.footballsession.view.MainActivity

// HELP WEB FRAG
class WebFragment : HelpWebFragment() {

    // ----------------------------------------------------------------------------
    // GET
    // ----------------------------------------------------------------------------

    var currentUrl: String? = null

    /**
     * Assigned in onViewCreated; calling getMainActivity earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mainActivity: MainActivity

    fun getMainActivity () : MainActivity {
        return mainActivity
    }

    // ----------------------------------------------------------------------------
    // VIEW
    // ----------------------------------------------------------------------------

    override fun onPause () {
        super.onPause()
        // Delisten backPress if dsplay fCurr
        if (this.webView.canGoBack()) {
            // Hands back-press handling back to the activity while hidden; onResume and
            // onPageFinished turn it on again when history exists.
            this.getMainActivity().drawerHelper.setBackPressEnabled(false) // no backPressListener
        }
    }

    override fun onResume () {
        super.onResume()
        this.getMainActivity().toolbar.setTitle(this.getString(R.string.guidance))
        // Listen to backPress since WebView has its own backPress system
        if (this.webView.canGoBack()) {
            this.getMainActivity().drawerHelper.setBackPressEnabled(true) // backPressListener
        }
    }

    // ----------------------------------------------------------------------------
    // SCREEN
    // ----------------------------------------------------------------------------

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set main activity
        this.mainActivity = this.activity as MainActivity

        // Hide fab
        this.fab.visibility = View.GONE

        // Load the data set
        val dataUrl = "file:///android_asset/bootstrap-4.3.1-dist/index.html"
        this.currentUrl = dataUrl
        if (this.currentUrl != null) {
            this.webView.loadUrl(dataUrl)
        }
        this.webView.setBackgroundColor(this.getMainActivity().getColor (
            R.color.colorPrimaryLight
        ))
        this.webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // (Re)Listen to backPress if there is a previous HTML page
                this@WebFragment.getMainActivity().drawerHelper.setBackPressEnabled(this@WebFragment.webView.canGoBack())
                this@WebFragment.webView.canGoBack()
            }
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                this@WebFragment.currentUrl = url
            }
            override fun shouldOverrideUrlLoading(view: WebView, url: String) : Boolean {
                // Every link opens inside this WebView; returning true stops the default handling.
                view.loadUrl(url)
                return true
            }
        }
        this.webView.setOnTouchListener(object : View.OnTouchListener {
            var pressedBounds: Rect? = null
            var moved: Boolean = false
            override fun onTouch(v: View, event: MotionEvent) : Boolean {
                // Reset moved manually on each new press, from the starting press to the final lift
                if(event.getAction() === MotionEvent.ACTION_DOWN){
                    this.moved = false
                    this.pressedBounds = Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom()) // store boundaries
                }
                // Event coordinates are relative to the view, so adding its left and top puts the
                // touch in the same parent coordinates as pressedBounds, e.g. top 120 plus y 30
                // gives 150.
                val Y = v.getTop() + event.getY().toInt()
                val X = v.getLeft() + event.getX().toInt()
                // moved tells a drag apart from a simple press
                if(event.getAction() === MotionEvent.ACTION_MOVE){
                    this.moved = true
                }
                // A tap counts only with no ACTION_MOVE since ACTION_DOWN and a lift inside the
                // view; pressedBounds is null until the first press.
                if (!this.moved && this.pressedBounds != null && this.pressedBounds!!.contains(X, Y)){
                    if(event.getAction() === MotionEvent.ACTION_UP){
                        // Check the context nature of the web view, set the image fviewer if is img
                        if (this@WebFragment.webView.hitTestResult.type === WebView.HitTestResult.IMAGE_TYPE){
                            // The Handler binds to the calling thread's looper;
                            // requestFocusNodeHref fills imageM and sends it there for
                            // WebImageHandler.
                            val handler = Handler(WebImageHandler(this@WebFragment))
                            val imageM = handler.obtainMessage()
                            this@WebFragment.webView.requestFocusNodeHref(imageM)
                        }
                    }
                }
                // Important to continue send the event flow to webView click listener
                this@WebFragment.webView.onTouchEvent(event)
                // Returning true keeps the view from calling onTouchEvent itself, so the manual
                // call above is the WebView's only delivery.
                return true
            }
        })

    }

}
