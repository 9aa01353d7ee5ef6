/*
 * Drives the sessions tab of MainActivity through Robolectric: the list with its sync, search and
 * swipe deletion; a new session from the programme picker through the form; the session detail
 * with its note, theme, phase and drill; and saving sessions to file. otherDevice gives a second
 * token of the same account, and upload and serverSessions use it on the server's session
 * endpoint, both to plant sessions and to check what the app synced. Every tap is followed by
 * settle(), which runs the main looper for 600 ms so transactions and layouts have happened before
 * the next lookup. Rows are reached through BaseListFragment's recycler, and swipes through
 * ItemTouchHelper's callback.
 */
package com.qualelia.footballsession.sessions

import android.content.DialogInterface
import android.os.Looper
import android.view.MotionEvent
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.drill.list.DrillAddFragment
import app.football.data.FootballManager
import app.football.data.SessionManager
import app.form.BaseListFragment
import app.form.NoteFragment
import app.form.OptionsDialogFragment
import app.home.HomeFragment
import app.session.detail.PhaseDrillsFragment
import app.session.detail.PhaseSelectFragment
import app.session.detail.ProgrammeDescriptionsFragment
import app.session.detail.ProgrammePickerFragment
import app.session.detail.SessionDetailFragment
import app.session.detail.SessionFormFragment
import app.session.detail.SessionListFragment
import app.session.detail.SessionSearchFragment
import backend.BackendServer
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.qualelia.footballsession.AppTest
import com.qualelia.footballsession.R
import com.qualelia.footballsession.model.AgeLevel
import com.qualelia.footballsession.model.Drill
import com.qualelia.footballsession.model.Phase
import com.qualelia.footballsession.model.Session
import com.qualelia.footballsession.view.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.URLEncoder
import java.time.Duration
import java.util.TreeSet

class SessionsTest : AppTest() {

    // ── helpers ──────────────────────────────────────────────────────────────

    /** Lets transactions, their animations and layout passes run. */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

    /**
     * first() takes the first match, so, unlike single(), it does not fail when several fragments
     * of the type are attached.
     */
    private fun list(a: MainActivity) = a.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().first()
            .childFragmentManager.fragments.filterIsInstance<SessionListFragment>().first()

    /**
     * Items are compared by their toString, so a title check depends on how each item type prints
     * itself.
     */
    private fun titles(f: BaseListFragment<*>) = f.adapter!!.items.map { it.toString() }

    private fun row(f: BaseListFragment<*>, pos: Int): RecyclerView.ViewHolder {
        // Settling first lets a pending layout bind the holder. The !! throws if the position has
        // not been laid out.
        settle()
        return f.recycler.findViewHolderForAdapterPosition(pos)!!
    }

    private fun tapRow(f: BaseListFragment<*>, pos: Int) {
        row(f, pos).itemView.performClick()
        settle()
    }

    /** A swipe of the row as ItemTouchHelper reports it once the finger leaves the row off the screen. */
    private fun swipeRow(f: BaseListFragment<*>, pos: Int) {
        // ItemTouchHelper adds itself as an item decoration when attached; first() picks it out
        // among any other decorations.
        val helper = (0 until f.recycler.itemDecorationCount).map { f.recycler.getItemDecorationAt(it) }
                .filterIsInstance<ItemTouchHelper>().first()
        // mCallback is private and is read by reflection. onSwiped with START runs the fragment's
        // swipe handling without any touch gesture.
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }
                .get(helper) as ItemTouchHelper.Callback
        callback.onSwiped(row(f, pos), ItemTouchHelper.START)
        settle()
    }

    /** The dialog on screen shows [text] (its title is a view of its own). */
    private fun assertDialogShows(text: String) {
        // Collects the text of every TextView in the dialog's view tree, depth first, so the check
        // needs one whole text to equal the given string.
        fun texts(v: android.view.View): List<String> = if (v is android.view.ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
                else listOfNotNull((v as? TextView)?.text?.toString())
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains(text))
    }

    /** A finger dragging the list down from its top and letting go. */
    private fun pullToRefresh(f: BaseListFragment<*>) {
        val v = f.refreshLayout
        val t = android.os.SystemClock.uptimeMillis()
        // Each event is dispatched and then recycled at once. Event times are offsets from t, so
        // the moves read as a 220 ms drag.
        fun touch(action: Int, y: Float, dt: Long) = MotionEvent.obtain(t, t + dt, action, v.width / 2f, y, 0).also {
            v.dispatchTouchEvent(it)
            it.recycle()
        }
        // Down at y=40, then ten moves of 70 px each to 740, then up at 740: a 700 px pull, after
        // which the layout is checked to be refreshing.
        touch(MotionEvent.ACTION_DOWN, 40f, 0)
        for (i in 1..10) touch(MotionEvent.ACTION_MOVE, 40f + i * 70, i * 20L)
        touch(MotionEvent.ACTION_UP, 740f, 220)
        // The layout now spins; it tells its listener when the spinner's view animation ends, which
        // Robolectric does not draw, so the test tells the listener in its place.
        assertTrue(v.isRefreshing)
        (f as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        settle()
    }

    /**
     * Taps a button of the latest AlertDialog, then settles so the work its handler starts gets to
     * run.
     */
    private fun dialogButton(which: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
        settle()
    }

    private fun pickOption(a: MainActivity, label: String, index: Int = 0): Any? {
        val d = shown(a, OptionsDialogFragment::class.java)!!
        // The activity title names the open picker, which checks that the expected dialog is
        // showing.
        assertEquals(label, a.title)
        val lv = d.requireView().findViewById<ListView>(R.id.lv_options)
        // The item is read before the click and returned, so callers can compare it with what
        // later screens show.
        val option = lv.getItemAtPosition(index)
        // performItemClick takes the child view, position and id. index must be among the children
        // the ListView currently holds.
        lv.performItemClick(lv.getChildAt(index), index, lv.getItemIdAtPosition(index))
        settle()
        return option
    }

    /**
     * Each form row holds an EditText with the id field.
     */
    private fun field(f: BaseListFragment<*>, pos: Int) = row(f, pos).itemView.findViewById<EditText>(R.id.field)

    /** The list's FAB, a programme, then the form as a user fills it; returns the form left on screen. */
    private fun startSession(a: MainActivity, title: String, programme: Int = 0): SessionFormFragment {
        // The fields are filled in order: title, then age group, then age level, each option being
        // the first one. The form's FAB is left for the caller.
        list(a).fab.performClick()
        settle()
        tapRow(shown(a, ProgrammePickerFragment::class.java)!!, programme)
        val form = shown(a, SessionFormFragment::class.java)!!
        field(form, 0).setText(title)
        field(form, 1).performClick(); settle()
        pickOption(a, a.getString(R.string.select_an_age_group))
        field(form, 2).performClick(); settle()
        pickOption(a, a.getString(R.string.select_an_age_level))
        return form
    }

    /**
     * Fails at shown(...)!! if the form stays on screen, as it does for a title already in use.
     */
    private fun newSession(a: MainActivity, title: String): SessionDetailFragment {
        startSession(a, title).fab.performClick()
        settle()
        return shown(a, SessionDetailFragment::class.java)!!
    }

    private fun backToList(a: MainActivity) {
        // Pops the back stack one entry at a time, settling after each, until no entry is left and
        // the list is on top.
        while (a.supportFragmentManager.backStackEntryCount > 0) { a.onBackPressed(); settle() }
    }

    /**
     * httpAs sends the request with this token; the reply must parse as a JSON object.
     */
    private fun api(token: String, method: String, path: String, body: String? = null): JsonObject =
        JsonParser.parseString(httpAs(token, method, path, body)).asJsonObject

    /**
     * Posts sessions as another device would. uploaded_sessions is the URL-encoded JSON list of
     * new sessions on the first development programme, and download_ids is empty, so nothing is
     * asked for back.
     */
    private fun upload(token: String, vararg titles: String) = api(token, "POST", "/api/rv2/session/",
            "revision=2&download_ids=[]&uploaded_sessions=" + URLEncoder.encode(Gson().toJson(titles.map {
                Session().apply { title = it; programme = FootballManager.getDevelopmentProgrammes()[0] }
            }), "UTF-8"))

    /** The sessions the server keeps for the account, by a GET and a POST asking for all of them. */
    private fun serverSessions(token: String): List<JsonObject> {
        // The GET returns the account's session ids. The POST sends them back as download_ids with
        // no uploads, and the reply's detail array holds every one of those sessions.
        val ids = api(token, "GET", "/api/rv2/session/")["session_list"].toString()
        return api(token, "POST", "/api/rv2/session/", "revision=2&uploaded_sessions=[]&download_ids=" + URLEncoder.encode(ids, "UTF-8"))["detail"]
                .asJsonArray.map { it.asJsonObject }
    }

    private fun serverTitles(token: String) = serverSessions(token).map { it["title"].asString }

    /**
     * first() throws if no session has the title, and the session's noteObject must be a JSON
     * object with a text field.
     */
    private fun serverNote(token: String, title: String) =
            serverSessions(token).first { it["title"].asString == title }["noteObject"].asJsonObject["text"].asString

    // ── job 1: the session list ───────────────────────────────────────────────

    @Test
    fun sessionList_listsTheServersSessions_tapOpensDetail_swipeAsksThenDeletes() {
        val email = signIn()
        // A second token of the same account lets the test upload and read sessions from outside
        // the app.
        val tablet = otherDevice(email)
        val c = startMain()
        upload(tablet, "Alpha", "Bravo")
        val l = list(c.get())
        // The sessions uploaded with the other token show up only after the app syncs.
        pullToRefresh(l)
        awaitReplies()
        shot(c.get(), "sessions-list")
        // Compared as sets, since the list's order is not asserted.
        assertEquals(setOf("Alpha", "Bravo"), titles(l).toSet())

        val alpha = titles(l).indexOf("Alpha")
        tapRow(l, alpha)
        val detail = shown(c.get(), SessionDetailFragment::class.java)!!
        assertEquals("Alpha", detail.nameText.text.toString())
        // Returns to the list, which is then looked up again.
        backToList(c.get())

        val l2 = list(c.get())
        awaitReplies()
        // A pull to refresh and at once a swipe: the sync's reply lands while the dialog asks.
        pullToRefresh(l2)
        // The swipe position is read from the list before the sync's reply has arrived.
        swipeRow(l2, titles(l2).indexOf("Bravo"))
        awaitReplies()
        shot(c.get(), "sessions-swipe-dialog")
        assertDialogShows(c.get().getString(R.string.delete_session))
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        // The list drops the row on confirmation. The next pull uploads the deletion, which is
        // then checked with the other token.
        assertEquals(listOf("Alpha"), titles(l2))
        pullToRefresh(l2)
        waitFor("deletion uploaded") { serverTitles(tablet) == listOf("Alpha") }
    }

    @Test
    fun pullToRefresh_uploadsNewAndChangedSessions_andDownloadsTheServersOthers() {
        val email = signIn()
        val tablet = otherDevice(email)
        val c = startMain()
        val a = c.get()
        newSession(a, "Local")
        backToList(a)
        // The new session reaches the server with no pull in between, once the app is back on the
        // list.
        waitFor("new session uploaded") { serverTitles(tablet) == listOf("Local") }
        // Each pull waits for its replies before the next one starts.
        repeat(2) { pullToRefresh(list(a)); awaitReplies() }

        // edited right after the syncs
        tapRow(list(a), 0)
        shown(a, SessionDetailFragment::class.java)!!.noteButton.performClick(); settle()
        shown(a, NoteFragment::class.java)!!.etNote.setText("Keep it short")
        backToList(a)
        // The changed note also reaches the server with no pull, after leaving the detail.
        waitFor("changed session uploaded") { serverNote(tablet, "Local") == "Keep it short" }

        upload(tablet, "Remote")
        val l = list(a)
        pullToRefresh(l)
        // A pull brings "Remote" down while "Local" stays, and the server's list holds both.
        waitFor("download") { titles(l).toSet() == setOf("Local", "Remote") }
        assertEquals(setOf("Local", "Remote"), serverTitles(tablet).toSet())
        // The local copy keeps the edited note after the sync.
        assertEquals("Keep it short", SessionManager.sessions.first { it.title == "Local" }.noteObject!!.text)
    }

    @Test
    fun searchIcon_filtersByTitle_andOpensAResult() {
        val email = signIn()
        val tablet = otherDevice(email)
        val c = startMain()
        val a = c.get()
        upload(tablet, "Passing", "Pressing", "Shooting")
        val l = list(a)
        pullToRefresh(l)
        waitFor("download") { titles(l).size == 3 }
        a.searchView.findViewById<android.view.View>(androidx.appcompat.R.id.search_button).performClick()
        settle()
        val search = shown(a, SessionSearchFragment::class.java)!!
        // Of Passing, Pressing and Shooting, only "Pressing" contains "pre".
        a.searchView.setQuery("pre", false)
        waitFor("filter") { search.adapter!!.itemCount == 1 }
        shot(a, "sessions-search")
        assertEquals(listOf("Pressing"), titles(search))
        tapRow(search, 0)
        assertEquals("Pressing", shown(a, SessionDetailFragment::class.java)!!.nameText.text.toString())
    }

    // ── job 2: a new session ──────────────────────────────────────────────────

    @Test
    fun newSession_programmeThenForm_savesOpensDetail_andIsListed() {
        signIn()
        val c = startMain()
        val a = c.get()
        list(a).fab.performClick()
        settle()
        val picker = shown(a, ProgrammePickerFragment::class.java)!!
        shot(a, "sessions-picker")
        val programmes = FootballManager.getDevelopmentProgrammes()
        // The picker lists FootballManager's development programmes in their own order.
        assertEquals(programmes.map { it.title }, titles(picker))

        shadowOf(a).clickMenuItem(R.id.info)
        settle()
        val info = shown(a, ProgrammeDescriptionsFragment::class.java)!!
        shot(a, "sessions-programme-info")
        // The info screen's first row shows the first programme's long_hint.
        assertEquals(programmes[0].long_hint, row(info, 0).itemView.findViewById<TextView>(R.id.tv_content).text.toString())
        a.onBackPressed(); settle()

        tapRow(shown(a, ProgrammePickerFragment::class.java)!!, 0)
        val form = shown(a, SessionFormFragment::class.java)!!
        // The title label ends with " *", which marks a required field.
        assertEquals(a.getString(R.string.session_title) + " *", row(form, 0).itemView.findViewById<TextView>(R.id.label).text.toString())
        // The FAB stays off until title, age group and age level are all set, checked after each
        // step.
        assertFalse(form.fab.isEnabled)
        field(form, 0).setText("Rondo week")
        assertFalse(form.fab.isEnabled)
        field(form, 1).performClick(); settle()
        shot(a, "sessions-age-groups")
        val group = pickOption(a, a.getString(R.string.select_an_age_group))
        assertFalse(form.fab.isEnabled)
        field(form, 2).performClick(); settle()
        val level = pickOption(a, a.getString(R.string.select_an_age_level))
        shot(a, "sessions-form")
        assertTrue(form.fab.isEnabled)

        form.fab.performClick(); settle()
        val detail = shown(a, SessionDetailFragment::class.java)!!
        shot(a, "sessions-new-detail")
        // The title typed as "Rondo week" is saved as "Rondo Week", with each word capitalised.
        assertEquals(listOf("Rondo Week", programmes[0].title, group.toString(), (level as AgeLevel).title),
                listOf(detail.nameText, detail.detailOneText, detail.detailTwoText, detail.detailThreeText).map { it.text.toString() })
        backToList(a)
        assertEquals(listOf("Rondo Week"), titles(list(a)))
    }

    @Test
    fun newSession_aTitleAlreadyUsedIsRefused() {
        signIn()
        val a = startMain().get()
        newSession(a, "Finishing")
        backToList(a)
        val form = startSession(a, "Finishing")
        form.fab.performClick(); settle()
        // The second "Finishing" is refused with a toast. The form stays on screen and only one
        // session has that title.
        assertEquals(a.getString(R.string.session_has_been_created), ShadowToast.getTextOfLatestToast())
        assertNotNull(shown(a, SessionFormFragment::class.java))
        assertEquals(1, SessionManager.sessions.count { it.title == "Finishing" })
    }

    // ── job 3: the session's detail ───────────────────────────────────────────

    @Test
    fun sessionDetail_noteTheThemePhaseDrillPicker_swipeAndDelete() {
        signIn()
        val c = startMain()
        val a = c.get()
        newSession(a, "Build up")
        backToList(a)
        // The detail edits the list's copy, which the first upload replaces; wait for it.
        waitFor("first upload") { SessionManager.sessions.none { it.pk == -1 } }
        tapRow(list(a), 0)
        var detail = shown(a, SessionDetailFragment::class.java)!!

        // the note opens, edits and is kept
        detail.noteButton.performClick(); settle()
        val note = shown(a, NoteFragment::class.java)!!
        note.etNote.setText("Small sided games")
        a.onBackPressed(); settle()
        // Going back from the note stores its text on the detail's session.
        assertEquals("Small sided games", detail.session.noteObject!!.text)

        // theme, phase, then a drill of that phase
        detail.fab.performClick(); settle()
        shot(a, "sessions-themes")
        pickOption(a, a.getString(R.string.select_a_theme))
        val phases = shown(a, PhaseSelectFragment::class.java)!!
        shot(a, "sessions-phases")
        // Takes the first phase whose available count is not "0", so it has drills to pick from.
        val phasePos = (0 until phases.adapter!!.itemCount).first {
            row(phases, it).itemView.findViewById<TextView>(R.id.tv_available).text.toString() != "0"
        }
        val phase = phases.adapter!!.items[phasePos]
        tapRow(phases, phasePos)
        val drills = shown(a, PhaseDrillsFragment::class.java)!!
        shot(a, "sessions-phase-drills")
        // Takes the first drill with unlocked set; tapping it brings up the offer to watch a
        // rewarded video.
        val drillPos = (0 until drills.adapter!!.itemCount).first { (drills.adapter!!.items[it] as Drill).unlocked }
        val drill = drills.adapter!!.items[drillPos] as Drill
        tapRow(drills, drillPos)
        dialogButton(DialogInterface.BUTTON_POSITIVE)   // watch the rewarded video
        // The real ad covers the app with its own activity; the stand-in does not, so pause and
        // resume as that activity would, which runs the action queued for onResume.
        c.pause().resume(); settle()
        val add = shown(a, DrillAddFragment::class.java)!!
        add.fab.performClick(); settle()
        shown(a, PhaseDrillsFragment::class.java)!!.fab.performClick(); settle()
        detail = shown(a, SessionDetailFragment::class.java)!!
        shot(a, "sessions-detail-drill")
        val rows = detail.sessionAdapter.items
        // Rows of type 0 are phase headers holding a Phase in obj; every other row holds its Drill
        // in obj2.
        assertEquals(listOf(phase.title, drill.title), rows.map { if (it.type == 0) (it.obj as Phase).title else (it.obj2 as Drill).title })

        // a phase header swiped stays (nothing to remove), a drill swiped away is removed
        swipeRow(detail, 0)
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        // After confirming, the phase row is still there, so the count stays at 2.
        assertEquals(2, detail.sessionAdapter.itemCount)
        swipeRow(detail, 1)
        assertDialogShows(a.getString(R.string.delete_drills))
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        // Removing the only drill leaves no rows at all, the phase header included.
        assertTrue(detail.session.drills.isEmpty())
        assertTrue(detail.sessionAdapter.items.isEmpty())

        // the delete menu asks, removes the session and returns to the list
        shadowOf(a).clickMenuItem(R.id.delete)
        settle()
        shot(a, "sessions-delete-dialog")
        assertDialogShows(a.getString(R.string.delete_session))
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        // After deleting, the back stack is empty, so the list is on top again.
        assertEquals(0, a.supportFragmentManager.backStackEntryCount)
        waitFor("session gone from the list") { titles(list(a)).isEmpty() }
    }

    // ── sessions survive a restart ────────────────────────────────────────────

    @Test
    fun sessionsAreSavedToFile_andReadBackByANewMainActivity() {
        signIn()
        val c = startMain()
        // The note is set straight on the returned session object, without the note screen, so it
        // reaches the file only if the write happens after this line.
        newSession(c.get(), "Keep me").session.noteObject!!.text = "Saved note"
        c.pause().stop().destroy()
        // Emptying SessionManager.sessions means the new activity can only find the session by
        // reading it back from the file.
        SessionManager.sessions = TreeSet()

        val again = startMain()
        val l = list(again.get())
        // The session saved as "Keep me" is listed as "Keep Me".
        waitFor("list") { titles(l) == listOf("Keep Me") }
        assertEquals("Saved note", SessionManager.sessions.first().noteObject!!.text)
    }
}
