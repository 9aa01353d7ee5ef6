/*
 * Builds a generic list screen: onCreateView inflates a shared recycler layout, and onViewCreated
 * binds the header, empty-state, progress, FAB and refresh views to lateinit properties.
 * setupRecycler must be called after onViewCreated because it uses recycler, and it stores the
 * adapter whose items drive updateEmptyState. When swipe is enabled, a DeleteListener gets this
 * fragment and calls back into its recycler adapter and updateEmptyState after a confirmed delete.
 * runWhenResumed and onResume share the pendingActions queue, and onPause and
 * onConfigurationChanged both hide the soft keyboard.
 */
package app.form

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.qualelia.footballsession.R
import com.qualelia.footballsession.view.custom_view.WaveLoadingView

/**
 * Base fragment holding the shared views of list screens: header, empty state,
 * recycler, FAB and progress indicators.
 *
 * Shared logic (recycler setup, FAB state, empty state) lives here.
 */
open class BaseListFragment<T> : Fragment() {

    lateinit var header: ConstraintLayout
    lateinit var nameText: TextView
    lateinit var detailOneText: TextView
    lateinit var detailTwoText: TextView
    lateinit var detailThreeText: TextView
    lateinit var scoreBox: TextView
    lateinit var noteButton: TextView
    lateinit var hangingText: TextView
    lateinit var blankHeaderText: TextView
    lateinit var blankDescriptionText: TextView
    lateinit var recycler: RecyclerView
    lateinit var fab: FloatingActionButton
    lateinit var waveLoadingView: WaveLoadingView
    lateinit var refreshLayout: SwipeRefreshLayout
    lateinit var progressBarSmall: ProgressBar
    lateinit var progressText: TextView
    lateinit var doneIcon: ImageView

    /**
     * Stays null until setupRecycler runs, and while it is null updateEmptyState changes nothing.
     */
    var adapter: ItemAdapter<T>? = null

    // ── Deferred actions ────────────────────────────────────────────────────────

    private val pendingActions = mutableListOf<() -> Unit>()

    /**
     * Queues [func] to run in the next [onResume] if [invokeInResume] is true,
     * otherwise runs it immediately.
     */
    fun runWhenResumed(invokeInResume: Boolean, func: () -> Unit) {
        // A queued function does not run when this call is made, even if the fragment is already
        // resumed; it waits for the next onResume.
        if (invokeInResume) pendingActions.add(func) else func()
    }

    // ── Lifecycle ───────────────────────────────────────────────────────────────

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.t_recycler_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Log.d("BaseListFragment", "onViewCreated:")
        header = view.findViewById(R.id.l_header)
        // progressBar and progressLayout are declared at the end of the class but are bound here
        // like the other views.
        progressBar = view.findViewById(R.id.pb)
        nameText = header.findViewById(R.id.tv_header)
        detailOneText = header.findViewById(R.id.tv_detail_1)
        detailTwoText = header.findViewById(R.id.tv_detail_2)
        detailThreeText = header.findViewById(R.id.tv_detail_3)
        scoreBox = header.findViewById(R.id.tv_score_box)
        noteButton = header.findViewById(R.id.btn_note)
        hangingText = view.findViewById(R.id.tv_hanging)
        blankHeaderText = view.findViewById(R.id.tv_blank_header)
        blankDescriptionText = view.findViewById(R.id.tv_blank_description)
        recycler = view.findViewById(R.id.list)
        fab = view.findViewById(R.id.fab)
        waveLoadingView = view.findViewById(R.id.wlv)
        refreshLayout = view.findViewById(R.id.l_refresh)
        // Pull-to-refresh starts disabled, so a caller must set isEnabled back to true to use it.
        refreshLayout.isEnabled = false
        // progressLayout is looked up inside header, and the small progress bar, progress text and
        // done icon inside progressLayout, so these lookups depend on that nesting in the layout.
        progressLayout = header.findViewById(R.id.ll)
        progressBarSmall = progressLayout.findViewById(R.id.pb2)
        progressText = progressLayout.findViewById(R.id.tv_progress)
        doneIcon = progressLayout.findViewById(R.id.iv_done)
        // The listener is built with the hosting activity, so it is added only while the fragment
        // has one.
        activity?.apply {
            recycler.addOnScrollListener(KeyboardHideScrollListener(this))
        }
        // A null item animator turns off RecyclerView's add, remove and change animations.
        recycler.itemAnimator = null
    }

    /**
     * Runs the actions queued by [runWhenResumed] in the order they were added,
     * then clears the queue.
     */
    override fun onResume() {
        super.onResume()
        // Actions run in the order they were queued, and clearing afterwards makes each one run
        // only once.
        pendingActions.forEach { it() }
        pendingActions.clear()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        (activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)?.apply {
            if (isActive)
                (context as Activity).apply {
                    if ((getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)?.isActive == true) {
                        (currentFocus ?: View(this)).apply {
                            (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                            .hideSoftInputFromWindow(this.windowToken, 0)
                        }// Hide the soft keyboard while it is active
                    }
                }

        }
    }

    // ── Helpers ─────────────────────────────────────────────────────────────────

    /**
     * Configures [recycler] with [adapter] and a vertical [LinearLayoutManager],
     * optionally a [DividerItemDecoration] and a swipe-to-delete gesture that asks
     * for confirmation.
     *
     * [adapter] is stored in the public property of the same name.
     */
    fun setupRecycler(
        activity: FragmentActivity?,
        adapter: ItemAdapter<T>,
        swipeEnabled: Boolean = false,
        dividerEnabled: Boolean = true,
        deleteDialogTitle: String = "",
        deleteDialogMessage: String = ""
    ) {
        this.adapter = adapter
        recycler.adapter = adapter
        // Rows are laid out vertically and not reversed, and the divider takes this manager's
        // orientation so that lines fall between rows.
        LinearLayoutManager(activity, OrientationHelper.VERTICAL, false).apply {
        recycler.layoutManager = this
        if (dividerEnabled) {
            DividerItemDecoration(recycler.context, this.orientation).apply {
                recycler.addItemDecoration(this)
            }
        }}
        // context!! throws if the fragment is not attached. The dialog title and message default
        // to empty strings.
        if(swipeEnabled) {
            val listener = DeleteListener(this)
            val swipeCallback: ItemTouchHelper.SimpleCallback =
                SwipeDeleteCallback(
                    context!!,
                    deleteDialogTitle,
                    deleteDialogMessage,
                    listener
                )
            ItemTouchHelper(swipeCallback).attachToRecyclerView(recycler)
        }
    }

    /**
     * When active, the FAB gets the accent tint and takes clicks. When inactive, it gets a light
     * grey tint and is disabled. getColor is passed a null theme.
     */
    fun setFabActive(activate: Boolean) {
        if(activate) {
            fab.backgroundTintList = ColorStateList.valueOf(
                resources.getColor(R.color.colorAccent, null))
            fab.isEnabled = true
        }
        else {
            fab.backgroundTintList = ColorStateList.valueOf(
                resources.getColor(R.color.light_grey, null))
            fab.isEnabled = false
        }
    }

    /**
     * Despite the name, this sets the empty-state texts rather than nameText or the other header
     * views, and both default to empty.
     */
    fun setHeaderText(header: String = "", detail: String = "") {
        blankHeaderText.text = header
        blankDescriptionText.text = detail
    }

    /**
     * With zero items both empty-state texts become VISIBLE, and with one or more both become
     * GONE. The recycler's own visibility is not changed.
     */
    open fun updateEmptyState() {
        adapter?.let {
            blankHeaderText.visibility = if (it.items.isEmpty()) View.VISIBLE else View.GONE
            blankDescriptionText.visibility = if (it.items.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    /**
     * Hides the keyboard under the same checks as onConfigurationChanged, and likewise throws if
     * activity is null.
     */
    override fun onPause() {
        super.onPause()
        (activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)?.apply {
            if (isActive)
                (context as Activity).apply {
                    if ((getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)?.isActive == true) {
                    (currentFocus ?: View(this)).apply {
                        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                            .hideSoftInputFromWindow(this.windowToken, 0)
                    }// Hide the soft keyboard while it is active
                }
                }

        }
    }

    /**
     * Assigned in onViewCreated together with the other views.
     */
    lateinit var progressBar: ProgressBar
    lateinit var progressLayout: LinearLayout
}
