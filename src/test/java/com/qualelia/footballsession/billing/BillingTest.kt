/*
 * Robolectric tests of the app's subscription rules: the store's subscription list and detail
 * screen, the rewarded-ad question asked before a resource opens, a free package granted by the
 * backend that unlocks part of the content, and a store purchase whose signature fails the check.
 * Each test signs in and starts MainActivity through the AppTest helpers, then drives screens by
 * calling click handlers and reading RecyclerView rows. State lives in singletons such as
 * UserManager, PurchaseManager and FootballManager. The @Before hook clears the in-memory profile
 * and the @After hook empties BillingClient's test purchases, so one test's user and purchases do
 * not reach the next.
 */
package com.qualelia.footballsession.billing

import android.content.DialogInterface
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import ads.consent.PurchaseManager
import app.devices.PdfViewerFragment
import app.devices.ResourceListFragment
import app.drill.list.BookmarkFragment
import app.football.data.FootballManager
import app.football.data.UserManager
import app.purchase.ui.FreeUserFragment
import app.purchase.ui.PurchaseDetailFragment
import app.purchase.ui.PurchaseListFragment
import app.report.ui.ReportTypeSelectFragment
import backend.BackendServer
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import com.google.gson.JsonParser
import com.qualelia.footballsession.AppTest
import com.qualelia.footballsession.R
import com.qualelia.footballsession.model.Profile
import com.qualelia.footballsession.view.MainActivity
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

class BillingTest : AppTest() {

    /** Each test is a first start: no profile left in memory by another test's user. */
    @Before
    fun noProfileInMemory() { UserManager.profile = Profile() }

    /**
     * Purchases added with addTestPurchase are held by BillingClient itself, not by the test
     * instance; without this, the refused purchase from the signature test would still be present
     * when the next test starts.
     */
    @After
    fun storeForgetsTestPurchases() = BillingClient.clearTestPurchases()

    /**
     * Selects a drawer entry by passing its MenuItem straight to the drawer helper's listener, so
     * the drawer is never opened or tapped. The idle call follows so that the screen it shows is
     * in place before the caller looks for it.
     */
    private fun drawer(main: MainActivity, id: Int) {
        main.drawerHelper.onNavigationItemSelected(main.findViewById<NavigationView>(R.id.drawer_view).menu.findItem(id))
        idle()
    }

    /**
     * Returns the item view at adapter position i. The list is measured and laid out at a fixed
     * 720 by 1280 pixels first: without a layout pass, findViewHolderForAdapterPosition returns
     * null and the !! throws. scrollToPosition then brings rows below the first screen into view,
     * for example row 3 of the four resources.
     */
    private fun row(list: RecyclerView, i: Int): View {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 720, 1280)
        list.scrollToPosition(i)
        idle()
        return list.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * Returns the text of the TextView with this id inside the view as a plain String, so it can
     * be compared with assertEquals.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Clicks one button of the most recently shown AlertDialog. The gate test uses each of
     * BUTTON_NEUTRAL, BUTTON_NEGATIVE and BUTTON_POSITIVE once.
     */
    private fun gateButton(which: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
        idle()
    }

    /** The detail screen that a tap on a locked row opened: the sku it offers. */
    private fun offered(main: MainActivity): String {
        // The sku is read from PurchaseDetailFragment's shared skuDetails once the detail screen
        // is shown. Back then returns to the list, so the caller can go on to tap the next locked
        // row.
        waitFor("purchase detail") { shown(main, PurchaseDetailFragment::class.java) != null }
        val sku = PurchaseDetailFragment.skuDetails.sku
        main.onBackPressed()
        idle()
        return sku
    }

    @Test
    fun subscriptionsListedWithTheirTextsAndSubscribeEndsUnpaid() {
        signIn()
        val main = startMain().get()
        drawer(main, R.id.navigation_purchase)
        val list = shown(main, PurchaseListFragment::class.java)!!
        // Two rows are expected, one for each of the store's subscriptions; the next assertion
        // fixes their order as Comprehensive, then Optimum.
        waitFor("the store's subscriptions") { list.adapter?.itemCount == 2 }
        // titles and descriptions from the data file's subscription texts, prices from the store
        assertEquals(listOf("Comprehensive", "Optimum"), (0..1).map { row(list.recycler, it).text(R.id.tv_title) })
        assertEquals("All reports and drills for a year", row(list.recycler, 1).text(R.id.tv_content))
        // The price text joins the store's price and the period: £9.99 and year give "£9.99 /
        // year".
        assertEquals("£9.99 / year", row(list.recycler, 1).text(R.id.tv_price))
        shot(main, "billing-list")

        // Row 1 is Optimum; tapping it replaces the list with that subscription's detail screen.
        row(list.recycler, 1).performClick()
        idle()
        val detail = shown(main, PurchaseDetailFragment::class.java)!!
        val view = detail.requireView()
        assertEquals("Optimum", view.text(R.id.tv_title))
        assertTrue(view.text(R.id.tv_body).startsWith("Unlocks optimum player reports"))
        val subscribe = view.findViewById<Button>(R.id.btn_purchase)
        assertEquals("Subscribe", subscribe.text.toString())
        shot(main, "billing-detail")

        // The store stand-in's purchase screen is left without buying.
        subscribe.performClick()
        // The purchase flow ends when the BillingRepository tag logs "User canceled.". After that
        // there is no current subscription, the button still reads Subscribe, and both the drill
        // and the Optimum report type stay locked.
        waitFor("the store's answer") { ShadowLog.getLogsForTag("BillingRepository").any { it.msg == "User canceled." } }
        assertNull(PurchaseManager.currentSubscription)
        assertEquals("Subscribe", subscribe.text.toString())
        assertFalse(PurchaseManager.canAccessDrill(FootballManager.drills.values.first { it.title == "Passing game 5v5" }))
        assertFalse(PurchaseManager.canAccessReport(FootballManager.reportTypes.values.first { it.title == "Optimum" }))
    }

    @Test
    fun rewardedAdGateAsksBeforeAResourceOpens() {
        signIn()
        val controller = startMain()
        val main = controller.get()
        drawer(main, R.id.navigation_resources)
        val res = shown(main, ResourceListFragment::class.java)!!
        waitFor("resources") { (res.adapter?.itemCount ?: 0) > 0 }
        // A PDF counts as opened once a fragment tagged with PdfViewerFragment's class name
        // exists; a null lookup means nothing opened.
        fun pdfOpened() = main.supportFragmentManager.findFragmentByTag(PdfViewerFragment::class.java.name) != null

        // Back closes the question and nothing opens.
        row(res.recycler, 0).performClick()
        shot(main, "billing-gate")
        // The neutral button is the dialog's back choice: it dismisses the question, so the dialog
        // is no longer showing and no viewer has been added.
        gateButton(DialogInterface.BUTTON_NEUTRAL)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(pdfOpened())

        // Subscribe opens the subscriptions instead of the resource.
        row(res.recycler, 0).performClick()
        // Here the negative button is Subscribe: the subscriptions list takes the place of the
        // resources, and back returns to them.
        gateButton(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(shown(main, PurchaseListFragment::class.java) != null)
        assertFalse(pdfOpened())
        main.onBackPressed()
        // The resource list is waited for again after back, before row 0 is tapped a third time.
        waitFor("resources again") { (res.adapter?.itemCount ?: 0) > 0 }

        // Watch video: the ad loads and is shown; its reward lets the resource open.
        row(res.recycler, 0).performClick()
        // Positive is Watch video. The AdManager tag logging the earned reward marks the point
        // where the ad has finished.
        gateButton(DialogInterface.BUTTON_POSITIVE)
        waitFor("ad watched") { ShadowLog.getLogsForTag("AdManager").any { it.msg == "The user earned the reward." } }
        // The real ad covers the app with its own activity: the app pauses and resumes.
        controller.pause().resume()
        // The viewer is waited for after the resume. A pageCount above zero shows that the PDF was
        // actually loaded into its view, not just that the fragment exists.
        waitFor("the resource") { pdfOpened() }
        val pdf = main.supportFragmentManager.findFragmentByTag(PdfViewerFragment::class.java.name) as PdfViewerFragment
        waitFor("the resource shown") { pdf.pdfView.pageCount > 0 }
    }

    @Test
    fun freeComprehensivePackageOpensItsPartAndLocksLeadToOptimum() {
        val email = signIn()
        // The backend grants this account the Comprehensive yearly package for free. Bookmarking
        // drills 4 and 6 from another device puts two drills in the bookmarks list, which the test
        // expects to be "Passing game 5v5" and "End zone game".
        BackendServer.setFreeUserPackage(email, "subs_comprehensive_yearly")
        bookmark(email, 4, 6)
        val main = startMain().get()
        // The free package reaches PurchaseManager only after start, so the test waits for the
        // subscription's sku before reading any lock.
        waitFor("the free package applied") { PurchaseManager.currentSubscription?.sku == "subs_comprehensive_yearly" }

        // drills: the community programme's "Passing game 5v5" opens, the pathway-only "End zone game" is locked
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_bookmark
        idle()
        val home = main.drawerHelper.home
        // single fails the test unless exactly one BookmarkFragment child is resumed; that resumed
        // one is the page on screen.
        val bookmarks = home.childFragmentManager.fragments.filterIsInstance<BookmarkFragment>().single { it.isResumed }
        waitFor("bookmarks") { bookmarks.adapter?.itemCount == 2 }
        // Rows are found by title rather than by fixed position, so the lock checks hold in
        // whatever order the two bookmarks arrive.
        val titles = bookmarks.adapter!!.items.map { it.title }
        fun drillLock(title: String) = row(bookmarks.recycler, titles.indexOf(title)).findViewById<View>(R.id.iv_lock).visibility
        assertEquals(View.GONE, drillLock("Passing game 5v5"))
        assertEquals(View.VISIBLE, drillLock("End zone game"))
        shot(main, "billing-locked-drill")
        row(bookmarks.recycler, titles.indexOf("End zone game")).performClick()
        // Tapping the locked drill opens the detail for the Optimum yearly sku, the package that
        // would unlock it.
        assertEquals("subs_optimum_yearly", offered(main))

        // report types: only the Optimum report is locked
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_report
        waitFor("reports tab") { home.reportFragment.isResumed }
        // the reports home's own button (its lists hold buttons with the same id)
        (home.reportFragment.requireView() as ViewGroup).children.first { it.id == R.id.fab }.performClick()
        idle()
        val types = shown(main, ReportTypeSelectFragment::class.java)!!
        // There are three report types, and only the third, at position 2, shows its lock; tapping
        // it offers Optimum as well.
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE), (0..2).map { row(types.recycler, it).findViewById<View>(R.id.iv_lock).visibility })
        shot(main, "billing-locked-report")
        row(types.recycler, 2).performClick()
        assertEquals("subs_optimum_yearly", offered(main))
        // Back from the type list returns to the reports home before the drawer is used.
        main.onBackPressed()
        idle()

        // resources: the Comprehensive package's open, the Optimum-only one locked
        drawer(main, R.id.navigation_resources)
        val res = shown(main, ResourceListFragment::class.java)!!
        waitFor("resources") { res.adapter?.itemCount == 4 }
        // There are four resources and only the last is locked; this is the list's order for a
        // Comprehensive subscriber.
        assertEquals(listOf(View.GONE, View.GONE, View.GONE, View.VISIBLE), (0..3).map { row(res.recycler, it).findViewById<View>(R.id.iv_lock).visibility })
        row(res.recycler, 3).performClick()
        assertEquals("subs_optimum_yearly", offered(main))
        // a subscriber is not asked to watch a video: the resource opens at once
        row(res.recycler, 1).performClick()
        // getLatestDialog is null because no dialog has been shown during this test, so no ad
        // question came up for this resource.
        assertNull(ShadowDialog.getLatestDialog())
        idle()
        val pdf = main.supportFragmentManager.findFragmentByTag(PdfViewerFragment::class.java.name) as PdfViewerFragment
        waitFor("the resource shown") { pdf.pdfView.pageCount > 0 }

        // the drawer's subscriptions entry shows the free-user screen
        drawer(main, R.id.navigation_purchase)
        val free = shown(main, FreeUserFragment::class.java)!!
        // With a free package, the drawer's purchase entry leads to FreeUserFragment, which shows
        // the free_user_main string.
        assertEquals(main.getString(R.string.free_user_main), free.messageView.text.toString())
        shot(main, "billing-free-user")
    }

    @Test
    fun storePurchaseNotSignedWithTheAppsKeyIsRefused() {
        // A subscription purchase for the Optimum yearly sku in the store's JSON purchase format,
        // bought now and not yet acknowledged; purchaseState 0 is the purchased state in that
        // format.
        val json = "{\"orderId\":\"GPA.1\",\"packageName\":\"com.qualelia.footballsession\",\"productId\":\"subs_optimum_yearly\"," +
                "\"purchaseTime\":${System.currentTimeMillis()},\"purchaseState\":0,\"purchaseToken\":\"tok1\",\"autoRenewing\":true,\"acknowledged\":false}"
        // The purchase is stored with a signature that the app's key check is expected to reject.
        // It is added before sign-in, so it is already in place when MainActivity starts.
        BillingClient.addTestPurchase(BillingClient.SkuType.SUBS, Purchase(json, Base64.encodeToString(ByteArray(256) { it.toByte() }, Base64.NO_WRAP)))
        signIn()
        startMain()
        // The IABUtil/Security log line shows that the signature was checked and failed.
        waitFor("the signature checked") { ShadowLog.getLogsForTag("IABUtil/Security").any { it.msg == "Signature verification failed..." } }
        // The sleep and the idle call give any work queued after the failed check time to finish,
        // so a subscription set late would still be caught by the assertions.
        Thread.sleep(200)
        idle()
        assertNull(PurchaseManager.currentSubscription)
        assertFalse(PurchaseManager.canAccessReport(FootballManager.reportTypes.values.first { it.title == "Optimum" }))
    }

    /** Bookmarks the drills [pks] for [email] from another device. */
    private fun bookmark(email: String, vararg pks: Int) {
        // Logs in as a second client over raw HTTP: the POST asks for a login for this email in
        // the COACH application, and the GET exchanges the backend's pin for that email for a
        // token under app_id tablet.
        http("POST", "/api/rv2/login/", "email=$email&application=COACH")
        val token = JsonParser.parseString(http("GET", "/api/rv2/login/?pin=${BackendServer.pinFor(email)}&app_id=tablet"))
                .asJsonObject["token"].asString
        val c = URL(server.trimEnd('/') + "/api/rv2/favourite/").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.setRequestProperty("Authorization", "Token $token")
        c.doOutput = true
        // Each pk becomes one favourite entry with delete set to false. For pks 4 and 6 this gives
        // two objects in one JSON array, which is URL-encoded as uploaded_ids next to an empty
        // download_ids.
        val ids = pks.joinToString(",") { "{\"drill_pk\":$it,\"date\":\"2024-01-05T10:00:00Z\",\"delete\":false}" }
        c.outputStream.use { it.write("download_ids=[]&uploaded_ids=${URLEncoder.encode("[$ids]", "UTF-8")}".toByteArray()) }
        // check throws IllegalStateException on any status other than 200, which fails the test
        // before the app starts.
        check(c.responseCode == 200)
    }
}
