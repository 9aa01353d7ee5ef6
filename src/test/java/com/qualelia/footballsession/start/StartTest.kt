/*
 * Robolectric tests that drive the app's start-up against a backend server: splash routing,
 * deep-link PIN sign-in, email sign-in routed by what the server knows, sign-up, terms, status and
 * PIN screens, then the main screen's tabs, drawer, back key and logout. The private helpers build
 * on one another. register creates the account over HTTP, toStatus signs in by email up to the
 * status screen, and toPin goes on to the PIN screen. State is shared through UserManager (token,
 * profile, freshInstall, dataName) and the static AuthActivity.active, which tests set before
 * building activities. Clicks only post work to the main looper, so tests idle it or wait on a
 * condition before checking the screen.
 */
package com.qualelia.footballsession.start

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import app.auth.screen.AuthStatusFragment
import app.auth.screen.EmailLoginFragment
import app.auth.screen.PinLoginFragment
import app.auth.screen.SignUpFragment
import app.auth.screen.TermsFragment
import app.devices.AboutFragment
import app.devices.DevicesFragment
import app.devices.ProfileFragment
import app.devices.ResourceListFragment
import app.devices.TermsWebFragment
import app.drill.list.BookmarkFragment
import app.form.AuthFragment
import app.football.data.ApiClient
import app.football.data.UserManager
import app.home.HomeFragment
import app.home.WebFragment
import app.media.FragmentNavigator
import app.purchase.ui.PurchaseListFragment
import app.report.ui.ReportMainFragment
import app.session.detail.SessionListFragment
import backend.BackendServer
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.ump.ConsentInformation
import com.qualelia.footballsession.AppTest
import com.qualelia.footballsession.R
import com.qualelia.footballsession.view.MainActivity
import com.qualelia.footballsession.view.SplashActivity
import com.qualelia.footballsession.view.auth_screen.AuthActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

class StartTest : AppTest() {

    /**
     * nanoTime changes between calls, so each call gives a different address and each one reaches
     * the server as a user it has not seen.
     */
    private fun email() = "coach${System.nanoTime()}@example.com"

    /** Registers [email] on the server as another device would, with or without the terms agreed. */
    private fun register(email: String, terms: Boolean) =
            http("POST", "/api/rv2/login/", "email=$email&name=Kim&terms_policy_agree=$terms&marketing_opt_in=false&application=COACH")

    private fun startAuth(): AuthActivity {
        // The flag is static, so it is reset before every build. setup() takes the activity
        // through create, start and resume, and idle() then runs what those steps posted.
        AuthActivity.active = false
        return Robolectric.buildActivity(AuthActivity::class.java).setup().get().also { idle() }
    }

    /** The visible screen of class [c] (the first screen is put in without a tag). */
    private fun <T : Fragment> visible(a: AuthActivity, c: Class<T>): T? =
            a.supportFragmentManager.fragments.lastOrNull { c.isInstance(it) && it.isVisible }?.let { c.cast(it) }

    /**
     * Throws on the !! when no visible screen of that class exists, so a test stops at the first
     * screen that is missing.
     */
    private fun <T : Fragment> AuthActivity.screen(c: Class<T>): T = visible(this, c)!!

    /** Types [text] into the auth form's field and taps its button. */
    private fun AuthActivity.submit(c: Class<out AuthFragment>, text: String) {
        // emailField and loginButton come from AuthFragment, so this one helper fills the email,
        // sign-up name and PIN forms alike. The text must be set before the click, because the
        // click submits whatever the field holds.
        val f = screen(c)
        f.emailField.setText(text)
        f.loginButton.performClick()
    }

    /** Signs in by email as a known user who agreed to the terms, up to the status screen. */
    private fun toStatus(email: String): AuthActivity {
        // Registering with terms agreed is what routes the email reply to the status screen rather
        // than to terms, as emailSignInRoutesByWhatTheServerKnows shows for both cases.
        register(email, true)
        UserManager.freshInstall = false
        val auth = startAuth()
        auth.submit(EmailLoginFragment::class.java, email)
        waitFor("status") { shown(auth, AuthStatusFragment::class.java) != null }
        return auth
    }

    private fun toPin(email: String): AuthActivity {
        val auth = toStatus(email)
        val status = auth.screen(AuthStatusFragment::class.java)
        // The PIN link only becomes visible once the verification reply is back; in the refusal
        // case it stays INVISIBLE, so the wait also proves the reply succeeded.
        waitFor("verification reply") { status.tvPin.visibility == View.VISIBLE }
        status.tvPin.performClick()
        idle()
        return auth
    }

    private fun menu(main: MainActivity, id: Int) {
        // performIdentifierAction runs the drawer item's handler as a tap would, without the
        // drawer having to be open; idle() then lets the work it posts finish.
        main.drawerView.menu.performIdentifierAction(id, 0)
        idle()
    }

    // Job 1
    @Test
    fun splashRoutesAfterItsDelay() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shot(splash, "start-splash")
        // Nothing has started after 1 s, but AuthActivity has started after 2 s in total, so the
        // splash delay lies between 1 and 2 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertNull(shadowOf(splash).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(AuthActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)

        // After a sign-in, the same 2 s wait routes to MainActivity instead, so the route chosen
        // after the delay depends on the sign-in state.
        signIn()
        val again = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }

    // Job 2
    @Test
    fun deepLinkSignsInOnlyWithTheRightPin() {
        // a link without a PIN shows the splash as a plain start does
        val none = Robolectric.buildActivity(SplashActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("https://open.example"))).setup().get()
        // A link whose path is empty waits out the same fixed delay as a plain start and goes to
        // sign-in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(AuthActivity::class.java.name, shadowOf(none).nextStartedActivity.component!!.className)

        val bad = Robolectric.buildActivity(SplashActivity::class.java,
                Intent(Intent.ACTION_VIEW, Uri.parse("https://open.example/000000"))).setup().get()
        // A PIN in the path makes the route wait on a server reply rather than on a fixed delay.
        // peek leaves the intent in place, so nextStartedActivity below still reads it.
        waitFor("route") { shadowOf(bad).peekNextStartedActivity() != null }
        // The wrong PIN shows the server's "Unauthorized" text as a toast, still routes to sign-in
        // and leaves no token stored.
        assertEquals("Unauthorized", ShadowToast.getTextOfLatestToast())
        assertEquals(AuthActivity::class.java.name, shadowOf(bad).nextStartedActivity.component!!.className)
        assertNull(UserManager.token)

        val email = signIn()
        assertEquals(email, UserManager.profile.email)
        // The token kept after a good sign-in is checked against the server's ping endpoint, not
        // only locally.
        assertTrue(httpAs(UserManager.token!!, "GET", "/api/rv2/ping/").contains("Token is valid."))
    }

    // Job 3
    @Test
    fun emailSignInRoutesByWhatTheServerKnows() {
        val auth = startAuth()
        shot(auth, "start-email")
        // "coach@" has no domain, so the form sets its email_required error and stays on the email
        // screen.
        auth.submit(EmailLoginFragment::class.java, "coach@")
        val login = auth.screen(EmailLoginFragment::class.java)
        assertEquals(auth.getString(R.string.email_required), login.emailField.error.toString())

        // An address the server has never seen routes to sign-up with a "New user" toast.
        auth.submit(EmailLoginFragment::class.java, email())
        waitFor("sign-up") { shown(auth, SignUpFragment::class.java) != null }
        assertEquals("New user", ShadowToast.getTextOfLatestToast())

        // Known and agreed routes to status, and known but not agreed routes to terms: three
        // server states, three screens.
        val agreed = email()
        register(agreed, true)
        UserManager.freshInstall = false
        val auth2 = startAuth()
        auth2.submit(EmailLoginFragment::class.java, agreed)
        waitFor("status") { shown(auth2, AuthStatusFragment::class.java) != null }

        val notAgreed = email()
        register(notAgreed, false)
        val auth3 = startAuth()
        auth3.submit(EmailLoginFragment::class.java, notAgreed)
        waitFor("terms") { shown(auth3, TermsFragment::class.java) != null }

        // a reply that comes after its screen was closed is dropped
        AuthActivity.active = false
        // Built without idle() and destroyed before the login reply can arrive. awaitReplies waits
        // for the login client's calls to finish, so the late reply reaches a destroyed activity,
        // and the test passes only if that throws nothing.
        val closed = Robolectric.buildActivity(AuthActivity::class.java).setup()
        closed.get().submit(EmailLoginFragment::class.java, agreed)
        closed.pause().stop().destroy()
        awaitReplies(ApiClient.loginApi.retrofit)
        assertTrue(closed.get().isDestroyed)
    }

    // Job 4
    @Test
    fun signUpAsksForAName() {
        val auth = startAuth()
        auth.submit(EmailLoginFragment::class.java, email())
        waitFor("sign-up") { shown(auth, SignUpFragment::class.java) != null }
        // A single space gives name_required, so blank names are refused.
        auth.submit(SignUpFragment::class.java, " ")
        assertEquals(auth.getString(R.string.name_required), auth.screen(SignUpFragment::class.java).emailField.error.toString())
        shot(auth, "start-signup")
        // "jane doe" is saved as "Jane Doe", each word capitalised. Only idle() is needed before
        // terms appear, with no server wait.
        auth.submit(SignUpFragment::class.java, "jane doe")
        idle()
        assertEquals("Jane Doe", UserManager.profile.name)
        assertNotEquals(null, shown(auth, TermsFragment::class.java))
    }

    // Job 5
    @Test
    fun termsThenPrivacyThenAgreementThenStatus() {
        val email = email()
        val auth = startAuth()
        auth.submit(EmailLoginFragment::class.java, email)
        waitFor("sign-up") { shown(auth, SignUpFragment::class.java) != null }
        auth.submit(SignUpFragment::class.java, "jane doe")
        idle()
        val terms = auth.screen(TermsFragment::class.java)
        assertEquals("file:///android_asset/bootstrap-4.3.1-dist/TOUA.html", shadowOf(terms.webView).lastLoadedUrl)
        assertEquals(auth.getString(R.string.terms_and_condition), auth.title)
        shot(auth, "start-terms")
        // The first tap on the floating button swaps TOUA.html for OPP.html and the title with it;
        // the second tap opens the agreement dialog instead.
        terms.fab.performClick()
        assertEquals("file:///android_asset/bootstrap-4.3.1-dist/OPP.html", shadowOf(terms.webView).lastLoadedUrl)
        assertEquals(auth.getString(R.string.privacy_policy), auth.title)

        terms.fab.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        val box = dialog.findViewById<CheckBox>(R.id.cb_terms)!!
        // OK is enabled exactly while the box is ticked. It is toggled off, on, off and on again
        // before OK is tapped.
        assertFalse(ok.isEnabled)
        box.performClick()
        assertTrue(ok.isEnabled)
        shot(auth, "start-agree")
        box.performClick()
        assertFalse(ok.isEnabled)
        box.performClick()
        ok.performClick()
        waitFor("status") { shown(auth, AuthStatusFragment::class.java) != null }
        // Agreeing sets termsPolicyAgree, records UMP consent as OBTAINED and has the server issue
        // a PIN, which pinFor reads back.
        assertTrue(UserManager.profile.termsPolicyAgree)
        assertEquals(ConsentInformation.ConsentStatus.OBTAINED, com.google.android.ump.UserMessagingPlatform.getConsentInformation(app).consentStatus)
        waitFor("PIN issued") { BackendServer.pinFor(email) != null }
    }

    // Job 6
    @Test
    fun statusShowsTheVerificationAndItsLinks() {
        val auth = toStatus(email())
        val status = auth.screen(AuthStatusFragment::class.java)
        // The loading bar hiding marks the end of the verification request. Success shows
        // verification_sent_message_1 and the sent icon.
        waitFor("verification reply") { status.pbLoading.visibility != View.VISIBLE }
        assertEquals(auth.getString(R.string.verification_sent_message_1), status.tvStatusMain.text.toString())
        assertEquals(View.VISIBLE, status.ivEmailSent.visibility)
        shot(auth, "start-status")
        status.tvPin.performClick()
        idle()
        val pin = auth.screen(PinLoginFragment::class.java)
        shot(auth, "start-pin")
        // Relogin from the PIN screen pops the whole back stack. The first email screen has no
        // back-stack entry, so it is found through visible.
        pin.tvReloginView().performClick()
        idle()
        assertEquals(0, auth.supportFragmentManager.backStackEntryCount)
        assertNotEquals(null, visible(auth, EmailLoginFragment::class.java))
    }

    private fun PinLoginFragment.tvReloginView() = reloginText

    @Test
    fun statusShowsTheServersRefusalAndReloginGoesBackToEmail() {
        val auth = startAuth()
        // "nobody" is not an email address. Opening status directly sends it anyway and shows the
        // server's refusal text and the error icon, with the PIN link hidden.
        UserManager.profile.email = "nobody"
        FragmentNavigator.showFragment(auth, AuthStatusFragment())
        idle()
        val status = auth.screen(AuthStatusFragment::class.java)
        waitFor("refusal") { status.tvRelogin.visibility == View.VISIBLE }
        assertEquals("A valid email is required.", status.tvStatusMain.text.toString())
        assertEquals(View.VISIBLE, status.ivEmailError.visibility)
        assertEquals(View.INVISIBLE, status.tvPin.visibility)
        shot(auth, "start-status-error")
        status.tvRelogin.performClick()
        idle()
        assertNotEquals(null, visible(auth, EmailLoginFragment::class.java))
    }

    // Job 7
    @Test
    fun pinSignInOpensMain() {
        val email = email()
        val auth = toPin(email)
        // A wrong PIN shows an "Authentication failed" toast and starts nothing. The right one is
        // read from the server's record for this address.
        auth.submit(PinLoginFragment::class.java, "000000")
        waitFor("refusal") { ShadowToast.getTextOfLatestToast() == "Authentication failed" }
        assertNull(shadowOf(auth).nextStartedActivity)
        auth.submit(PinLoginFragment::class.java, BackendServer.pinFor(email)!!)
        waitFor("main") { shadowOf(auth).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(auth).nextStartedActivity.component!!.className)
        assertEquals(email, UserManager.profile.email)
    }

    // Job 8
    @Test
    fun homeNavigatesAndRefreshesOnResume() {
        signIn()
        // What resuming fetches: the server's profile, the data file (new to this device) and the device's date
        val token = UserManager.token!!
        // Each resume effect is prepared first: the telephone is changed on the server, dataName
        // is cleared so the data file counts as new, and a snapshot of the device list is taken.
        httpAs(token, "PUT", "/api/rv2/player_profile/", "telephone=0123")
        UserManager.dataName = null
        val before = httpAs(token, "GET", "/api/rv2/devices/?application=COACH")
        // Sleeps 1.1 s before main starts, so the later device listing can differ from before.
        Thread.sleep(1100)
        val main = startMain().get()
        waitFor("refresh") { UserManager.profile.telephone == "0123" && File(app.cacheDir, "datas_v002.json").exists() }
        waitFor("device stamped") { httpAs(token, "GET", "/api/rv2/devices/?application=COACH") != before }

        val home = main.drawerHelper.home
        val nav = home.requireView().findViewById<BottomNavigationView>(R.id.nav_view)
        for ((id, page) in listOf(R.id.navigation_bookmark to BookmarkFragment::class.java, R.id.navigation_report to ReportMainFragment::class.java,
                R.id.navigation_guidance to WebFragment::class.java, R.id.navigation_session to SessionListFragment::class.java)) {
            nav.findViewById<View>(id).performClick()
            idle()
            // single fails unless exactly one child is resumed, so each tab tap must leave only
            // its own page resumed.
            val current = home.childFragmentManager.fragments.single { it.isResumed }
            assertTrue(page.isInstance(current))
            shot(main, "start-home-" + page.simpleName)
        }
    }

    @Test
    fun homeResumeWithARevokedTokenSignsOut() {
        signIn()
        val controller = startMain()
        val token = UserManager.token!!
        // Posting this app id again from the server side revokes the current token, so the next
        // resume meets 401 replies.
        httpAs(token, "POST", "/api/rv2/devices/", "app_id=${UserManager.appId}&application=COACH")
        controller.pause().resume()
        // The ping and the device update both answer 401; either may route first, the ping tells why.
        waitFor("sign-in screen") { shadowOf(controller.get()).peekNextStartedActivity() != null && ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Invalid token.", ShadowToast.getTextOfLatestToast())
        assertEquals(AuthActivity::class.java.name, shadowOf(controller.get()).nextStartedActivity.component!!.className)
        assertNull(UserManager.token)
    }

    // Job 9
    @Test
    fun drawerOpensEachScreenAndBackReturnsHome() {
        signIn()
        val main = startMain().get()
        main.drawerLayout.openDrawer(android.view.Gravity.START)
        // The drawer needs looper time to open before the screenshot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        shot(main, "start-drawer")
        for ((id, screen) in listOf(R.id.navigation_about to AboutFragment::class.java, R.id.navigation_devices to DevicesFragment::class.java,
                R.id.navigation_resources to ResourceListFragment::class.java, R.id.navigation_profile to ProfileFragment::class.java,
                R.id.navigation_purchase to PurchaseListFragment::class.java, R.id.navigation_privacy to TermsWebFragment::class.java,
                R.id.navigation_terms_and_condition to TermsWebFragment::class.java)) {
            menu(main, id)
            val f = shown(main, screen)!!
            // Every item closes the drawer. Both policy items open TermsWebFragment and differ
            // only in the page loaded.
            assertFalse(main.drawerLayout.isDrawerOpen(android.view.Gravity.START))
            if (f is TermsWebFragment) assertEquals(if (id == R.id.navigation_privacy) "file:///android_asset/bootstrap-4.3.1-dist/OPP.html"
                    else "file:///android_asset/bootstrap-4.3.1-dist/TOUA.html", shadowOf(f.webView).lastLoadedUrl)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            shot(main, "start-drawer-" + main.resources.getResourceEntryName(id))
            // back by the toolbar's arrow, by the policy page's check button, by the back key otherwise
            if (id == R.id.navigation_about) (0 until main.toolbar.childCount).map { main.toolbar.getChildAt(it) }
                    .single { it is android.widget.ImageButton }.performClick()
            else if (id == R.id.navigation_privacy) (f as TermsWebFragment).fab.performClick()
            else main.onBackPressed()
            idle()
            // Each way back must empty the back stack and show home again, so every item starts
            // from the same state.
            assertEquals(0, main.supportFragmentManager.backStackEntryCount)
            assertTrue(main.drawerHelper.home.isVisible)
        }
        menu(main, R.id.navigation_ads)
        // The ads item ends with UMP reporting consent as OBTAINED.
        waitFor("consent form") { com.google.android.ump.UserMessagingPlatform.getConsentInformation(app).consentStatus == ConsentInformation.ConsentStatus.OBTAINED }
    }

    @Test
    fun backStepsThroughGuidanceAndNeverLeavesFromIt() {
        signIn()
        val main = startMain().get()
        val home = main.drawerHelper.home
        home.requireView().findViewById<View>(R.id.navigation_guidance).performClick()
        idle()
        val web = home.webFragment
        // The stand-in WebView keeps no history of its own: the pages enter it as a browser's would
        shadowOf(web.webView).pushEntryToHistory("file:///android_asset/bootstrap-4.3.1-dist/index.html")
        // The URL goes through the app's WebViewClient as a link tap would before it enters the
        // history.
        shadowOf(web.webView).webViewClient.shouldOverrideUrlLoading(web.webView, "file:///android_asset/bootstrap-4.3.1-dist/TOUA.html")
        shadowOf(web.webView).pushEntryToHistory("file:///android_asset/bootstrap-4.3.1-dist/TOUA.html")
        // The first back moves the guidance page back from TOUA.html to index.html. With no
        // history left, a second back still keeps the activity open, while back from the session
        // tab finishes it.
        main.onBackPressed()
        idle()
        assertEquals("file:///android_asset/bootstrap-4.3.1-dist/index.html", web.webView.url)
        main.onBackPressed()
        idle()
        assertFalse(main.isFinishing)
        home.requireView().findViewById<View>(R.id.navigation_session).performClick()
        idle()
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun logoutSignsOutAndReturnsToSignIn() {
        signIn()
        val main = startMain().get()
        val token = UserManager.token!!
        menu(main, R.id.navigation_logout)
        waitFor("sign-in screen") { shadowOf(main).peekNextStartedActivity() != null }
        assertEquals(AuthActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertNull(UserManager.token)
        // Logout clears the local token and also ends it on the server, since a ping with the old
        // token answers "Invalid token.".
        assertTrue(httpAs(token, "GET", "/api/rv2/ping/").contains("Invalid token."))
    }
}
