package com.qualelia.footballsession

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.football.data.ApiClient
import app.football.data.UserManager
import app.home.HomeFragment
import backend.BackendServer
import com.google.gson.JsonParser
import com.qualelia.footballsession.view.MainActivity
import com.qualelia.footballsession.view.SplashActivity
import com.qualelia.footballsession.view.auth_screen.AuthActivity
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import retrofit2.Retrofit
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * Base of the app's tests: the replacement backend runs in-process and the app's server-address
 * setting (the system property backend.url) points at it; the app runs under Robolectric.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
abstract class AppTest {

    companion object {
        /** Started once per class loader; the app reads the address when ApiClient is first used. */
        val server: String by lazy { BackendServer.start(0).also { System.setProperty("backend.url", it) } }
    }

    @Before
    fun pointAppAtServer() {
        check(server.isNotEmpty())
        UserManager.token = null
        AuthActivity.active = false
        // HomeFragment reads the memory figures, which Robolectric leaves at 0.
        val am = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        shadowOf(am).setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = 4_000_000_000; availMem = 2_000_000_000 })
    }

    /** Lets the replies of this test's calls reach it, so that none lands in the next test (a late profile reply would sign it in as this test's user). */
    @After
    fun settleReplies() = awaitReplies()

    val app: Context get() = RuntimeEnvironment.getApplication()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Idles the main looper until [cond] holds, so that replies of the server reach the app. */
    fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (true) {
            idle()
            if (cond()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /** Waits until the app has no call in flight on [retrofit]'s client and has handled each reply. */
    fun awaitReplies(retrofit: Retrofit = ApiClient.sessionRepository.retrofit) {
        val calls = (retrofit.callFactory() as OkHttpClient).dispatcher
        // A call leaves the running ones only after its reply is posted to the main looper: idle once more.
        waitFor("the server's replies") { calls.runningCallsCount() == 0 && idle().let { calls.runningCallsCount() == 0 } }
    }

    /** A call straight to the server, as another device (holding [token]) or the user's mail client would make it. */
    fun http(method: String, path: String, body: String? = null, token: String? = null): String {
        val c = URL(server.trimEnd('/') + path).openConnection() as HttpURLConnection
        c.requestMethod = method
        token?.let { c.setRequestProperty("Authorization", "Token $it") }
        if (body != null) {
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            c.outputStream.use { it.write(body.toByteArray()) }
        }
        return (if (c.responseCode < 400) c.inputStream else c.errorStream).readBytes().toString(Charsets.UTF_8)
    }

    fun httpAs(token: String, method: String, path: String, body: String? = null) = http(method, path, body, token)

    /** Signs [email] in on another device ([appId]) and returns that device's token. */
    fun otherDevice(email: String, appId: String = "tablet"): String {
        http("POST", "/api/rv2/login/", "email=$email&application=COACH")
        val reply = http("GET", "/api/rv2/login/?pin=${BackendServer.pinFor(email)}&app_id=$appId&device=Tablet&application=COACH")
        return JsonParser.parseString(reply).asJsonObject["token"].asString
    }

    /** Registers [email] on the server and signs in with the PIN it sends, through the app's deep link. */
    fun signIn(email: String = "coach${System.nanoTime()}@example.com"): String {
        http("POST", "/api/rv2/login/", "email=$email&name=Coach&terms_policy_agree=true&marketing_opt_in=false&application=COACH")
        val pin = BackendServer.pinFor(email)
        val splash = Robolectric.buildActivity(SplashActivity::class.java,
                Intent(Intent.ACTION_VIEW, Uri.parse("https://open.example/$pin"))).setup().get()
        waitFor("sign-in") { shadowOf(splash).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        return email
    }

    /** Starts MainActivity as the splash does for a signed-in user, with its home screen resumed. */
    fun startMain(): ActivityController<MainActivity> {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor("home") { controller.get().supportFragmentManager.fragments.any { it is HomeFragment && it.isResumed } }
        return controller
    }

    fun <T : Fragment> shown(a: FragmentActivity, c: Class<T>): T? =
            a.supportFragmentManager.findFragmentByTag(c.name)?.takeIf { it.isVisible }?.let { c.cast(it) }

    /** Writes what the screen shows (with a dialog on top, if any) to target/screens/<name>.png. */
    fun shot(a: Activity, name: String) {
        idle()
        val v = a.window.decorView
        val bm = Bitmap.createBitmap(v.width.coerceAtLeast(1), v.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        v.draw(Canvas(bm))
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { d ->
            val c = Canvas(bm)
            c.translate(((v.width - d.width) / 2).toFloat(), ((v.height - d.height) / 2).toFloat())
            d.draw(c)
        }
        val out = File("target/screens/$name.png")
        out.parentFile.mkdirs()
        FileOutputStream(out).use { bm.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
