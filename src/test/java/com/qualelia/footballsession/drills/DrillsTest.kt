/*
 * Robolectric tests that drive MainActivity through the drills feature: the bookmarks tab, the
 * practice filter reached from its FAB, the drill detail screen, and the toolbar drill search,
 * used alone and from inside a session. Every test signs in and starts the activity. Some tests
 * also log in a second device on the same account and write bookmarks straight to the server
 * through it. Small helpers tap views and then advance the paused main looper with settle, so each
 * step's posted work has run before the next assertion. The tests check titles, adapter items, the
 * per-account practices file, the static managers' state and the server's bookmark list.
 */
package com.qualelia.footballsession.drills

import android.content.DialogInterface
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import ads.consent.AdManager
import app.drill.list.BookmarkFragment
import app.drill.list.DrillAddFragment
import app.drill.list.DrillDetailFragment
import app.drill.list.DrillSelectFragment
import app.drill.list.PracticeFilterFragment
import app.drill.list.PracticeListFragment
import app.drill.list.ProgrammeFilterFragment
import app.football.data.FootballManager
import app.football.data.PracticeRecordManager
import app.football.data.SessionManager
import app.football.data.UserManager
import app.form.BaseListFragment
import app.form.OptionsDialogFragment
import app.home.HomeFragment
import app.session.detail.PhaseDrillsFragment
import app.session.detail.PhaseSelectFragment
import app.session.detail.ProgrammePickerFragment
import app.session.detail.SessionDetailFragment
import app.session.detail.SessionFormFragment
import app.session.detail.SessionListFragment
import backend.BackendServer
import com.github.chrisbanes.photoview.PhotoView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonParser
import com.qualelia.footballsession.AppTest
import com.qualelia.footballsession.R
import com.qualelia.footballsession.model.Drill
import com.qualelia.footballsession.view.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Locale

/**
 * The helpers inherited from AppTest are used throughout: signIn, otherDevice, httpAs, startMain,
 * waitFor, shown and shot.
 */
class DrillsTest : AppTest() {

    @Before
    fun freshAdSkips() {
        // Bookmarked drills open without the ad a few times (AdManager.skipsLeft); the count is static.
        AdManager.skipsLeft = 4
    }

    /**
     * Runs the main-looper tasks due within the next 600 ms of Robolectric's clock, so clicks,
     * fragment transactions and layout have finished before a test looks at the screen.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))


    /** The tablet bookmarks drill [pk] (or removes the bookmark). */
    private fun bookmarkOn(token: String, pk: Int, delete: Boolean = false) = httpAs(token, "POST", "/api/rv2/favourite/",
        "download_ids=[]&uploaded_ids=" + URLEncoder.encode("[{\"drill_pk\":$pk,\"date\":\"2024-01-05T10:00:00Z\",\"delete\":$delete}]", "UTF-8"))

    /** The server's bookmarks of the account: drill pk to the bookmark's date. */
    private fun serverBookmarks(token: String) = JsonParser.parseString(httpAs(token, "GET", "/api/rv2/favourite/"))
        .asJsonObject["fav_drill_list"].asJsonArray.map { it.asJsonObject }
        .associate { it["drill_pk"].asInt to SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX", Locale.US).parse(it["date"].asString)!! }

    /**
     * single() throws unless the activity holds exactly one HomeFragment, so a broken main screen
     * fails here instead of in a later lookup.
     */
    private fun home(a: MainActivity) = a.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()

    /** Starts the app with the drill data loaded and the bookmarks tab shown. */
    private fun bookmarksTab(): Triple<ActivityController<MainActivity>, MainActivity, BookmarkFragment> {
        val main = startMain()
        val a = main.get()
        // The drill data must be loaded before the tab opens, because bookmarks are listed by
        // drill title and a bookmark's pk is matched against these drills.
        waitFor("drill data") { FootballManager.drills.isNotEmpty() }
        // Setting selectedItemId selects the tab as a tap would; settle lets the tab's fragment
        // switch run.
        a.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_bookmark
        settle()
        return Triple(main, a, bookmarks(a))
    }

    /**
     * Returns the resumed BookmarkFragment and throws if none or several are resumed. Tests call
     * it again after navigating rather than keep an old reference.
     */
    private fun bookmarks(a: MainActivity) = home(a).childFragmentManager.fragments.filterIsInstance<BookmarkFragment>().single { it.isResumed }

    /** What the swipe gesture does when it ends: the layout shows its spinner and calls its refresh listener. */
    private fun pullToRefresh(f: BookmarkFragment) {
        // The refresh listener is private in SwipeRefreshLayout, so it is read by reflection.
        // Setting isRefreshing first matches the real gesture, so a test can then wait for the
        // fragment to stop the spinner.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(f.refreshLayout) as SwipeRefreshLayout.OnRefreshListener
        f.refreshLayout.isRefreshing = true
        listener.onRefresh()
    }

    /**
     * Null while the fragment has no adapter, so a waitFor comparison with a list just stays false
     * until data arrives.
     */
    private fun listed(f: BaseListFragment<Drill>) = f.adapter?.items?.map { it.title }

    /**
     * Settles first so the RecyclerView has laid out. A position that is not bound yet gives null,
     * which !! turns into an exception.
     */
    private fun row(f: BaseListFragment<*>, pos: Int): View {
        settle()
        return f.recycler.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    private fun tapRow(f: BaseListFragment<*>, pos: Int) {
        // Clicks the whole row view, which is how the list fragments open the tapped item.
        row(f, pos).performClick()
        settle()
    }

    /** Taps a form row's field and picks the option shown as [option]. */
    private fun pick(a: MainActivity, form: BaseListFragment<*>, row: Int, option: String) {
        // Tapping the field, not the row, opens the OptionsDialogFragment with the row's choices.
        row(form, row).findViewById<EditText>(R.id.field).performClick()
        settle()
        val list = shown(a, OptionsDialogFragment::class.java)!!.requireView().findViewById<ListView>(R.id.lv_options)
        // Matches options by the text each adapter view shows, so callers pass the displayed
        // label. first() throws if no option has that label.
        val i = (0 until list.count).first { (list.adapter.getView(it, null, list) as TextView).text == option }
        // The index i serves as both the child index and the position, which holds while the list
        // shows from its first option.
        list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i))
        settle()
    }

    /** The bookmarks' FAB, the community programme, then the filter's rows; returns the filter form. */
    private fun practiceFilter(a: MainActivity, vararg options: String): PracticeFilterFragment {
        bookmarks(a).fab.performClick(); settle()
        val programmes = shown(a, ProgrammeFilterFragment::class.java)!!
        // The programme is found by title, not by position, so the order of the programme list
        // does not matter.
        tapRow(programmes, programmes.adapter!!.items.indexOfFirst { it.title == "Community Development Programme" })
        val filter = shown(a, PracticeFilterFragment::class.java)!!
        // The nth option fills row n. For example ("U9", "Foundation", "Passing", "Select all")
        // sets rows 0 to 3 in that order.
        options.forEachIndexed { i, option -> pick(a, filter, i, option) }
        return filter
    }

    /** A free user is offered the rewarded video first: watch it, then the drill opens. */
    private fun watchAd(main: ActivityController<MainActivity>) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The latest dialog is the video offer; its positive button accepts it, and settle runs
        // what the click posted before the pause and resume below.
        settle()
        // The real ad covers the app with its own activity; the stand-in does not, so pause and
        // resume as that activity would, which runs the action queued for onResume.
        main.pause().resume(); settle()
    }

    private fun backToHome(a: MainActivity) {
        // Pops one entry per pass and settles after each, until the back stack is empty and the
        // home tabs are resumed again.
        while (a.supportFragmentManager.backStackEntryCount > 0) { a.onBackPressed(); settle() }
    }

    /** The drill's search in the toolbar: tap the icon, then type [text]. */
    private fun search(a: MainActivity, text: String): DrillSelectFragment {
        // search_button is the id of the collapsed SearchView's icon. Clicking it expands the
        // view, and setQuery with submit false only changes the text.
        a.searchView.findViewById<View>(androidx.appcompat.R.id.search_button).performClick(); settle()
        a.searchView.setQuery(text, false)
        val select = shown(a, DrillSelectFragment::class.java)!!
        // Every result title must start with the typed text in lower case, so text is passed in
        // lower case. all() is also true for no results, so the callers' list assertions check the
        // actual matches.
        waitFor("search results") { select.adapter!!.items.all { it.title!!.lowercase().startsWith(text) } }
        return select
    }

    // ── job 1: bookmarks ─────────────────────────────────────────────────────

    @Test
    fun bookmarks_syncOnResumeAndPullToRefresh_tapOpensDrill_fabOpensFilter() {
        val email = signIn()
        // A second login on the same account. Bookmarks written with its token reach the app only
        // through the server sync.
        val tablet = otherDevice(email)
        bookmarkOn(tablet, 2)
        val (_, a, bookmarks) = bookmarksTab()
        // The bookmark made on the tablet shows up with no action in the app, so the tab syncs
        // when it opens.
        waitFor("the server's bookmark listed") { listed(bookmarks) == listOf("Passing gates") }
        shot(a, "drills-bookmarks")

        // pull to refresh brings the tablet's new bookmark
        bookmarkOn(tablet, 1)
        pullToRefresh(bookmarks)
        // A set is compared because the order after refresh is not under test. Waiting for the
        // spinner to stop shows that the refresh finished.
        waitFor("refreshed list") { listed(bookmarks)?.toSet() == setOf("Rondo 4v1", "Passing gates") && !bookmarks.refreshLayout.isRefreshing }

        tapRow(bookmarks, 0)
        // The expected title comes from row 0 of the adapter, whatever order it has. No ad is
        // expected here because skipsLeft was set to 4 for bookmarked drills.
        assertEquals(bookmarks.adapter!!.items[0].title, shown(a, DrillDetailFragment::class.java)!!.drill!!.title)
        a.onBackPressed(); settle()
        bookmarks(a).fab.performClick(); settle()
        // The FAB opens the programme picker, whose title is pick_a_programme.
        assertEquals(a.getString(R.string.pick_a_programme), a.title)
        shot(a, "drills-programmes")
    }

    // ── job 2: practice filter ───────────────────────────────────────────────

    @Test
    fun practiceFilter_programmeThenRows_listsMatchingDrills_tapOpensOne() {
        signIn()
        val (main, a, _) = bookmarksTab()
        val filter = practiceFilter(a, "U9", "Foundation", "Passing", "Select all")
        // Choosing "Select all" in the last row displays it as "All".
        assertEquals("All", filter.adapter!!.items[3].field)
        shot(a, "drills-filter")
        filter.fab.performClick(); settle()
        val list = shown(a, PracticeListFragment::class.java)!!
        // The title carries the match count: two drills give "2 Practices Found".
        assertEquals("2 Practices Found", a.title)
        assertEquals(listOf("Rondo 4v1", "Passing gates"), listed(list))
        shot(a, "drills-practices")

        // A drill opened from the practice list is not a bookmark, so the video offer comes before
        // the detail. The shot before watchAd captures that offer.
        tapRow(list, 1)
        shot(a, "drills-gate")
        watchAd(main)
        assertEquals("Passing gates", shown(a, DrillDetailFragment::class.java)!!.drill!!.title)
    }

    @Test
    fun practiceFilter_changingAParentRowClearsTheRowsBelow() {
        signIn()
        val (_, a, _) = bookmarksTab()
        val filter = practiceFilter(a, "U9", "Foundation", "Passing", "Warm-up")
        assertTrue(filter.fab.isEnabled)
        pick(a, filter, 0, "U12")
        // Picking U12 in the first row blanks the three rows below it.
        assertEquals(listOf("U12", "", "", ""), filter.adapter!!.items.map { it.field })
        // The shared filter in PracticeRecordManager clears as well: its three fields read back
        // null.
        PracticeRecordManager.filter.run { assertEquals(listOf(null, null, null), listOf(ageLevel, theme, phase)) }
        // The FAB stays disabled while rows are blank.
        assertFalse(filter.fab.isEnabled)
        pick(a, filter, 1, "Development")
        // Picking a theme fills both rows below it with "All", which is enough to enable the FAB
        // again.
        assertEquals(listOf("U12", "Development", "All", "All"), filter.adapter!!.items.map { it.field })
        assertTrue(filter.fab.isEnabled)
    }

    // ── job 3: drill detail ──────────────────────────────────────────────────

    @Test
    fun drillDetail_sectionsFold_diagramZooms_bookmarkIsKeptAndSynced() {
        val email = signIn()
        val tablet = otherDevice(email)
        val (main, a, _) = bookmarksTab()
        practiceFilter(a, "U9", "Foundation", "Passing", "Select all").fab.performClick(); settle()
        tapRow(shown(a, PracticeListFragment::class.java)!!, 1)
        watchAd(main)
        val detail = shown(a, DrillDetailFragment::class.java)!!
        assertEquals("Passing gates", a.title)

        // the diagram comes from the server, and a tap shows it zoomable
        val diagram = row(detail, 1).findViewById<ImageView>(R.id.iv_photo)
        // Each pass idles the looper another 250 ms so the image load's main-thread callbacks are
        // delivered. The wait ends once the view holds a bitmap 320 pixels wide.
        waitFor("diagram") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)); (diagram.drawable as? BitmapDrawable)?.bitmap?.width == 320 }
        shot(a, "drills-detail")
        diagram.performClick()
        // Tapping the diagram opens a dialog whose PhotoView loads the same image.
        val zoom = ShadowDialog.getLatestDialog().findViewById<PhotoView>(R.id.pv_photoview)
        waitFor("zoomed diagram") { (zoom.drawable as? BitmapDrawable)?.bitmap?.width == 320 }
        shot(a, "drills-diagram-zoom")
        ShadowDialog.getLatestDialog().dismiss()

        // a section's header folds and unfolds it
        val section = row(detail, 2)
        val content = section.findViewById<View>(R.id.ll_content)
        section.findViewById<View>(R.id.rl_header).performClick(); settle()
        // A folded section keeps its content view but gives it zero height.
        assertEquals(0, content.height)
        shot(a, "drills-detail-folded")
        section.findViewById<View>(R.id.rl_header).performClick(); settle()
        assertTrue(content.height > 0)

        // bookmarked: kept on the device and, once the bookmarks tab is back, on the server
        a.findViewById<View>(R.id.fav_action).performClick()
        shot(a, "drills-detail-bookmarked")
        // Drawables are compared by constantState because each lookup returns a new Drawable
        // instance.
        assertEquals(a.getDrawable(R.drawable.ic_bookmark)!!.constantState, a.toolbar.menu.findItem(R.id.fav_action).icon!!.constantState)
        // Local bookmarks are stored per account, in a file named practices_ plus the email.
        assertTrue(File(a.filesDir, "practices_$email.json").readText().contains("\"drill_pk\":2"))
        // Truncated to seconds, since the server's date is parsed with the second-precision
        // pattern in serverBookmarks.
        val stamped = PracticeRecordManager.practices.single().date.time / 1000
        // A server that could not read the device's date would keep its own clock's, a second later or more.
        Thread.sleep(1100)
        // Leaving the detail for the bookmarks tab starts the upload, after the sleep above has
        // moved the clock on.
        backToHome(a)
        waitFor("bookmark uploaded") { serverBookmarks(tablet).keys == setOf(2) }
        // The server keeps the device's own bookmark time, to the second.
        assertEquals(stamped, serverBookmarks(tablet).getValue(2).time / 1000)
        val bookmarks = bookmarks(a)
        waitFor("bookmark listed") { listed(bookmarks) == listOf("Passing gates") }

        // and removed again from its detail
        tapRow(bookmarks, 0)
        // The same toolbar action toggles the bookmark off, and the local file drops the drill at
        // once.
        a.findViewById<View>(R.id.fav_action).performClick()
        assertFalse(File(a.filesDir, "practices_$email.json").readText().contains("\"drill_pk\":2"))
        backToHome(a)
        waitFor("removal uploaded") { serverBookmarks(tablet).isEmpty() }
        // The fragment is looked up again because the back presses resumed the tab afresh.
        waitFor("bookmark unlisted") { listed(bookmarks(a)) == emptyList<String>() }
    }

    // ── job 4: drill search ──────────────────────────────────────────────────

    @Test
    fun drillSearch_typedTextNarrowsTheDrills_aResultOpens() {
        signIn()
        val (main, a, _) = bookmarksTab()
        practiceFilter(a, "U9", "Foundation", "Select all", "Select all").fab.performClick(); settle()
        // "Select all" in both lower rows lists all three drills for U9 Foundation.
        assertEquals(3, shown(a, PracticeListFragment::class.java)!!.adapter!!.itemCount)
        // The search replaces the practice list with a DrillSelectFragment whose results are
        // narrowed by title prefix.
        val select = search(a, "pass")
        assertEquals(listOf("Passing gates"), listed(select))
        shot(a, "drills-search")
        tapRow(select, 0)
        watchAd(main)
        assertEquals("Passing gates", shown(a, DrillDetailFragment::class.java)!!.drill!!.title)
    }

    @Test
    fun drillSearch_fromASession_offersTheDrillForTheSession() {
        signIn()
        val main = startMain()
        val a = main.get()
        waitFor("drill data") { FootballManager.drills.isNotEmpty() }
        // A new session starts from the session list's FAB, followed by a programme, a name, an
        // age and a level.
        home(a).childFragmentManager.fragments.filterIsInstance<SessionListFragment>().single().fab.performClick(); settle()
        tapRow(shown(a, ProgrammePickerFragment::class.java)!!, 0)
        val form = shown(a, SessionFormFragment::class.java)!!
        // The name row is free text, so its field is typed into rather than picked.
        row(form, 0).findViewById<EditText>(R.id.field).setText("Tuesday")
        pick(a, form, 1, "U9")
        pick(a, form, 2, "Foundation")
        form.fab.performClick(); settle()
        shown(a, SessionDetailFragment::class.java)!!.fab.performClick(); settle()
        val themes = shown(a, OptionsDialogFragment::class.java)!!.requireView().findViewById<ListView>(R.id.lv_options)
        // Themes are matched on the item's toString, not on the rendered row as in pick.
        val passing = (0 until themes.count).first { themes.getItemAtPosition(it).toString().contains("Passing") }
        themes.performItemClick(themes.getChildAt(passing), passing, 0L); settle()
        val phases = shown(a, PhaseSelectFragment::class.java)!!
        tapRow(phases, phases.adapter!!.items.indexOfFirst { it.title == "Warm-up" })
        assertTrue(shown(a, PhaseDrillsFragment::class.java) != null)

        // Searching from a session phase's drills leads to DrillAddFragment instead of the plain
        // detail screen.
        val select = search(a, "ron")
        assertEquals(listOf("Rondo 4v1"), listed(select))
        tapRow(select, 0)
        watchAd(main)
        val add = shown(a, DrillAddFragment::class.java)!!
        assertEquals(View.VISIBLE, add.fab.visibility)
        shot(a, "drills-search-session")
        add.fab.performClick(); settle()
        // The add FAB puts the drill into SessionManager.currentSession.
        assertEquals(listOf("Rondo 4v1"), SessionManager.currentSession.drills.map { it.title })
    }

    // ── sync rules and error paths ───────────────────────────────────────────

    @Test
    fun bookmarks_removedOnAnotherDeviceOrOfAnUnknownDrill_areNotListed() {
        val email = signIn()
        val tablet = otherDevice(email)
        bookmarkOn(tablet, 2)
        // Pk 99 matches no loaded drill.
        bookmarkOn(tablet, 99)
        val (_, a, bookmarks) = bookmarksTab()
        waitFor("known bookmark listed") { listed(bookmarks) == listOf("Passing gates") }
        // The unknown drill is neither listed nor kept among the stored practices.
        assertEquals(setOf(2), PracticeRecordManager.practices.map { it.drill_pk }.toSet())

        // A deletion written on the other device removes the bookmark here on the next sync.
        bookmarkOn(tablet, 2, delete = true)
        pullToRefresh(bookmarks)
        waitFor("removed bookmark unlisted") { listed(bookmarks) == emptyList<String>() }
        // With no bookmarks left, the blank header shows the no_favourite_drills text.
        assertEquals(View.VISIBLE, bookmarks.blankHeaderText.visibility)
        assertEquals(a.getString(R.string.no_favourite_drills), bookmarks.blankHeaderText.text)
        shot(a, "drills-bookmarks-empty")
    }

    @Test
    fun bookmarks_aRefusedSyncKeepsTheListAndStopsTheSpinner() {
        val email = signIn()
        bookmarkOn(otherDevice(email), 2)
        val (_, _, bookmarks) = bookmarksTab()
        waitFor("bookmark listed") { listed(bookmarks) == listOf("Passing gates") }
        // An invalid token makes the server refuse the next sync.
        UserManager.token = "expired"
        pullToRefresh(bookmarks)
        waitFor("spinner stopped") { !bookmarks.refreshLayout.isRefreshing }
        // After the failed sync the list still shows the bookmark from before.
        assertEquals(listOf("Passing gates"), listed(bookmarks))
    }
}
