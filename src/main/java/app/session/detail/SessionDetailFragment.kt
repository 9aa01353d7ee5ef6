/*
 * Shows the current session from SessionManager: a header with its title, programme, age group and
 * age level, a note button tinted by whether a note exists, and the session's drills grouped under
 * phase headers. onViewCreated copies SessionManager.currentSession into `session` and builds a
 * SessionDrillAdapter over it. It also sets a row click that shows a rewarded ad before opening
 * DrillAddFragment for that drill, and saves a new updated date. onHiddenChanged regroups the
 * drills when the fragment is shown again after a hiding navigation, because the adapter holds a
 * grouped copy. The delete menu item asks for confirmation before DeleteSessionListener runs.
 */
package app.session.detail

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import ads.consent.PurchaseManager
import androidx.appcompat.app.AlertDialog
import app.drill.list.DrillAddFragment
import app.form.BaseListFragment
import app.form.ItemAdapter
import app.football.data.FootballManager
import app.football.data.PracticeRecordManager
import app.football.data.SessionManager
import app.media.FragmentNavigator
import app.media.createDialog
import com.qualelia.footballsession.R
import com.qualelia.footballsession.model.Drill
import com.qualelia.footballsession.model.ListItem
import com.qualelia.footballsession.model.Phase
import com.qualelia.footballsession.model.Session
import com.qualelia.footballsession.view.MainActivity
import java.util.Calendar

class SessionDetailFragment : BaseListFragment<ListItem<Phase, Drill>>() {
    /**
     * Assigned in onViewCreated; updateEmptyState and onHiddenChanged read it, so they depend on
     * onViewCreated having run first.
     */
    lateinit var session: Session
    /**
     * Created only inside the activity?.let block of onViewCreated, but onHiddenChanged uses it
     * without a check.
     */
    lateinit var sessionAdapter : SessionDrillAdapter

    /**
     * Read once in onViewCreated, so it must be set before the view is created for the note button
     * to be shown and wired.
     */
    var showEditButton = false


    companion object {
        private const val ZERO = 0
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.delete) {
            // The dialog is not cancelable, so it closes only through delete or cancel; returning
            // true marks the item handled, and any other item returns false.
            val dialogBuilder : AlertDialog.Builder = createDialog(requireActivity(), getString(R.string.delete_session), getString(R.string.deleted_session_cannot_be_restored))
            dialogBuilder.setCancelable(false)
            dialogBuilder.setPositiveButton(R.string.delete, DeleteSessionListener(this))
            dialogBuilder.setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
            dialogBuilder.show()
            return true
        }
        return false
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.delete_menu, menu)
    }

    override fun updateEmptyState() {
        super.updateEmptyState()

        // A null note object, null text or blank text such as "  " all count as no note and give a
        // white tint; any other text gives the accent tint.
        val hasNote = !session.noteObject?.text.isNullOrBlank()
        // Without a context, for example after detaching, the tint is left unchanged.
        context?.let {
            val tint = it.getColor(if(hasNote) R.color.colorAccent else R.color.white)
            noteButton.setCompoundDrawableTintList(ColorStateList.valueOf(tint))
            noteButton.setTextColor(tint)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setHasOptionsMenu(true)

        session = SessionManager.currentSession
        // These strings are the empty-list texts used when the session has no drills.
        setHeaderText(getString(R.string.no_drills_sessiondetail), getString(R.string.no_drills_sessiondetail_description))

        val name = session.title
        val programme = session.programme?.title
        val ageGroup = session.ageLevel?.ageGroup_?.title
        val ageLevel = session.ageLevel?.title

        header.setVisibility(View.VISIBLE)

        nameText.text = name
        detailOneText.text = programme
        detailTwoText.text = ageGroup
        detailThreeText.text = ageLevel

        // The header colors are fixed here and ignore the session's data.
        header.setBackgroundColor(resources.getColor(R.color.colorSplash, null))

        var titleColor = resources.getColor(R.color.colorTitleText, null)
        nameText.setTextColor(titleColor)
        detailOneText.setTextColor(titleColor)
        detailTwoText.setTextColor(titleColor)
        detailThreeText.setTextColor(titleColor)

        if(showEditButton) {
            noteButton.setVisibility(View.VISIBLE)
            noteButton.setOnClickListener(NoteClickListener(this))
        }

        activity?.let {
            (activity as MainActivity).setTitle(getString(R.string.session_detail))

            sessionAdapter = SessionDrillAdapter(activity, session)

            // This must be assigned before setupRecycler binds rows, because the adapter passes it
            // with `!!` to bindLockedRow for every drill row.
            sessionAdapter.onItemClickListener = object : ItemAdapter.OnItemClickListener {
                override fun onItemClick(view: View, i: Int) {
                    // This returns early if the fragment is no longer attached, before
                    // requireActivity below would throw.
                    activity as MainActivity? ?: return

                    val activity = requireActivity() as MainActivity

                    // Navigation happens only inside the ad callback, and its flag `b` is handed
                    // to runWhenResumed together with the navigation block.
                    PurchaseManager.instance.showRewardedAd(
                        activity,
                        "ca-app-pub-0000000000000000/0000000000",
                        showLoading = true
                    ) { b ->
                        runWhenResumed(b) {
                            var fragment = DrillAddFragment()
                            // Drill rows carry their Drill in obj2, and the position `i` is
                            // resolved when the ad finishes rather than at click time.
                            var drill = sessionAdapter.getItem(i).obj2 as Drill
                            // The drill goes to PracticeRecordManager before DrillAddFragment is
                            // shown, so the new fragment can read it from there.
                            PracticeRecordManager.setPracticeFromDrill(drill)
                            fragment.filterEnabled = false
                            // This fragment is passed as the one to hide, and onHiddenChanged
                            // refreshes the list when it is shown again.
                            FragmentNavigator.replaceHidingFragment(
                                requireActivity(),
                                fragment,
                                this@SessionDetailFragment
                            )
                        }
                    }
                }
            }

            // The delete dialog texts are the drill-specific wording for removing rows from this
            // list.
            setupRecycler(
                it,
                sessionAdapter,
                true,
                deleteDialogTitle = getString(R.string.delete_drills),
                deleteDialogMessage = getString(R.string.delete_drill_message)
            )

            fab.setOnClickListener(ThemeClickListener(this))

        }

        // This runs after the adapter exists, so the empty state and the note tint reflect the
        // loaded session.
        updateEmptyState()

        // Every view creation stamps the session as updated now and persists it, even if nothing
        // was changed.
        SessionManager.currentSession.updatedDate = Calendar.getInstance().time
        SessionManager.save()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        if(!hidden) {
            activity?.let{
                (activity as MainActivity).setTitle(getString(R.string.session_detail))
            }
            // Drills may have been added while the fragment was hidden, so the grouped list is
            // rebuilt from the session before redrawing.
            sessionAdapter.updateItems(FootballManager.groupDrillsByPhase(session).toMutableList())
            sessionAdapter.notifyDataSetChanged()
            updateEmptyState()
        }
    }

}
