/*
 * Shows the profile held by UserManager as a form list and lets the user edit and upload it.
 * onViewCreated builds rows from UserManager.profile with buildFormItems and hands them to a
 * FormAdapter, and the options menu switches that adapter between read-only and editable. On the
 * update item, values are read back from rows found by their label, copied into
 * UserManager.profile, and sent to the server as a string map while a blocking progress dialog is
 * shown. The response listener closes the dialog and makes the form read-only again, then either
 * writes the profile to a local JSON file or reloads it and rebuilds the rows.
 */
package app.devices

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import app.api.ProfileApi
import app.api.ProfileUpdateCallback
import app.football.data.ApiClient
import app.football.data.UserManager
import app.form.BaseListFragment
import app.form.FormAdapter
import app.form.FormItem
import app.form.FormListener
import app.form.IndexTag
import app.media.FragmentNavigator
import app.media.ImagePicker
import com.google.gson.GsonBuilder
import com.qualelia.footballsession.R
import com.qualelia.footballsession.model.Note
import com.qualelia.footballsession.model.Profile
import com.qualelia.footballsession.view.App
import com.qualelia.footballsession.view.MainActivity
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Acts as its own FormListener, so the adapter reports back to it and opens child fragments
 * through showDialog.
 */
class ProfileFragment : BaseListFragment<FormItem>(), FormListener {
    /**
     * One picker is created per view and shared by the photo row and by the activity-result and
     * permission callbacks.
     */
    lateinit var imagePicker: ImagePicker

    /**
     * Row labels, read from string resources in onViewCreated; they also serve as the keys
     * findItem uses when reading edited values back, so two equal labels would leave one row
     * unreachable.
     */
    lateinit var photoLabel: String
    lateinit var infoLabel: String
    lateinit var nameLabel: String
    lateinit var birthDateLabel: String
    lateinit var mainClubLabel: String
    lateinit var telephoneLabel: String
    lateinit var qualificationLabel: String
    lateinit var goalLabel: String

    /**
     * Assigned in onViewCreated; onCreateOptionsMenu and onHiddenChanged read it, so they must not
     * run before the view is created.
     */
    lateinit var formAdapter: FormAdapter
    /**
     * Only one of the two menu items is visible at a time, matching formAdapter.editable.
     */
    lateinit var editMenuItem: MenuItem
    lateinit var finishedMenuItem: MenuItem


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without this, onCreateOptionsMenu is not called and there is no way to enter edit mode.
        setHasOptionsMenu(true)

        val activity = activity as MainActivity
        // Must be built before buildFormItems, which puts it into the photo row.
        imagePicker = ImagePicker(activity, this)

        photoLabel = getString(R.string.profile_photo_label)
        infoLabel = getString(R.string.profile_info_label)
        nameLabel = getString(R.string.profile_name_label)
        birthDateLabel = getString(R.string.profile_birth_label)
        mainClubLabel = getString(R.string.profile_main_club_label)
        telephoneLabel = getString(R.string.profile_telephone_label)
        qualificationLabel = getString(R.string.profile_qualification_label)
        goalLabel = getString(R.string.profile_goal_label)

        activity?.apply {
            setTitle(getString(R.string.profile))
        }

        // The list base class supplies a floating button, and it is hidden on this screen.
        fab.visibility = View.GONE

        activity?.apply {
            // Rows start from the current in-memory profile.
            val items = buildFormItems(UserManager.profile)
            formAdapter = FormAdapter(this@apply, items, this@ProfileFragment, false)
            setupRecycler(this@apply, formAdapter, swipeEnabled = false, dividerEnabled = false)
            // A maximum of zero for view type 0 keeps no spare views of that type in the pool, so
            // such rows are never reused for another position.
            recycler.recycledViewPool.setMaxRecycledViews(0, 0)
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            activity?.apply {
                title = context?.getString(R.string.profile)
            }
            // Redraws the rows when the fragment is shown again after showDialog hid it behind
            // another one.
            formAdapter.notifyDataSetChanged()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.profile_menu, menu)

        editMenuItem = menu.findItem(R.id.profile_edit)
        finishedMenuItem = menu.findItem(R.id.profile_update)
        // Visibility is taken from the adapter, so a menu rebuilt while editing still shows the
        // finish item.
        editMenuItem.isVisible = !formAdapter.editable
        finishedMenuItem.isVisible = formAdapter.editable

        editMenuItem.actionView.setOnClickListener(ListButtonClickListener(this))
        finishedMenuItem.actionView.setOnClickListener(OtherButtonClickListener(this))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.profile_edit -> {
                editMenuItem.isVisible = false
                finishedMenuItem.isVisible = true
                formAdapter.editable = true
                formAdapter.notifyDataSetChanged()
            }
            R.id.profile_update -> {
                val profile = UserManager.profile
                // Only a newly picked bitmap replaces the photo; with no bitmap the stored photo
                // is left as it is.
                formAdapter.findItem(photoLabel)?.imagePicker?.bitmap?.apply {
                    profile.setPhoto(this)
                }
                // Edits are written straight into UserManager.profile before the server answers; a
                // failed update relies on loadProfile in the listener to undo them.
                profile.name = formAdapter.findItem(nameLabel)?.field
                profile.main_club = formAdapter.findItem(mainClubLabel)?.field
                // Long text rows keep their value in Note.text rather than in field, matching how
                // buildFormItems builds them.
                profile.qualification = formAdapter.findItem(qualificationLabel)?.note?.text
                profile.goal = formAdapter.findItem(goalLabel)?.note?.text
                profile.telephone = formAdapter.findItem(telephoneLabel)?.field
                try {
                    // The birth date row text is parsed with the full UK date style; on a
                    // ParseException dob becomes null, and a null dob is left out of the request
                    // map below.
                    val simpleDateFormat =
                        DateFormat.getDateInstance(DateFormat.FULL, Locale.UK)
                    simpleDateFormat.parse(formAdapter.findItem(birthDateLabel)?.field)?.let { date -> profile.dob = date }
                } catch (e: ParseException) {
                    profile.dob = null
                    e.printStackTrace()
                }
                val layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                val progressBar = ProgressBar(activity as MainActivity)
                progressBar.isIndeterminate = true
                progressBar.layoutParams = layoutParams
                val layout = LinearLayout(activity as MainActivity)
                layout.addView(progressBar)
                // The dialog cannot be cancelled by back or by an outside touch, so it closes only
                // through dismiss in the listener.
                val dialog =
                    AlertDialog.Builder(activity as MainActivity).apply {
                        setCancelable(false)
                        setView(layout)
                    }.create()
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog.show()

                // Called with success, a message and the profile returned by the server; it is
                // built before the request so that it can capture dialog.
                val listener = object : ApiClient.Logger<Profile>() {
                    override fun logWithExtra(success: Boolean, message: String, extra: Profile?) {
                        val profileUpdated: Profile? = extra
                        activity?.apply {
                            val imm =
                                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                            if (imm != null && imm.isActive) {
                                // When nothing has focus, a newly made view is used instead, and
                                // such a view has no window token.
                                imm.hideSoftInputFromWindow((currentFocus ?: View(this)).windowToken, 0)
                            }
                        }
                        // Whatever the outcome, the form goes back to read-only and the menu back
                        // to the edit item.
                        dialog.dismiss()
                        finishedMenuItem.isVisible = false
                        editMenuItem.isVisible = true
                        formAdapter.editable = false
                        formAdapter.notifyDataSetChanged()
                        // update profile info
                        if (success) {
                            if (null != profileUpdated) {
                                // Only photo_url is taken from the reply; other fields keep the
                                // values the user entered.
                                profileUpdated.photo_url?.apply {
                                    UserManager.profile.photo_url = this
                                }
                            }

                            // The whole profile is serialized with Gson into the app files
                            // directory under UserManager.profileFileName, overwriting any earlier
                            // file.
                            val file = File(
                                App.appContext?.filesDir?.path,
                                UserManager.profileFileName
                            )
                            BufferedWriter(FileWriter(file)).use {
                                val profileGson = GsonBuilder()
                                profileGson.create().toJson(UserManager.profile, it)
                                Log.d(UserManager.TAG, "Profile saving Ok: ")
                            }
                        } else {
                            // Discards the unsent edits held in memory before the rows are rebuilt
                            // from the reloaded profile.
                            UserManager.loadProfile()
                            // reset info
                            val items = buildFormItems(UserManager.profile)
                            formAdapter.items = items.toMutableList()
                            formAdapter.notifyDataSetChanged()
                        }
                    }
                }

                // send the edited profile fields to the server
                val service = ApiClient.profileApi
                // Every key below is put in the map even when its value is null, except dob, which
                // is added only when set; fav_team, cur_club and preferred_position are not on the
                // form and are passed through unchanged.
                val map = HashMap<String, String?>()
                val dob = profile.dob
                if (dob != null) {
                    map["dob"] = SimpleDateFormat("yyyy-MM-dd", Locale.UK).format(dob)
                }
                map["name"] = profile.name
                map["photo"] = profile.photo
                map["main_club"] = profile.main_club
                map["qualification"] = profile.qualification
                map["goal"] = profile.goal
                map["telephone"] = profile.telephone
                map["fav_team"] = profile.fav_team
                map["cur_club"] = profile.cur_club
                map["preferred_position"] = profile.preferred_position
                service.retrofit.create(ProfileApi.ProfileService::class.java).updateProfile(map as Map<String, String>)
                    .enqueue(ProfileUpdateCallback(service, listener))
            }
            else -> return false
        }

        // Reached for both handled items; other ids return false above so that the host can handle
        // them.
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result goes to the picker after the default handling.
        imagePicker.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Only permissions and grant results are forwarded; the request code is not.
        imagePicker.onRequestPermissionsResult(permissions, grantResults)
    }

    /**
     * Returns null for every option.
     */
    override fun labelFor(optionItem: IndexTag): String? = null

    /**
     * Validity and option changes are ignored on this screen.
     */
    override fun onValidityChanged(isValid: Boolean) {

    }

    override fun onOptionChanged(optionItem: IndexTag) {

    }

    override fun showDialog(fragment: Fragment) {
        // This fragment is passed to the navigator along with the new one, and onHiddenChanged
        // refreshes it when it becomes visible again.
        FragmentNavigator.replaceHidingFragment(activity as MainActivity, fragment, this)
    }

    /**
     * Each item's key is a label string, and the update path finds items by these keys, so the
     * labels must differ from one another. All labels and imagePicker must be assigned before
     * this is called.
     */
    fun buildFormItems(profile: Profile): MutableList<FormItem> {
        // Row order in the array is the order on screen; the name and main club rows use
        // FormItem's default type.
        val photoUrl = profile.photo_url
        return arrayOf(
            FormItem(
                type = 5,
                label = photoLabel,
                disabled = false,
                imagePicker = imagePicker,
                photoUrl = photoUrl
            ),
            FormItem(
                type = 7,
                label = infoLabel,
                field = context?.getString(R.string.profile_info)
            ),
            FormItem(
                label = nameLabel,
                disabled = false,
                field = profile.name,
                hint = context?.getString(R.string.name_required)
            ),
            FormItem(
                type = 4,
                label = birthDateLabel,
                disabled = false,
                field = profile.birthDate,
                hint = context?.getString(R.string.profile_date_hint)
            ),
            FormItem(
                label = mainClubLabel,
                disabled = false,
                field = profile.main_club,
                hint = context?.getString(R.string.profile_main_club_hint)
            ),
            FormItem(
                type = 6,
                label = telephoneLabel,
                disabled = false,
                field = profile.telephone,
                hint = context?.getString(R.string.profile_telephone_hint)
            ),
            FormItem(
                type = 3,
                label = qualificationLabel,
                disabled = false,
                note = Note(
                    text = profile.qualification,
                    hint = context?.getString(R.string.profile_qualification_long_hint),
                    title = qualificationLabel
                ),
                hint = context?.getString(R.string.profile_qualification_hint)
            ),
            FormItem(
                type = 3,
                label = goalLabel,
                disabled = false,
                note = Note(
                    text = profile.goal,
                    hint = context?.getString(R.string.profile_goals_long_hint),
                    title = goalLabel
                ),
                hint = context?.getString(R.string.profile_goals_hint)
            )
        ).toMutableList()
    }

    companion object {
        const val DEFAULT_FLAGS = 0
    }
}
