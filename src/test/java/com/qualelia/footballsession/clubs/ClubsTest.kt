/*
 * Robolectric tests of the club screens reached from a new report's details form: picking a club,
 * creating one through the logo, name, e-mail and colour steps, the five-club limit, and deleting
 * a club with a swipe. Clubs are put on the server with saveClubOnServer and read back through
 * ApiClient's club API. The screens are driven with helpers shared with the reports tests: row,
 * swipe, latestDialog and openNewReportForm.
 */
package com.qualelia.footballsession.clubs

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.colorpicker.ClubNameFragment
import app.colorpicker.ClubSelectFragment
import app.colorpicker.ColorPickerFragment
import app.colorpicker.EmailFragment
import app.colorpicker.LogoFragment
import app.football.data.ApiClient
import app.report.ui.NewReportFragment
import com.qualelia.footballsession.AppTest
import com.qualelia.footballsession.R
import com.qualelia.footballsession.model.ClubListing
import com.qualelia.footballsession.reports.latestDialog
import com.qualelia.footballsession.reports.openNewReportForm
import com.qualelia.footballsession.reports.reportsHome
import com.qualelia.footballsession.reports.row
import com.qualelia.footballsession.reports.saveClubOnServer
import com.qualelia.footballsession.reports.swipe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

class ClubsTest : AppTest() {

    /** Opens the clubs screen from the club row of a new report's details form. */
    private fun clubs(a: FragmentActivity): ClubSelectFragment {
        // The tap goes to the field view of the row at position 5 of the form, not to the row
        // itself.
        openNewReportForm(a).recycler.row(5).findViewById<View>(R.id.field).performClick()
        idle()
        val clubs = shown(a, ClubSelectFragment::class.java)!!
        // The test treats the add button becoming enabled as the sign that the club list has
        // arrived.
        waitFor("clubs loaded") { clubs.fab.isEnabled }
        return clubs
    }

    /**
     * Reads the server's club titles through the app's own API client, with the Logger callback
     * storing them. A call that returns no extra leaves titles null, so waitFor keeps waiting
     * instead of returning.
     */
    private fun serverClubs(): List<String?> {
        var titles: List<String?>? = null
        ApiClient.clubApi.getClubs(object : ApiClient.Logger<ClubListing>() {
            override fun logWithExtra(success: Boolean, message: String, extra: ClubListing?) { titles = extra?.clubs?.map { it.title } }
        })
        waitFor("club list") { titles != null }
        return titles!!
    }

    /**
     * Collects the text of every TextView under v, depth first in child order; a view that is
     * neither a TextView nor a ViewGroup gives an empty list. This lets the test find a message in
     * a dialog without knowing its layout ids.
     */
    private fun texts(v: View): List<String> =
            if (v is TextView) listOf(v.text.toString()) else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { texts(g.getChildAt(it)) } }.orEmpty()

    @Test
    fun pickingAClubPutsItIntoTheReportForm() {
        val a = reportsHome().get()
        saveClubOnServer("Town FC", "#1E88E5")
        saveClubOnServer("City FC", "#FB8C00")
        val clubs = clubs(a)
        assertEquals(listOf("Town FC", "City FC"), (0..1).map { clubs.recycler.row(it).findViewById<TextView>(R.id.tv_club_title).text.toString() })
        // The row background is the club's colour: City FC, saved with #FB8C00, is row 1.
        assertEquals(Color.parseColor("#FB8C00"), (clubs.recycler.row(1).findViewById<View>(R.id.ll_club).background as ColorDrawable).color)
        // Picasso hands its finished loads over in batches, after a delay on the app's clock.
        waitFor("logos") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); (0..1).all { clubs.recycler.row(it).findViewById<ImageView>(R.id.civ_club_image).drawable is BitmapDrawable } }
        shot(a, "clubs-pick")

        clubs.recycler.row(1).performClick()
        idle()
        val form = shown(a, NewReportFragment::class.java)!!
        // Picking a club returns to the form, with the club's title in the field and the club set
        // on the report source.
        assertEquals("City FC", form.recycler.row(5).findViewById<EditText>(R.id.field).text.toString())
        assertEquals("City FC", form.reportSource.club?.title)
    }

    @Test
    fun creatingAClubRunsLogoNameEmailAndColourThenSavesIt() {
        val a = reportsHome().get()
        // The permissions are granted up front so that the logo tap is not answered with a
        // permission request; the test expects an activity started for result instead.
        shadowOf(a.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        val clubs = clubs(a)
        clubs.fab.performClick()
        idle()

        val logo = shown(a, LogoFragment::class.java)!!
        // Each step's button stays disabled until that step has input: a picked image, a typed
        // name, or a chosen colour.
        assertFalse(logo.fab.isEnabled)
        logo.image.performClick()
        val picked = File(a.cacheDir, "crest.png").apply {
            outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // The picker's result is a file URI to a 64 by 64 red PNG, handed back as RESULT_OK for
        // the intent that the logo tap started.
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        idle()
        assertTrue(logo.fab.isEnabled)
        shot(a, "club-logo")
        logo.fab.performClick()
        idle()

        val name = shown(a, ClubNameFragment::class.java)!!
        assertFalse(name.fab.isEnabled)
        name.input.setText("Rovers")
        assertTrue(name.fab.isEnabled)
        shot(a, "club-name")
        name.fab.performClick()
        idle()

        val email = shown(a, EmailFragment::class.java)!!
        email.input.setText("rovers@example.com")
        shot(a, "club-email")
        email.fab.performClick()
        idle()

        val colour = shown(a, ColorPickerFragment::class.java)!!
        assertFalse(colour.fab.isEnabled)
        colour.list.row(4).performClick()
        shot(a, "club-colour")
        colour.fab.performClick()
        // Saving returns to the club list, whose only item must then be Rovers.
        waitFor("club listed") { clubs.isVisible && clubs.adapter?.items?.map { it.title } == listOf("Rovers") }
        shot(a, "club-saved")
        val club = clubs.adapter!!.items.single()
        assertEquals("rovers@example.com", club.email)
        // The logo holds the server's media path; it is passed as the assertion message so that a
        // failure shows it.
        assertTrue(club.logo, club.logo!!.startsWith("/media/clubs/"))
        // The server must list exactly this one club as well.
        assertEquals(listOf("Rovers"), serverClubs())
    }

    @Test
    fun atFiveClubsTheFabShowsTheMaximumMessage() {
        val a = reportsHome().get()
        // Five clubs, Club 0 to Club 4, are saved, which reaches the limit before the screen
        // opens.
        repeat(5) { saveClubOnServer("Club $it") }
        val clubs = clubs(a)
        clubs.fab.performClick()
        idle()
        val dialog = latestDialog()
        assertTrue(dialog.isShowing)
        // The message is found by walking the dialog's decor view, and the clubs screen stays
        // shown behind the dialog.
        assertTrue(texts(dialog.window!!.decorView).contains(a.getString(R.string.maximum_entry_reached)))
        shot(a, "clubs-maximum")
        assertTrue(shown(a, ClubSelectFragment::class.java) != null)
    }

    @Test
    fun aSwipedClubIsDeletedOnTheServerAfterAsking() {
        val a = reportsHome().get()
        saveClubOnServer("Town FC")
        saveClubOnServer("City FC")
        val clubs = clubs(a)
        // Swiping row 0, Town FC, asks first; only the positive answer deletes it, both in the
        // list and on the server.
        clubs.recycler.swipe(0)
        shot(a, "club-delete-ask")
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("club deleted") { clubs.adapter?.items?.map { it.title } == listOf("City FC") }
        assertEquals(listOf("City FC"), serverClubs())
    }
}
