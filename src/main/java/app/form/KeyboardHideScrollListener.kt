/*
 * Hides the soft keyboard whenever scrolling changes which row is first visible in a RecyclerView
 * laid out by a LinearLayoutManager.
 */
package app.form

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class KeyboardHideScrollListener(activity: Activity) : RecyclerView.OnScrollListener() {
    private var lastFirstVisiblePosition: Int = 0
    private var activity: Activity? = activity

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // Any other layout manager makes this cast throw.
        with (recyclerView.layoutManager as LinearLayoutManager) {
            val firstVisibleReference = findFirstVisibleItemPosition()
            // Fires only when the first visible row differs from the one seen on the previous
            // call, so scrolling within a row does nothing; the start value is 0, so a first
            // scroll that leaves row 0 on top is ignored.
            if (lastFirstVisiblePosition < firstVisibleReference || lastFirstVisiblePosition > firstVisibleReference) {
                activity?.let { act ->
                    val imm = act.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                    if (imm == null ||  !imm.isActive) {
                        return@let
                    }

                    // Without a focused view, a new unattached View supplies the window token.
                    val currentFocus = act.currentFocus ?: View(act)

                    val softInputService =  act.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    softInputService.hideSoftInputFromWindow(currentFocus.windowToken, 0)

                }
            }

            // start position of currrent view
            lastFirstVisiblePosition = firstVisibleReference
        }
    }
}
