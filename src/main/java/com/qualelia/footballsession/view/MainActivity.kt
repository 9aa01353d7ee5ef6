/*
 * Hosts the app's fragments and loads the user's data at start. onCreate reads the football data
 * from a downloaded cache file or the bundled asset. It then fills the shared managers with the
 * profile, reports, sessions and practice records from files named by the profile email, starts
 * the purchase flow, and resets navigation to a HomeFragment wrapped by a DrawerController.
 * onBackPressed uses that controller to leave report, session and practice screens or to step back
 * inside the web page. onStop saves sessions and practices while a token exists, and onDestroy
 * ends the billing connection; UserManager.profile must be non-null before onCreate.
 */
package com.qualelia.footballsession.view

import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.drawerlayout.widget.DrawerLayout

import com.google.android.material.navigation.NavigationView
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.qualelia.footballsession.R
import com.qualelia.footballsession.model.PracticeId
import com.qualelia.footballsession.model.ReportSource
import com.qualelia.footballsession.model.Session
import com.qualelia.footballsession.view.custom_view.CustomToolbar

import app.football.core.billing.BillingConfig
import ads.consent.PurchaseFlow
import ads.consent.PurchaseManager
import ads.consent.PurchasesListener
import ads.consent.SubscriptionSkus
import app.football.data.DataDownloader
import app.football.data.FootballManager
import app.football.data.PracticeRecordManager
import app.football.data.ReportManager
import app.football.data.SessionManager
import app.football.data.UserManager
import app.media.DateTypeAdapter
import app.media.DrawerController
import app.media.FragmentLifecycleLogger
import app.media.FragmentNavigator
import app.media.SearchController
import app.home.HomeFragment
import app.drill.list.PracticeListFragment
import app.report.ui.ReportDetailFragment
import app.report.ui.ReportRecordFragment
import app.report.ui.WebReportFragment
import app.session.detail.SessionDetailFragment
import app.session.detail.SessionSearchFragment
import app.home.WebFragment

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.Calendar
import java.util.Date

class MainActivity : AppCompatActivity() {
    lateinit var drawerLayout: DrawerLayout
    lateinit var toolbar: CustomToolbar
    lateinit var searchView: SearchView
    lateinit var drawerHelper: DrawerController
    lateinit var searchHelper: SearchController
    lateinit var drawerView: NavigationView
    /**
     * Held in a field because the same instance registered in onCreate must be passed to
     * unregister in onDestroy.
     */
    private val lifecycleLogger = FragmentLifecycleLogger(this)

    override fun onBackPressed() {
        // Runs inside drawerHelper to reach its mainActivity and home; each branch yields true
        // when it consumed the back press, and drawerHelper must already be set by onCreate.
        val handled = drawerHelper.run {
            val fragmentManager = mainActivity.supportFragmentManager
            when {
                FragmentNavigator.isShowing(mainActivity, ReportDetailFragment::class.java.name) -> {
                    FragmentNavigator.goBack(fragmentManager)
                    // Leaving the detail also sets the home report fragment's pendingPageIndex
                    // back to 0.
                    home.reportFragment.pendingPageIndex = 0
                    true
                }
                FragmentNavigator.isShowing(mainActivity, WebReportFragment::class.java.name) -> {
                    FragmentNavigator.goBack(fragmentManager)
                    true
                }
                FragmentNavigator.isShowing(mainActivity, ReportRecordFragment::class.java.name) -> {
                    FragmentNavigator.goBack(fragmentManager)
                    true
                }
                FragmentNavigator.isShowing(mainActivity, SessionDetailFragment::class.java.name) -> {
                    // Return to the search results when the detail was opened from a search
                    val searchName = SessionSearchFragment::class.java.name
                    // If a search results fragment is still held by the manager, the detail was
                    // opened from it, so one popBackStack returns there; otherwise
                    // FragmentNavigator.goBack decides.
                    val fromSearch = fragmentManager.fragments.any { it.javaClass.name == searchName }
                    if (fromSearch)
                        fragmentManager.popBackStack()
                    else
                        FragmentNavigator.goBack(fragmentManager)
                    true
                }
                FragmentNavigator.isShowing(mainActivity, PracticeListFragment::class.java.name) -> {
                    FragmentNavigator.goBack(mainActivity.supportFragmentManager)
                    true
                }
                // Page 3 of the home pager is cast to WebFragment, which throws if the adapter
                // returns another type there; back is consumed even when the web view has no
                // history, so this page never closes the activity.
                home.isAdded && home.getPager().currentItem == 3 -> {
                    val webFragment = home.getPagerAdapter().getItem(3) as WebFragment
                    if (webFragment.webView.canGoBack())
                        webFragment.webView.goBack()
                    true
                }
                else -> false
            }
        }
        // Only unmatched cases reach the default behaviour, such as back on any other home page.
        if (!handled)
            super.onBackPressed()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)


        val dataDownloader = DataDownloader
        val footballManager = FootballManager
        // A downloaded copy in cacheDir takes precedence over the bundled asset of the same name.
        val savedFile = File(App.appContext?.cacheDir, "datas_v002.json")
        val inputS = if (savedFile.exists()) {
            FileInputStream(savedFile)
        } else {
            // The !! throws if App.onCreate has not set appContext.
            App.appContext!!.assets.open("datas_v002.json")
        }
        Log.d("-----", if (savedFile.exists()) "Reading downloaded data from disk..." else "Reading default data...")
        // readLine drops line breaks, so the whole file is passed to onData as one string without
        // newlines; both the reader and the stream are closed by use.
        inputS.use {
            BufferedReader(InputStreamReader(inputS)).use { reader ->
                val result = StringBuilder()
                var line = reader.readLine()
                while (line != null) {
                    result.append(line)
                    line = reader.readLine()
                }
                Log.d("-----","Reading data DONE: "+result.length)
                Log.d("-----",result.toString())
                footballManager.onData(result.toString())
            }
        }

        val userManager = UserManager
        // The !! throws when no profile is set; keying every file name by email keeps each user's
        // data apart.
        val profileFileName = "profile_${UserManager.profile!!.email}.json"
        UserManager.profileFileName = profileFileName
        val profile = userManager.loadProfile()
        // A null result from loadProfile leaves the profile already in UserManager untouched.
        if (profile != null)
            userManager.profile = profile

        val reportManager = ReportManager
        // Unlike the sessions and practices files, this names a directory under filesDir holding
        // one JSON file per report.
        val diskPath = "reports_${UserManager.profile!!.email}"
        ReportManager.diskPath = diskPath
        val store = reportManager.store
        val array = mutableListOf<ReportSource>()
        val reportsDir = File(App.appContext?.filesDir?.path, diskPath)
        // The directory is created first; listFiles can still return null, which the loop treats
        // as empty.
        if (!reportsDir.exists()) reportsDir.mkdirs()
        for (file in reportsDir.listFiles() ?: emptyArray()) {
            var reader: BufferedReader? = null
            try {
                reader = BufferedReader(FileReader(file))
                // The adapter is registered so Date fields in the report JSON are parsed by
                // DateTypeAdapter.
                val gson = GsonBuilder().registerTypeAdapter(Date::class.java, DateTypeAdapter()).create()
                // An empty file reads as null and adds no report.
                gson.fromJson(reader, ReportSource::class.java)?.let { array += it }
                Log.d(store.logTag, "~~${store.tag} item loading Ok$array")
            } catch (e: IOException) {
                e.printStackTrace()
                Log.d(store.logTag, "~~${store.tag} item loading NOT Ok")
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
                Log.d(store.logTag, "~~${store.tag} item loading NOT Ok")
            } finally {
                // Closing in finally releases the file whether parsing succeeded or failed.
                reader?.close()
            }
        }
        ReportManager.sources = array

        val sessionManager = SessionManager
        SessionManager.diskPath = "sessions_${UserManager.profile!!.email}.json"
        // Converting to a mutable set drops entries that are equal under Session's equals.
        SessionManager.sessions = sessionManager.store.load(
            Array<Session>::class.java,
            SessionManager.diskPath
        ).toMutableSet()


        val practiceRecordManager = PracticeRecordManager
        PracticeRecordManager.diskPath =
            "practices_${UserManager.profile!!.email}.json"
        PracticeRecordManager.practices = practiceRecordManager
            .store.load(Array<PracticeId>::class.java, PracticeRecordManager.diskPath)
            .toMutableSet()


        // [START] BILLING
        PurchaseManager.run {
            billingViewModel = PurchaseFlow(
                this@MainActivity,
                SubscriptionSkus,
                BillingConfig
            )
            // An empty purchase list is passed first, so PurchaseManager handles a no-purchase
            // state before any billing result arrives.
            onPurchasesUpdated(emptyList())
            // The listener is attached before start and refresh so that state they publish reaches
            // PurchaseManager.
            billingViewModel?.subscriptionState?.observe(
                this@MainActivity,
                PurchasesListener(this)
            )
            billingViewModel?.start()
            billingViewModel?.refresh()
        }
        // [END] BILLING


        toolbar = findViewById(R.id.toolbar)
        searchView = findViewById(R.id.sv)
        drawerView = findViewById(R.id.drawer_view)
        drawerLayout = findViewById(R.id.drawer_layout)
        // The same HomeFragment goes to the navigator and to DrawerController, so
        // drawerHelper.home in onBackPressed is this instance.
        HomeFragment().also { newHome ->

            FragmentNavigator.resetToFragment(
                this,
                newHome
            )
            drawerHelper =
                DrawerController(this, newHome, drawerView, drawerLayout, toolbar)
        }

        searchHelper = SearchController(this, searchView)
        supportFragmentManager.apply {
            // Passing false keeps the logger off fragments inside child fragment managers.
            registerFragmentLifecycleCallbacks(lifecycleLogger, false)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        PurchaseManager.run {
            // If the flow or its repository was never created, there is no connection to end.
            billingViewModel?.billingRepository?.let { repository ->
                repository.playStoreBillingClient.endConnection()
                Log.d("BillingRepository", "endDataSourceConnections")
            }
        }
        supportFragmentManager.unregisterFragmentLifecycleCallbacks(lifecycleLogger)
    }

    override fun onStop() {
        super.onStop()
        // Data is written only while a token exists; the current session is stamped with the
        // current time before it is saved.
        if (UserManager.token != null) {
            SessionManager.run {
                currentSession.updatedDate = Calendar.getInstance().time
                save()
            }
            PracticeRecordManager.run {
                save()
            }
        }
    }

    /**
     * The toolbar's up arrow follows the same path as the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
