/*
 * Drives the reports tab of MainActivity through Robolectric for a signed-in coach, from the
 * pending and completed lists, search and swipe deletion, through the new-report form, question
 * slides, summary, PDF preview and submission, to e-mail assignment and duplication. The top-level
 * helpers build ReportSource drafts, write them through ReportManager, submit reports through
 * ApiClient, and reach list rows and ItemTouchHelper callbacks. State sits in singletons:
 * ReportManager.sources, currentSource and cacheDir, and PurchaseManager.currentSubscription.
 * Tests therefore create their drafts and server reports inside reportsHome's callback, before the
 * screens read them, and noSubscription clears two of those fields around each test.
 */
package com.qualelia.footballsession.reports

import android.content.DialogInterface
import android.os.AsyncTask
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import ads.consent.PurchaseManager
import app.colorpicker.ClubSelectFragment
import app.football.data.ApiClient
import app.football.data.FootballManager
import app.football.data.ReportManager
import app.form.BaseListFragment
import app.form.HelpFragment
import app.form.NoteFragment
import app.form.OptionsDialogFragment
import app.home.HomeFragment
import app.purchase.ui.PurchaseDetailFragment
import app.purchase.ui.PurchaseListFragment
import app.report.question.QuestionFragment
import app.report.ui.AssignPlayerFragment
import app.report.ui.DuplicateReportFragment
import app.report.ui.NewReportFragment
import app.report.ui.PdfPreviewFragment
import app.report.ui.ReportDetailFragment
import app.report.ui.ReportRecordFragment
import app.report.ui.ReportEditorFragment
import app.report.ui.ReportListFragment
import app.report.ui.SubmittedReportListFragment
import app.report.ui.ReportSummaryFragment
import app.report.ui.ReportTypeInfoFragment
import app.report.ui.ReportTypeSelectFragment
import app.report.ui.SearchableReportListFragment
import app.report.ui.SubmitConfirmFragment
import backend.BackendServer
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.qualelia.footballsession.AppTest
import com.qualelia.footballsession.R
import com.qualelia.footballsession.model.Club
import com.qualelia.footballsession.model.Player
import com.qualelia.footballsession.model.Question
import com.qualelia.footballsession.model.ReportResult
import com.qualelia.footballsession.model.ReportSource
import com.qualelia.footballsession.model.ReportType
import com.qualelia.footballsession.view.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.Date
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Signs a new coach in, starts the app and opens the reports tab of home through the bottom navigation.
 * Drafts that [drafts] keeps are written to disk and the app is started again, so it lists them as it would after a restart.
 */
internal fun AppTest.reportsHome(email: String = "coach${System.nanoTime()}@example.com", drafts: (AppTest.() -> Unit)? = null): ActivityController<MainActivity> {
    // The default address carries System.nanoTime(), so each call without an email signs in with a
    // fresh address and finds no reports left by earlier tests.
    signIn(email)
    var c = startMain()
    // Drafts can only be kept once the app is running. The first activity is then taken down in
    // lifecycle order, pause, stop and destroy, before a second one is started.
    if (drafts != null) {
        drafts()
        c.pause().stop().destroy()
        c = startMain()
    }
    // Setting the selected item id makes BottomNavigationView call its listener as a tap would.
    // The wait then passes once the report screen inside HomeFragment is resumed.
    c.get().findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_report
    waitFor("reports home") { reportMain(c.get()).isResumed }
    return c
}

/**
 * single() throws unless exactly one HomeFragment is attached to the activity.
 */
internal fun reportMain(a: FragmentActivity) =
        a.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single().reportFragment

/** The shown view with [id], as the user sees it (pages of a pager may hold views with the same id). */
internal fun View.shownView(id: Int): View =
        if (this.id == id && isShown) this else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { runCatching { g.getChildAt(it).shownView(id) }.getOrNull() } } ?: throw NoSuchElementException()

/**
 * A RecyclerView binds view holders only in a layout pass, so the list is measured and laid out at
 * a fixed 720 by 1280 first. A position outside that area still has no holder, and the !! throws.
 */
internal fun RecyclerView.row(i: Int): View {
    measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
    layout(0, 0, 720, 1280)
    return findViewHolderForAdapterPosition(i)!!.itemView
}

/** Swipes row [i] away as ItemTouchHelper reports it to its callback. */
internal fun RecyclerView.swipe(i: Int) {
    // ItemTouchHelper adds itself as an item decoration when attached, which is where it is found.
    // single() fails if none, or more than one, is attached.
    val helper = (0 until itemDecorationCount).map { getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().single()
    // The callback sits in ItemTouchHelper's private mCallback field and is read by reflection.
    // Calling onSwiped directly skips the drag gesture and its animation.
    val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
    callback.onSwiped(getChildViewHolder(row(i)), ItemTouchHelper.START)
}

/**
 * Casts Robolectric's last shown dialog to the AndroidX AlertDialog; a dialog of another class
 * throws ClassCastException.
 */
internal fun latestDialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

/** A club saved on the server as another device of the coach would save it. */
internal fun AppTest.saveClubOnServer(title: String, colour: String = "#1E88E5") {
    // The Logger callback sets this flag and waitFor polls it. A failed save leaves it false, so
    // the wait does not pass.
    var saved = false
    ApiClient.clubApi.saveClub(Club(title = title).apply { color = colour }, object : ApiClient.Logger<Int>() {
        override fun logWithExtra(success: Boolean, message: String, extra: Int?) { saved = success }
    })
    waitFor("club saved") { saved }
}

/** Opens the details form of a new report of the first type from the reports home's FAB. */
internal fun AppTest.openNewReportForm(a: FragmentActivity): NewReportFragment {
    // The FAB is looked up among shown views because pages of the pager may hold the same id. Each
    // idle() lets the fragment transaction run before shown() looks for the next screen.
    reportMain(a).requireView().shownView(R.id.fab).performClick()
    idle()
    val types = shown(a, ReportTypeSelectFragment::class.java)!!
    types.recycler.row(0).performClick()
    idle()
    return shown(a, NewReportFragment::class.java)!!
}

/** A report as the details form makes it: type, age group, position, player, club and the type's questions. */
internal fun report(player: String, answered: Boolean = false, code: String = ReportType.CODE_INITIAL) = ReportSource().apply {
    // first{} throws NoSuchElementException when FootballManager knows no type with this code. The
    // age group and position are the type's first ones.
    reportType = FootballManager.reportTypes.values.first { it.code == code }
    ageGroup = reportType!!.ageGroups_.first()
    position = reportType!!.positions_.first()
    this.player = Player().apply { name = player }
    club = Club(1, "Town FC").apply { color = "#1E88E5" }
    createdDate = Date()
    // findQuestions is given the source only after type, age group and position are set on it.
    questions = FootballManager.findQuestions(this).toMutableList()
    if (answered) {
        // With every score at 60, any weighted mean is 60, whatever the weights. The summary test
        // relies on this when it expects 60.0%.
        questions.forEach { it.score = 60 }
        comment.text = "Works hard"
    }
}

/** Keeps [source] as a draft, as the details form does, and waits until it is on disk. */
internal fun AppTest.keep(source: ReportSource) {
    // Adding the source to sources and making it currentSource leaves ReportManager as the details
    // form leaves it. save() then queues the write.
    ReportManager.sources.add(source)
    ReportManager.currentSource = source
    ReportManager.save()
    // The writer runs on AsyncTask's serial executor: this mark runs once it is done.
    val written = CountDownLatch(1)
    // SERIAL_EXECUTOR runs tasks one at a time in submission order, so this count-down cannot run
    // before the write queued by save(). await returns false, and assertTrue fails, if that takes
    // more than 15 seconds.
    AsyncTask.SERIAL_EXECUTOR.execute { written.countDown() }
    assertTrue(written.await(15, TimeUnit.SECONDS))
}

class ReportsTest : AppTest() {

    /**
     * Runs both before and after each test, so a subscription or a PDF cache directory left by one
     * test never reaches the next.
     */
    @Before
    @After
    fun noSubscription() {
        PurchaseManager.currentSubscription = null
        ReportManager.cacheDir = null
    }

    private fun submitOnServer(source: ReportSource) {
        // submitted is set before the upload. result takes the reply's extra whatever success
        // says, so the wait ends on any reply that carries a ReportResult.
        var result: ReportResult? = null
        source.submitted = true
        ApiClient.reportRepository.submitReport(source, object : ApiClient.Logger<ReportResult>() {
            override fun logWithExtraCode(success: Boolean, message: String, extra: ReportResult?, code: Int) { result = extra }
        })
        waitFor("report submitted") { result != null }
    }

    /**
     * Lays out each adapter position through row() to read its TextView, so every row must fall
     * within the 1280 pixel layout height.
     */
    private fun <T> BaseListFragment<T>.texts(id: Int) = (0 until adapter!!.itemCount).map { (recycler.row(it).findViewById<TextView>(id)).text.toString() }

    /**
     * The pending list is the ReportListFragment child of the report screen; single() fails if
     * there are none or several.
     */
    private fun pending(a: FragmentActivity) = reportMain(a).childFragmentManager.fragments.filterIsInstance<ReportListFragment>().single()

    private fun completed(a: FragmentActivity): SubmittedReportListFragment {
        // Selects page 1 of the pager, so the completed list is the page shown before its fragment
        // is looked up.
        reportMain(a).requireView().findViewById<ViewPager>(R.id.vp_report_main).currentItem = 1
        return reportMain(a).childFragmentManager.fragments.filterIsInstance<SubmittedReportListFragment>().single()
    }

    /** Opens the draft of [player] from the pending tab. */
    private fun openDraft(a: FragmentActivity, player: String): ReportDetailFragment {
        val list = pending(a)
        // The row is found by its player-name text. For a player who is not listed, indexOf gives
        // -1 and row() fails.
        list.recycler.row(list.texts(R.id.tv_report_player_name).indexOf(player)).performClick()
        idle()
        return shown(a, ReportDetailFragment::class.java)!!
    }

    /** Opens the first submitted report from the completed tab. */
    private fun openRecord(a: FragmentActivity): ReportRecordFragment {
        val done = completed(a)
        // The completed list fills from the server's reply. The tests that use this helper leave
        // exactly one submitted report.
        waitFor("submitted reports") { done.adapter?.itemCount == 1 }
        done.recycler.row(0).performClick()
        idle()
        return shown(a, ReportRecordFragment::class.java)!!
    }

    @Test
    fun reportsHomeListsDraftsAndSubmittedReportsFiltersAndDeletes() {
        // Two drafts go to disk and one report goes straight to the server, so the pending tab
        // should show two rows and the completed tab one.
        val c = reportsHome {
            keep(report("Ann Draft"))
            keep(report("Bob Done", answered = true))
            submitOnServer(report("Cy Sent", answered = true))
        }
        val a = c.get()
        val pending = pending(a)
        // Rows are keyed by player name because their order is not asserted. Ann has no answers,
        // so her bar is 0 + 5 = 5; Bob is complete, so his is 100.
        val bars = (0 until 2).associate { pending.recycler.row(it).let { r ->
            r.findViewById<TextView>(R.id.tv_report_player_name).text.toString() to r.findViewById<ProgressBar>(R.id.pb_completion).progress } }
        // Completion: answered share plus 5, and 100 once every question and the comment are done.
        assertEquals(mapOf("Ann Draft" to 5, "Bob Done" to 100), bars)
        shot(a, "reports-pending")

        val done = completed(a)
        waitFor("submitted reports") { done.adapter?.itemCount == 1 }
        assertEquals(listOf("Cy Sent"), done.texts(R.id.tv_report_player_name))
        shot(a, "reports-completed")

        // The toolbar's search icon opens the search list, which filters by player name.
        a.searchView.findViewById<View>(androidx.appcompat.R.id.search_button).performClick()
        idle()
        val search = shown(a, SearchableReportListFragment::class.java)!!
        // "zed" matches no player, so the list is empty. The lower-case "cy" still matches "Cy
        // Sent", so case does not matter to the filter.
        a.searchView.setQuery("zed", false)
        idle()
        assertEquals(0, search.adapter!!.itemCount)
        a.searchView.setQuery("cy", false)
        idle()
        assertEquals(listOf("Cy Sent"), search.texts(R.id.tv_report_player_name))
        shot(a, "reports-search")
        // Back closes the search list and returns to the report screen.
        a.onBackPressed()
        idle()

        // Swiping a draft away asks first, then deletes it.
        reportMain(a).requireView().findViewById<ViewPager>(R.id.vp_report_main).currentItem = 0
        idle()
        pending.recycler.swipe(pending.texts(R.id.tv_report_player_name).indexOf("Ann Draft"))
        shot(a, "reports-delete-ask")
        // Confirming removes the row from the adapter at once. The wait then covers
        // ReportManager's own list catching up.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(listOf("Bob Done"), pending.texts(R.id.tv_report_player_name))
        waitFor("draft deleted") { ReportManager.sources.map { it.player?.name } == listOf("Bob Done") }
    }

    @Test
    fun newReportFormNeedsEveryFieldThenOpensTheStatusScreen() {
        val c = reportsHome()
        val a = c.get()
        // The club is saved before the form opens, so the club picker has exactly one entry to
        // load.
        saveClubOnServer("Town FC")
        reportMain(a).requireView().shownView(R.id.fab).performClick()
        idle()
        val types = shown(a, ReportTypeSelectFragment::class.java)!!
        // Optimum needs a subscription: its row is locked.
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE), (0 until 3).map { types.recycler.row(it).findViewById<View>(R.id.iv_lock).visibility })
        shot(a, "report-types")
        // clickMenuItem fires the toolbar item as a tap would.
        shadowOf(a).clickMenuItem(R.id.info)
        idle()
        assertNotNull(shown(a, ReportTypeInfoFragment::class.java))
        shot(a, "report-type-info")
        a.onBackPressed()
        idle()

        shown(a, ReportTypeSelectFragment::class.java)!!.recycler.row(0).performClick()
        idle()
        val form = shown(a, NewReportFragment::class.java)!!
        // Row 0 is the player's name, typed in lower case here. The saved source later holds "Dana
        // Player", so each word gets a capital.
        form.recycler.row(0).findViewById<EditText>(R.id.field).setText("dana player")
        // Rows 1 to 4 each open an OptionsDialogFragment, and the loop takes the first option each
        // time. The FAB stays off until row 5, the club, is filled as well.
        for (i in 1..4) {
            form.recycler.row(i).findViewById<View>(R.id.field).performClick()
            idle()
            val options = shown(a, OptionsDialogFragment::class.java)!!
            shadowOf(options.requireView().findViewById<ListView>(R.id.lv_options)).performItemClick(0)
            idle()
        }
        assertFalse(form.fab.isEnabled)
        shot(a, "report-form")
        // Row 5 opens ClubSelectFragment, whose list loads from the server. Picking the club
        // returns to the form with its title in the field.
        form.recycler.row(5).findViewById<View>(R.id.field).performClick()
        idle()
        val clubs = shown(a, ClubSelectFragment::class.java)!!
        waitFor("clubs") { clubs.adapter?.itemCount == 1 }
        clubs.recycler.row(0).performClick()
        idle()
        assertTrue(form.isVisible)
        assertEquals("Town FC", form.recycler.row(5).findViewById<EditText>(R.id.field).text.toString())
        assertTrue(form.fab.isEnabled)
        shot(a, "report-form-filled")

        form.fab.performClick()
        idle()
        val status = shown(a, ReportDetailFragment::class.java)!!
        // single() checks that the form made exactly one draft, with the typed player, the chosen
        // club and 4 questions.
        val source = ReportManager.sources.single()
        assertEquals("Dana Player", source.player?.name)
        assertEquals("Town FC", source.club?.title)
        assertEquals(4, source.questions.size)
        // The status screen's FAB stays off while nothing has been answered.
        assertFalse(status.fab.isEnabled)
        shot(a, "report-status")
    }

    @Test
    fun answeringEveryQuestionAndTheCommentEnablesTheSummary() {
        val c = reportsHome { keep(report("Eve Answer")) }
        val a = c.get()
        val source = ReportManager.sources.single()
        var status = openDraft(a, "Eve Answer")
        // The status list's last row is the comment row, so every row before it is a corner.
        val corners = status.adapter!!.itemCount - 1
        val shots = mutableSetOf<String>()
        for (corner in 0 until corners) {
            status.recycler.row(corner).performClick()
            idle()
            val editor = shown(a, ReportEditorFragment::class.java)!!
            // Each corner opens on its information slide; its segment's slide and its questions follow.
            assertNotNull(editor.slides[editor.vpSlides.currentItem].fourCorner)
            if (corner == 0) shot(a, "report-corner-slide")
            // Steps through the slides after the corner's information slide until the next corner
            // slide or the note slide. The index is advanced before continue, so a slide with no
            // resumed QuestionFragment is skipped without an endless loop.
            var slide = editor.vpSlides.currentItem + 1
            while (editor.slides[slide].fourCorner == null && editor.slides[slide].note == null) {
                editor.vpSlides.setCurrentItem(slide++, false)
                idle()
                val q = editor.childFragmentManager.fragments.filterIsInstance<QuestionFragment>().firstOrNull { it.isResumed } ?: continue
                // A slide question scored 80 and a yes/no question answered yes both show the same
                // "Always" score comment.
                if (q.question.type == Question.TYPE_SLIDE) q.sbScoreSlide.progress = 80 else q.tbYes.performClick()
                assertEquals("Always", q.tvScoreComment.text.toString())
                // The set keeps one screenshot per question type: add returns false for a type
                // already seen.
                if (shots.add(q.question.type.toString())) shot(a, "report-question-" + q.question.type)
                if (corner == 0) {
                    // The help menu shows the segment's blue flag.
                    shadowOf(a).clickMenuItem(R.id.help)
                    idle()
                    assertEquals("Look up before passing.", shown(a, HelpFragment::class.java)!!.tvHelpContent.text.toString().trim())
                    shot(a, "report-question-help")
                    a.onBackPressed()
                    idle()
                }
            }
            a.onBackPressed()
            idle()
            // The status fragment is looked up again after each return rather than reused.
            status = shown(a, ReportDetailFragment::class.java)!!
        }
        // Every question is answered, but with no comment yet the summary FAB is still off.
        assertFalse(status.fab.isEnabled)
        // The comment row opens the last slide, which edits the report's comment.
        status.recycler.row(corners).performClick()
        idle()
        val editor = shown(a, ReportEditorFragment::class.java)!!
        val note = editor.childFragmentManager.fragments.filterIsInstance<NoteFragment>().single { it.isResumed }
        note.etNote.setText("Strong left foot")
        shot(a, "report-comment")
        a.onBackPressed()
        idle()
        status = shown(a, ReportDetailFragment::class.java)!!
        assertEquals("Strong left foot", source.comment.text)
        // Each corner row and the comment row show a full bar, which makes corners + 1 values of
        // 100.
        assertEquals(List(corners + 1) { 100 }, (0..corners).map { status.recycler.row(it).findViewById<ProgressBar>(R.id.pb_completion).progress })
        assertTrue(status.fab.isEnabled)
        shot(a, "report-status-complete")
    }

    @Test
    fun summaryShowsScoresAndPdfAfterTheAdThenSubmits() {
        val c = reportsHome { keep(report("Finn Submit", answered = true)) }
        val a = c.get()
        openDraft(a, "Finn Submit").fab.performClick()
        idle()
        val summary = shown(a, ReportSummaryFragment::class.java)!!
        // Every score is 60, so the weighted mean, and the box, is 60.0% whatever the weights.
        assertEquals("60.0%", summary.scoreBox.text.toString())
        shot(a, "report-summary")
        // The PDF download writes into ReportManager.cacheDir. The wait ends once that directory
        // exists.
        waitFor("pdf downloaded") { ReportManager.cacheDir?.exists() == true }
        // Without a subscription, a rewarded ad comes first.
        waitFor("ad offer") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        shot(a, "report-ad-offer")
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // The real ad covers the app with its own activity; the preview opens when the app resumes.
        c.pause().resume()
        waitFor("preview") { shown(a, PdfPreviewFragment::class.java) != null }
        val preview = shown(a, PdfPreviewFragment::class.java)!!
        assertTrue(preview.pdfView.pageCount > 0)
        shot(a, "report-pdf-preview")
        preview.fab.performClick()
        idle()
        val confirm = shown(a, SubmitConfirmFragment::class.java)!!
        shot(a, "report-confirm")
        confirm.confirmButton.performClick()
        // Submitting both empties ReportManager.sources and returns to the report screen, so the
        // wait checks the two together.
        waitFor("submitted") { ReportManager.sources.isEmpty() && reportMain(a).isResumed }
        assertTrue(pending(a).adapter!!.items.isEmpty())
        val done = completed(a)
        waitFor("completed list") { done.adapter?.items?.map { it.player_name } == listOf("Finn Submit") }
    }

    @Test
    fun theServersReportLimitOffersASubscription() {
        val c = reportsHome {
            // Three reports already on the server are enough for it to refuse another here, so the
            // fourth report's FAB brings up the limit dialog.
            repeat(3) { submitOnServer(report("Old $it", answered = true)) }
            keep(report("Gil Limit", answered = true))
        }
        val a = c.get()
        openDraft(a, "Gil Limit").fab.performClick()
        waitFor("limit dialog") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        shot(a, "report-limit")
        // The positive button of the limit dialog leads to the purchase list.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertNotNull(shown(a, PurchaseListFragment::class.java))
    }

    @Test
    fun submittedReportOpensItsPdfSendsItAndDuplicates() {
        val c = reportsHome { submitOnServer(report("Hal Record", answered = true)) }
        val a = c.get()
        val record = openRecord(a)
        waitFor("pdf shown") { record.pdfView.pageCount > 0 }
        shot(a, "report-record-pdf")

        shadowOf(a).clickMenuItem(R.id.i_email)
        idle()
        val assign = shown(a, AssignPlayerFragment::class.java)!!
        // Text that is not an address keeps the send FAB off; a full address turns it on.
        assign.etEmail.setText("not an address")
        assertFalse(assign.fab.isEnabled)
        assign.etEmail.setText("hal@example.com")
        assertTrue(assign.fab.isEnabled)
        shot(a, "report-assign")
        assign.fab.performClick()
        // Once the send is done, the record screen is shown again.
        waitFor("sent") { shown(a, ReportRecordFragment::class.java) != null }
        // Back leaves the report for the completed list, which lists the address the server now holds.
        a.onBackPressed()
        idle()
        assertTrue(reportMain(a).isResumed)
        // The completed list shows player_email as the server returns it, so the wait passes only
        // once the server holds the new address.
        waitFor("address on the server") { completed(a).adapter?.items?.singleOrNull()?.player_email == "hal@example.com" }

        openRecord(a)
        // i_clone opens the duplicate form for the same player and report type.
        shadowOf(a).clickMenuItem(R.id.i_clone)
        waitFor("duplicate form") { shown(a, DuplicateReportFragment::class.java) != null }
        val copy = shown(a, DuplicateReportFragment::class.java)!!
        shot(a, "report-duplicate")
        assertTrue(copy.fab.isEnabled)
        copy.fab.performClick()
        idle()
        assertNotNull(shown(a, ReportDetailFragment::class.java))
        val source = ReportManager.sources.single()
        assertEquals("Hal Record", source.player?.name)
        // The copy keeps every score of 60 but not the comment, so it is not yet complete.
        assertTrue(source.questions.all { it.score == 60 })
        assertTrue(source.comment.text.isNullOrEmpty())
    }

    @Test
    fun aSendsReplyAfterTheScreenHasGoneIsDropped() {
        val c = reportsHome { submitOnServer(report("Ian Left", answered = true)) }
        val a = c.get()
        openRecord(a)
        shadowOf(a).clickMenuItem(R.id.i_email)
        idle()
        shown(a, AssignPlayerFragment::class.java)!!.apply { etEmail.setText("ian@example.com"); fab.performClick() }
        // the user leaves the app and the system ends it before the reply
        c.pause().stop().destroy()
        awaitReplies(ApiClient.reportRepository.retrofit)
        assertTrue(a.isDestroyed)
    }

    @Test
    fun duplicatingATypeThatNeedsASubscriptionOpensThePurchaseScreen() {
        // An optimum report, made on another device that held a subscription.
        val c = reportsHome { submitOnServer(report("Ivy Optimum", answered = true, code = ReportType.CODE_OPTIMUM)) }
        val a = c.get()
        openRecord(a)
        shadowOf(a).clickMenuItem(R.id.i_clone)
        waitFor("purchase screen") { shown(a, PurchaseDetailFragment::class.java) != null }
        // No draft is made: with currentSubscription null, the duplicate action opens the purchase
        // screen instead.
        assertTrue(ReportManager.sources.isEmpty())
    }

    @Test
    fun aCornerWithoutQuestionsOpensTheFirstSlide() {
        // Drops the questions whose segment has four_corner 4. Row 3, the corner the test then
        // taps, is left with no questions.
        val c = reportsHome { keep(report("Jo Partial").apply { questions = questions.filter { it.segment_?.four_corner != 4 }.toMutableList() }) }
        val a = c.get()
        val status = openDraft(a, "Jo Partial")
        status.recycler.row(3).performClick()
        idle()
        // With no question to land on, the editor opens at slide 0.
        assertEquals(0, shown(a, ReportEditorFragment::class.java)!!.vpSlides.currentItem)
    }

    @Test
    fun aSubscriberGetsThePdfWithoutTheAd() {
        val email = "coach${System.nanoTime()}@example.com"
        // The account is registered on the server before the app signs in, so setFreeUserPackage
        // can give it the yearly optimum package.
        http("POST", "/api/rv2/login/", "email=$email&name=Coach&terms_policy_agree=true&marketing_opt_in=false&application=COACH")
        BackendServer.setFreeUserPackage(email, "subs_optimum_yearly")
        val c = reportsHome(email) { keep(report("Kim Paid", answered = true)) }
        val a = c.get()
        // The app picks up the subscription after it starts, so the wait makes sure
        // PurchaseManager holds it before the FAB is tapped.
        waitFor("subscription") { PurchaseManager.currentSubscription != null }
        openDraft(a, "Kim Paid").fab.performClick()
        waitFor("preview") { shown(a, PdfPreviewFragment::class.java) != null }
        // No dialog was shown at all, so the ad offer was skipped.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty())
    }
}
