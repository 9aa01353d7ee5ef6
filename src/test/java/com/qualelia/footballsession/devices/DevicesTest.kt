/*
 * Robolectric tests of the device and account screens: the guidance web page, About, the list of
 * logged-in devices, resources with their locks and rewarded ad, the profile form, and the
 * privacy, terms and ads entries. Each test signs in, starts MainActivity and opens a screen by
 * passing a drawer MenuItem to the drawer helper. It then checks views, server replies read back
 * over HTTP as another device, and the singletons UserManager, PurchaseManager and
 * ResourceManager. The @After hook clears the subscription and the profile, because those
 * singletons outlive a test.
 */
package com.qualelia.footballsession.devices

import android.app.Activity
import android.content.Intent
import android.app.DatePickerDialog
import android.widget.ImageView
import ads.consent.PurchaseManager
import backend.BackendServer
import org.junit.After
import org.robolectric.shadows.ShadowToast
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import ads.consent.ConsentManager
import app.devices.AboutFragment
import app.devices.DevicesFragment
import app.devices.PdfViewerFragment
import app.devices.ProfileFragment
import app.devices.ResourceListFragment
import app.devices.TermsWebFragment
import app.football.data.ResourceManager
import app.football.data.UserManager
import app.form.NoteFragment
import app.home.WebImageHandler
import app.purchase.ui.PurchaseDetailFragment
import com.github.chrisbanes.photoview.PhotoView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import com.google.android.ump.ConsentInformation
import com.google.gson.JsonParser
import com.qualelia.footballsession.AppTest
import com.qualelia.footballsession.R
import com.qualelia.footballsession.model.Profile
import com.qualelia.footballsession.view.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWebView
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

class DevicesTest : AppTest() {

    /**
     * Selects a drawer item by handing its MenuItem to the drawer helper's listener, which skips
     * opening and tapping the drawer.
     */
    private fun drawer(main: MainActivity, id: Int) {
        val menu = main.findViewById<NavigationView>(R.id.drawer_view).menu
        main.drawerHelper.onNavigationItemSelected(menu.findItem(id))
        idle()
    }

    /**
     * Opens a drawer screen and returns the fragment of class c once shown finds it; the class's
     * simple name labels the wait.
     */
    private fun <T : androidx.fragment.app.Fragment> open(main: MainActivity, id: Int, c: Class<T>): T {
        drawer(main, id)
        waitFor(c.simpleName) { shown(main, c) != null }
        return shown(main, c)!!
    }

    /**
     * Scrolls to position i and returns its item view. No measure or layout is forced here, so the
     * activity must already have laid out rows, or the !! throws.
     */
    private fun row(list: androidx.recyclerview.widget.RecyclerView, i: Int): View {
        list.scrollToPosition(i)
        idle()
        return list.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * The cast fails the test if the latest dialog is not an AlertDialog.
     */
    private fun latestAlert() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun guidancePageStaysInsideGoesBackAndZoomsImages() {
        signIn()
        val main = startMain().get()
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_guidance
        idle()
        val web = main.drawerHelper.home.webFragment
        val wv = web.webView
        // The guidance tab loads the bundled index page, and the custom title shows the guidance
        // string.
        assertEquals("file:///android_asset/bootstrap-4.3.1-dist/index.html", shadowOf(wv).lastLoadedUrl)
        assertEquals(main.getString(R.string.guidance), main.findViewById<TextView>(R.id.custom_title).text.toString())
        shot(main, "devices-guidance")
        // a link on the page: loaded in the same view, no browser started
        val link = "file:///android_asset/bootstrap-4.3.1-dist/TOUA.html"
        // A true result from shouldOverrideUrlLoading means the client handled the link itself,
        // here by loading it into the same WebView, as lastLoadedUrl shows.
        assertTrue(shadowOf(wv).webViewClient.shouldOverrideUrlLoading(wv, link))
        assertEquals(link, shadowOf(wv).lastLoadedUrl)
        assertNull(shadowOf(main).nextStartedActivity)
        // back steps through the page's history (kept by the web engine: recorded here, as
        // Robolectric's WebView keeps none), then stays on the first page with the app open
        shadowOf(wv).pushEntryToHistory("file:///android_asset/bootstrap-4.3.1-dist/index.html")
        shadowOf(wv).pushEntryToHistory(link)
        // Two back presses: the first goes from the link back to index; the second finds no
        // earlier page and leaves the app on index without finishing.
        for (i in 1..2) {
            main.onBackPressed()
            idle()
            assertEquals("file:///android_asset/bootstrap-4.3.1-dist/index.html", wv.originalUrl)
        }
        assertFalse(main.isFinishing)
        // an image tapped; the web engine answers the fragment's requestFocusNodeHref with its src
        shadowOf(wv).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, null))
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) wv.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10f, 10f, 0))
        val msg = Handler(Looper.getMainLooper(), WebImageHandler(web)).obtainMessage()
        msg.data.putString("src", "file:///android_asset/bootstrap-4.3.1-dist/img/pitch.png")
        msg.sendToTarget()
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The zoom dialog holds a PhotoView, and the image counts as loaded once its drawable is a
        // BitmapDrawable.
        val photo = dialog.findViewById<PhotoView>(R.id.pv_photoview)
        // Picasso hands its results over after a 200 ms delay on Robolectric's clock
        waitFor("image loaded") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)); photo.drawable is BitmapDrawable }
        shot(main, "devices-guidance-image")
    }

    @Test
    fun aboutShowsVersionBuildDeveloperAndCompany() {
        signIn()
        val main = startMain().get()
        open(main, R.id.navigation_about, AboutFragment::class.java)
        assertEquals("Version 1.09(#62)", main.findViewById<TextView>(R.id.tv_version).text.toString())
        assertEquals("Build 62", main.findViewById<TextView>(R.id.tv_build).text.toString())
        assertEquals(main.getString(R.string.corporate_name), main.findViewById<TextView>(R.id.tv_developer).text.toString())
        assertEquals(main.getString(R.string.license), main.findViewById<TextView>(R.id.tv_company).text.toString())
        shot(main, "devices-about")
    }

    @Test
    fun devicesListedAndAnotherLoggedOut() {
        val email = signIn()
        // A second login for the same email under app id tablet1 gives the account two devices.
        val tablet = otherDevice(email, "tablet1")
        val main = startMain().get()
        val devices = open(main, R.id.navigation_devices, DevicesFragment::class.java)
        waitFor("two devices") { devices.adapter?.itemCount == 2 }
        val items = devices.adapter!!.items
        // Rows are found by app_id, so this device's row (current marker visible) and the tablet's
        // row (marker invisible) are checked in whatever order they appear.
        val mine = items.indexOfFirst { it.app_id == UserManager.appId }
        val other = items.indexOfFirst { it.app_id == "tablet1" }
        assertEquals(View.VISIBLE, row(devices.recycler, mine).findViewById<View>(R.id.tv_current).visibility)
        assertEquals(View.INVISIBLE, row(devices.recycler, other).findViewById<View>(R.id.tv_current).visibility)
        shot(main, "devices-list")
        // Tapping the other device asks first; the positive answer logs it out, and the list
        // reloads to this device alone.
        row(devices.recycler, other).performClick()
        shot(main, "devices-ask")
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("list reloaded") { devices.adapter!!.itemCount == 1 }
        assertEquals(UserManager.appId, devices.adapter!!.items[0].app_id)
        // the server has logged the tablet out
        assertTrue(httpAs(tablet, "GET", "/api/rv2/ping/").contains("Invalid token"))
    }

    @Test
    fun deviceAlreadyLoggedOutElsewhereShowsServerMessageAndListStays() {
        val email = signIn()
        val tablet = otherDevice(email, "tablet3")
        val main = startMain().get()
        val devices = open(main, R.id.navigation_devices, DevicesFragment::class.java)
        waitFor("two devices") { devices.adapter?.itemCount == 2 }
        // The tablet first logs itself out through the devices endpoint, so this device's logout
        // request finds nothing. The toast shows the server's "Not Found" and the list keeps both
        // rows.
        httpAs(tablet, "POST", "/api/rv2/devices/", "app_id=tablet3&application=COACH")
        row(devices.recycler, devices.adapter!!.items.indexOfFirst { it.app_id == "tablet3" }).performClick()
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("server's answer") { ShadowToast.getTextOfLatestToast() == "Not Found" }
        assertEquals(2, devices.adapter!!.itemCount)
    }

    /** The next test's user starts without this one's profile (and its free package) in memory. */
    @After
    fun noSubscription() {
        // This runs after every test in the class, including the tests that set no free package.
        PurchaseManager.currentSubscription = null
        UserManager.profile = Profile()
    }

    @Test
    fun subscriberOpensComprehensiveResourcesWithoutTheAd() {
        val email = signIn()
        // The subscription is waited for before the list is opened, so the list is built for a
        // subscriber.
        BackendServer.setFreeUserPackage(email, "subs_comprehensive_yearly")
        val main = startMain().get()
        waitFor("subscription") { PurchaseManager.currentSubscription?.sku == "subs_comprehensive_yearly" }
        val res = open(main, R.id.navigation_resources, ResourceListFragment::class.java)
        waitFor("resources") { (res.adapter?.itemCount ?: 0) > 0 }
        // open: Free and Comprehensive packages; the Optimum-only one stays locked
        assertEquals(listOf("Four corner assessment", "Getting started", "Session planning guide", "Advanced player pathway"),
                res.adapter!!.items.map { it.title })
        assertEquals(listOf(View.GONE, View.GONE, View.GONE, View.VISIBLE),
                (0..3).map { row(res.recycler, it).findViewById<View>(R.id.iv_lock).visibility })
        // no ad offered: the PDF opens straight away
        row(res.recycler, 0).performClick()
        // The elvis operator binds tighter than >, so a missing viewer counts as 0 pages; no
        // dialog step comes between the tap and the viewer.
        waitFor("pdf shown") { shown(main, PdfViewerFragment::class.java)?.pdfView?.pageCount ?: 0 > 0 }
    }

    @Test
    fun resourcesLockedByPackageOpenOneAfterAdLockedOneToPurchase() {
        signIn()
        val controller = startMain()
        val main = controller.get()
        val res = open(main, R.id.navigation_resources, ResourceListFragment::class.java)
        waitFor("resources") { (res.adapter?.itemCount ?: 0) > 0 }
        // the Coach application's four resources, open ones first; only the Free package's one is open
        assertEquals(listOf("Getting started", "Advanced player pathway", "Four corner assessment", "Session planning guide"),
                res.adapter!!.items.map { it.title })
        // For a free user only "Getting started" is open, and it is sorted first.
        assertEquals(listOf(View.GONE, View.VISIBLE, View.VISIBLE, View.VISIBLE),
                (0..3).map { row(res.recycler, it).findViewById<View>(R.id.iv_lock).visibility })
        shot(main, "devices-resources")
        // a locked one: the purchase screen
        row(res.recycler, 1).performClick()
        waitFor("purchase screen") { shown(main, PurchaseDetailFragment::class.java) != null }
        main.onBackPressed()
        idle()
        // the list's new view registers it once for the loaded resources
        assertEquals(1, ResourceManager.listeners.count { it === res })
        // an open one: the rewarded-ad offer, watch, then the PDF
        row(res.recycler, 0).performClick()
        shot(main, "devices-resources-ad")
        // Positive means watch the ad; the offer dialog closing marks the ad as done.
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("ad watched") { !ShadowDialog.getLatestDialog().isShowing }
        // the real ad covers the app with its own activity: the app pauses and resumes
        controller.pause().resume()
        waitFor("pdf viewer") { main.supportFragmentManager.findFragmentByTag(PdfViewerFragment::class.java.name) != null }
        val pdf = main.supportFragmentManager.findFragmentByTag(PdfViewerFragment::class.java.name) as PdfViewerFragment
        waitFor("pdf shown") { pdf.pdfView.pageCount > 0 }
        // The download progress ends at 100% and its dialog closes, and the PDF is cached as
        // resource-1.pdf in the cache dir.
        assertEquals("100%", pdf.progressDialog.views.progressText.text.toString())
        assertFalse(pdf.progressDialog.dialog.isShowing)
        assertTrue(File(main.cacheDir, "resource-1.pdf").length() > 0)
        shot(main, "devices-resources-pdf")
    }

    @Test
    fun profileFromServerEditedUpdatedKeptAndRestoredOnFailure() {
        val email = signIn()
        val tablet = otherDevice(email, "tablet2")
        // Another device sets main club and telephone on the server before this device starts, so
        // the profile shown must have come from the server.
        httpAs(tablet, "PUT", "/api/rv2/player_profile/", "main_club=Rovers+FC&telephone=0777")
        val main = startMain().get()
        waitFor("server profile") { UserManager.profile.main_club == "Rovers FC" }
        val profile = open(main, R.id.navigation_profile, ProfileFragment::class.java)
        // Finds a form field's EditText by its label through the adapter's items, so the row
        // position follows the form's own order.
        fun field(label: String) = row(profile.recycler, profile.formAdapter.items.indexOfFirst { it.label == label })
                .findViewById<EditText>(R.id.field)
        assertEquals("Rovers FC", field(profile.mainClubLabel).text.toString())
        // Fields are read-only until Edit is tapped.
        assertFalse(field(profile.nameLabel).isEnabled)
        val photo = row(profile.recycler, 0).findViewById<ImageView>(R.id.civ_user_photo)
        // Each idleFor call advances Robolectric's clock by 250 ms, so delayed image loads get
        // delivered.
        waitFor("server's photo") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)); photo.drawable is BitmapDrawable }
        shot(main, "devices-profile")
        // edit: the fields open, a photo is picked
        profile.editMenuItem.actionView!!.performClick()
        idle()
        assertTrue(field(profile.nameLabel).isEnabled)
        // The name is typed in lower case; the saved file and the server must hold it with each
        // word capitalised.
        field(profile.nameLabel).setText("jane quinn")
        field(profile.birthDateLabel).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePickerDialog months start at 0, so month 4 is May. The field shows the long weekday
        // form, and the server receives the date as yyyy-MM-dd.
        picker.updateDate(1990, 4, 17)
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()
        assertEquals("Thursday, 17 May 1990", field(profile.birthDateLabel).text.toString())
        field(profile.qualificationLabel).performClick()
        waitFor("note screen") { shown(main, NoteFragment::class.java) != null }
        shown(main, NoteFragment::class.java)!!.apply { etNote.setText("UEFA B licence"); fab.performClick() }
        waitFor("back on the profile") { shown(main, ProfileFragment::class.java) != null }
        assertEquals("UEFA B licence", field(profile.qualificationLabel).text.toString())
        // without the permissions, one request asks for all that the picker needs
        row(profile.recycler, 0).findViewById<View>(R.id.civ_user_photo).performClick()
        assertEquals(listOf(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA), shadowOf(main).lastRequestedPermission.requestedPermissions.toList())
        shadowOf(main.application).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA)
        row(profile.recycler, 0).findViewById<View>(R.id.civ_user_photo).performClick()
        val chooser = shadowOf(main).nextStartedActivityForResult
        val picked = File(main.cacheDir, "picked.png")
        FileOutputStream(picked).use { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The chooser's RESULT_OK carries a file URI to a 40 by 40 red PNG.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        idle()
        shot(main, "devices-profile-edit")
        // update: sent to the server, kept on disk; progress shows until the reply
        profile.finishedMenuItem.actionView!!.performClick()
        // Finished shows a progress dialog at once; it is gone by the time the profile file on
        // disk holds the new name.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        val saved = File(main.filesDir, UserManager.profileFileName)
        waitFor("saved") { saved.exists() && saved.readText().contains("Jane Quinn") }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // Read back as the tablet: the server must hold the name, dob, qualification and a photo
        // path under /media/photos/, the same photo_url the app kept.
        val onServer = JsonParser.parseString(httpAs(tablet, "GET", "/api/rv2/player_profile/")).asJsonObject["profile"].asJsonObject
        assertEquals("Jane Quinn", onServer["name"].asString)
        assertEquals("1990-05-17", onServer["dob"].asString)
        assertEquals("UEFA B licence", onServer["qualification"].asString)
        assertTrue(onServer["photo_url"].asString.startsWith("/media/photos/"))
        assertEquals(onServer["photo_url"].asString, UserManager.profile.photo_url)
        assertFalse(field(profile.nameLabel).isEnabled)
        shot(main, "devices-profile-saved")
        // the tablet logs this device out; the next update fails and the saved profile comes back
        httpAs(tablet, "POST", "/api/rv2/devices/", "app_id=${UserManager.appId}&application=COACH")
        profile.editMenuItem.actionView!!.performClick()
        idle()
        field(profile.mainClubLabel).setText("lost fc")
        profile.finishedMenuItem.actionView!!.performClick()
        waitFor("update refused") { !field(profile.mainClubLabel).isEnabled }
        assertEquals("Rovers FC", UserManager.profile.main_club)
        assertEquals("Rovers FC", field(profile.mainClubLabel).text.toString())
    }

    @Test
    fun aFormRowReboundToAnotherFieldWritesOnlyThatField() {
        signIn()
        val main = startMain().get()
        val profile = open(main, R.id.navigation_profile, ProfileFragment::class.java)
        profile.editMenuItem.actionView!!.performClick()
        idle()
        val items = profile.formAdapter.items
        val name = items.indexOfFirst { it.label == profile.nameLabel }
        val club = items.indexOfFirst { it.label == profile.mainClubLabel }
        val before = row(profile.recycler, name).findViewById<EditText>(R.id.field).text.toString()
        // the recycler hands the name row's views to the club field, as it does when rows scroll
        val holder = profile.recycler.findViewHolderForAdapterPosition(name)!!
        // onBindViewHolder rebinds the name row's holder to the club item. Text typed afterwards
        // must reach only the club item, capitalised, while the name item keeps its earlier value.
        profile.formAdapter.onBindViewHolder(holder, club)
        holder.itemView.findViewById<EditText>(R.id.field).setText("rovers")
        assertEquals("Rovers", items[club].field)
        assertEquals(before, items[name].field)
    }

    @Test
    fun privacyAndTermsPagesMailLinksCheckButtonAndConsentForm() {
        signIn()
        val main = startMain().get()
        // The same checks run for the privacy page and for the terms page, each with its own asset
        // page and title.
        for ((id, page, title) in listOf(Triple(R.id.navigation_privacy, "OPP.html", R.string.privacy_policy),
                Triple(R.id.navigation_terms_and_condition, "TOUA.html", R.string.terms_and_condition))) {
            val terms = open(main, id, TermsWebFragment::class.java)
            assertEquals("file:///android_asset/bootstrap-4.3.1-dist/$page", shadowOf(terms.webView).lastLoadedUrl)
            assertEquals(main.getString(title), main.title.toString())
            shot(main, "devices-$page")
            // A mailto link becomes an ACTION_SEND intent, with the address in EXTRA_EMAIL and the
            // subject query in EXTRA_SUBJECT.
            shadowOf(terms.webView).webViewClient.shouldOverrideUrlLoading(terms.webView, "mailto:privacy@example.com?subject=Data")
            val mail = shadowOf(main).nextStartedActivity
            assertEquals(Intent.ACTION_SEND, mail.action)
            assertEquals(listOf("privacy@example.com"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
            assertEquals("Data", mail.getStringExtra(Intent.EXTRA_SUBJECT))
            // on a device without an e-mail app the link opens nothing and the page stays
            shadowOf(main.application).checkActivities(true)
            shadowOf(terms.webView).webViewClient.shouldOverrideUrlLoading(terms.webView, "mailto:privacy@example.com")
            shadowOf(main.application).checkActivities(false)
            assertNull(shadowOf(main).nextStartedActivity)
            // The fab closes the page, which leaves the back stack empty.
            terms.fab.performClick()
            idle()
            assertEquals(0, main.supportFragmentManager.backStackEntryCount)
        }
        // the ads item, shown while a consent form is available, shows the form (the stand-in
        // records consent as obtained once its form has been shown)
        assertTrue(main.findViewById<NavigationView>(R.id.drawer_view).menu.findItem(R.id.navigation_ads).isVisible)
        // Consent is reset first, so reaching OBTAINED can only come from this drawer tap.
        ConsentManager.consentInformation!!.reset()
        drawer(main, R.id.navigation_ads)
        waitFor("consent form shown") { ConsentManager.consentInformation!!.consentStatus == ConsentInformation.ConsentStatus.OBTAINED }
    }
}
