/*
 * Lists clubs for selection and drives a wizard for building one. Each step returns through
 * onFragmentResult and copies its value into selectedClub before the next step is shown: logo,
 * then name, then email, then color. The color step pops back to the logo screen and saves the
 * club through ClubSaveCallback. loadClubs refreshes the adapter on resume, on becoming visible,
 * on pull-to-refresh and after a save.
 */
package app.colorpicker

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.football.data.ApiClient
import app.form.FormListener
import app.form.IndexTag
import app.form.ItemAdapter
import app.form.SelectionListener
import app.form.SwipeRefreshFragment
import app.media.FragmentNavigator
import com.qualelia.footballsession.R
import com.qualelia.footballsession.model.Club
import com.qualelia.footballsession.model.ClubListing
import com.qualelia.footballsession.view.MainActivity

class ClubSelectFragment : SwipeRefreshFragment<Club>(), ClubPickerListener, SelectionListener, EmptyStateListener {

    var selectionListener: FormListener? = null
    /**
     * Every wizard step writes into this club; when it is null the entered values are dropped and
     * no save request is made.
     */
    var selectedClub: Club? = null
    /**
     * Stored by onIndexSelected and sent back as the IndexTag position when a club is tapped; it
     * is -1 until set.
     */
    var clubIndex: Int = -1
    /**
     * Last position reported by onColorSelected. It seeds ColorPickerFragment's selection and
     * stays -1 until a color is picked.
     */
    var colorIndex: Int = -1
    override fun onEmptyStateChanged(isEmpty: Boolean) {
        // Empty state changes don't require any action from this fragment
    }

    override fun onRefresh() {
        loadClubs()
    }

    override fun onFragmentResult(fragment: Fragment) {
        // Close the keyboard if it is open.
        activity?.apply {
            // The manager is looked up first only to check that the keyboard is active; the
            // focused view, or a new View when nothing has focus, supplies the window token.
            val mgr = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            if (mgr?.isActive == true) {
                val view = currentFocus ?: View(this)
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view.windowToken, 0)
            }
        }
        FragmentNavigator.apply {
            when (fragment) {
                is LogoFragment -> {
                    // Without a bitmap, setLogoString is not called.
                    fragment.logoBitmap?.apply {selectedClub?.setLogoString(this)}
                    // Show the club name fragment.
                    val clubNameFragment = ClubNameFragment().apply {
                        listener = this@ClubSelectFragment
                        name = selectedClub?.title
                    }
                    replaceHidingFragment(activity as MainActivity, clubNameFragment, fragment)
                }

                is ClubNameFragment -> {
                    selectedClub?.title = fragment.name
                    // Show the email fragment.
                    val emailFragment = EmailFragment().apply {
                        callback = this@ClubSelectFragment
                        email = selectedClub?.email
                    }
                    replaceHidingFragment(activity as MainActivity, emailFragment, fragment)
                }

                is EmailFragment -> {
                    selectedClub?.email = fragment.email
                    // Show the color picker fragment.
                    val colorFragment = ColorPickerFragment().apply {
                        callback = this@ClubSelectFragment
                        selectedPosition = colorIndex
                    }
                    replaceHidingFragment(activity as MainActivity, colorFragment, fragment)
                }

                is ColorPickerFragment -> {
                    selectedClub?.apply {
                        // The chosen position is turned into a color int through the picker's own
                        // ColorAdapter, so the saved color is the one shown at that position.
                        val pos = fragment.selectedPosition
                        val adapter = fragment.list.adapter as ColorPickerFragment.ColorAdapter
                        val colorValue = adapter.getItem(pos)
                        setColorFromInt(colorValue)
                    }

                    // Save the club.
                    // Return to the logo fragment.
                    popBackStackByName((activity as MainActivity).supportFragmentManager, LogoFragment::class.java.name)
                    // Show a progress dialog while the club is saved.
                    val dialogBuilder = AlertDialog.Builder(activity as MainActivity)
                    // Like ClubAdapter's delete dialog, this one is non-cancelable, untitled,
                    // transparent and holds only an indeterminate progress bar.
                    dialogBuilder.setCancelable(false)
                    // Add the progress bar.
                    val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    val pb = ProgressBar(activity as MainActivity)
                    pb.isIndeterminate = true
                    pb.layoutParams = lp
                    val ll = LinearLayout(activity as MainActivity)
                    ll.addView(pb)
                    // Set the layout to the dialog builder.
                    dialogBuilder.setView(ll)
                    // Create the dialog window itself.
                    val dialog = dialogBuilder.create()
                            .apply {
                                requestWindowFeature(Window.FEATURE_NO_TITLE)
                                window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                                show()
                    }

                    // The callback dismisses the dialog once a result or an error arrives.
                    selectedClub
                            ?.let{
                                // On success ClubSaveCallback also writes the returned id into
                                // selectedClub.pk and calls loadClubs, so the saved club shows up
                                // in the list.
                                ApiClient.clubApi.saveClub(it, ClubSaveCallback(this@ClubSelectFragment, dialog))
                            }
                }
            }
        }
    }

    override fun onColorSelected(position: Int) {
        // Only the position is kept; the actual color is read from the picker's adapter when the
        // color step finishes.
        colorIndex = position
    }

    override fun onIndexSelected(index: Int) {
        clubIndex = index
    }

    /**
     * The request is asynchronous, so its answer may arrive after the fragment has been detached.
     */
    fun loadClubs(){

        ApiClient.clubApi.getClubs(object: ApiClient.Logger<ClubListing?>(){
            override fun logWithExtra(success: Boolean, message: String, extra: ClubListing?) {
                if(success){
                    // A successful answer with no clubs list leaves the adapter and the button
                    // state unchanged.
                    extra?.clubs?.let{
                        adapter?.apply {
                            updateItems(it.toMutableList())
                            notifyDataSetChanged()
                        }
                        // The add button starts inactive in onViewCreated and is enabled here once
                        // a list has loaded.
                        if(isAdded) setFabActive(true)
                    }
                } else {
                    activity?.let { Toast.makeText(it as MainActivity?, message, Toast.LENGTH_SHORT).show() }
                }
                // The empty state and the refresh spinner are updated after both outcomes, but
                // only while the fragment is attached, because view!! needs a live view.
                if(isAdded) {
                    updateEmptyState()
                    view!!.findViewById<SwipeRefreshLayout>(R.id.l_refresh).isRefreshing = false
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        loadClubs()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        if(!hidden) {
            loadClubs()
            (activity as MainActivity).toolbar.title = getString(R.string.select_club)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These texts are shown by the empty state when no clubs exist.
        blankHeaderText.text = getString(R.string.no_club)
        blankDescriptionText.text = getString(R.string.tap_to_add_a_new_club)
        activity?.run{
            (this as MainActivity).toolbar.title = this@ClubSelectFragment.getString(R.string.select_club)
            // The adapter reports empty-state changes back here, where they are ignored, and its
            // item clicks go to ClubItemClickListener.
            val clubAdapter = ClubAdapter(this, listener = this@ClubSelectFragment)
                    .apply{
                        onItemClickListener = ClubItemClickListener(this, this@ClubSelectFragment, this@run)
                    }
            // Swiping is enabled here, and the delete dialog uses these club-specific strings.
            setupRecycler(
                    activity = this,
                    adapter = clubAdapter,
                    swipeEnabled = true,
                    deleteDialogTitle = this@ClubSelectFragment.getString(R.string.delete_club),
                    deleteDialogMessage = this@ClubSelectFragment.getString(R.string.deleted_club_cant_restore)
            )
        }
        fab.setImageResource(R.drawable.ic_add)
        fab.setOnClickListener(AddClubListener(this))
        // The button stays inactive until loadClubs succeeds.
        setFabActive(false)
    }

    /**
     * Tapping a club sends it, with clubIndex, to selectionListener in an IndexTag and then
     * presses back. If selectionListener is null the club is not reported, but the screen still
     * closes.
     */
    class ClubItemClickListener(private val adapter: ClubAdapter, private val fragment: ClubSelectFragment, val activity: FragmentActivity): ItemAdapter.OnItemClickListener {
        override fun onItemClick(view: View, position: Int) {
            val tag = IndexTag()
            tag.value = adapter.items.get(position)
            tag.position = fragment.clubIndex
            fragment.selectionListener?.onOptionChanged(tag)
            activity.onBackPressed()
        }
    }

    companion object {
        const val defaultValue = 0
    }
}
