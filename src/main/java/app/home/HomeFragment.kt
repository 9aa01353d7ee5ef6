/*
 * Shows the home screen as a four-page pager with a bottom navigation bar: session list,
 * bookmarks, report and web help, in that order. onViewCreated sets the activity, pager and
 * adapter before onResume runs, and onResume uses that activity for its work. On each resume it
 * clears the image cache, pings the server, checks device memory, downloads the data file only
 * when memory allows, fetches the profile, and refreshes billing. ProfileCallbackImpl stores the
 * fetched profile in UserManager and applies the free subscription when a free package exists.
 */
package app.home

import android.app.ActivityManager
import android.content.Context
import android.os.Bundle
import android.text.format.Formatter
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import ads.consent.PurchaseManager
import app.football.data.ApiClient
import app.football.data.DataDownloader
import app.football.data.FootballManager
import app.football.data.UserManager
import app.api.ProfileApi
import app.api.ProfileGetCallback
import app.drill.list.BookmarkFragment
import app.report.ui.ReportMainFragment
import app.session.detail.SessionListFragment
import app.media.logScreen
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.qualelia.footballsession.R
import com.qualelia.footballsession.model.Profile
import com.qualelia.footballsession.view.App
import com.qualelia.footballsession.view.MainActivity
import com.qualelia.footballsession.view.custom_view.CustomViewPager

class HomeFragment : Fragment() {

    // ----------------------------------------------------------------------------
    // GET
    // ----------------------------------------------------------------------------

    private lateinit var mainActivity: MainActivity
    /**
     * Set in onViewCreated. Reading this through its getter any earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var pager: CustomViewPager
    private lateinit var pagerAdapter: HomePagerAdapter

    fun getMainActivity () : MainActivity {
        return this.mainActivity
    }

    fun getPager () : CustomViewPager {
        return this.pager
    }

    fun getPagerAdapter () : HomePagerAdapter {
        return this.pagerAdapter
    }

    // ----------------------------------------------------------------------------
    // INIT
    // ----------------------------------------------------------------------------

    var webFragment = WebFragment()
    /**
     * Pages 2 and 3 are held as single instances, so the adapter hands back the same fragment
     * objects on every call.
     */
    var reportFragment = ReportMainFragment()

    inner class HomePagerAdapter (fm: FragmentManager)
        : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        // Pages 2 and 3 return the kept fragments. Pages 0 and 1 get a new fragment on each call.
        override fun getItem(itemIndex: Int) : Fragment {
            // Reuse the kept instances
            if (itemIndex == 2) {
                return this@HomeFragment.reportFragment
            }
            else if (itemIndex == 3) {
                return this@HomeFragment.webFragment
            }
            // Indexes 2 and 3 have already returned above, so only 0, 1 or out-of-range values
            // reach this point, and any value besides 0 and 1 gets the web fragment.
            when (itemIndex) {
                0 -> return SessionListFragment()
                1 -> return BookmarkFragment()
                2 -> return this@HomeFragment.reportFragment
                else -> return this@HomeFragment.webFragment
            }
        }

        override fun getCount() : Int {
            // Must match the number of pages getItem serves (0 to 3).
            return 4
        }

    }

    /**
     * Holds a reference to this fragment. It is attached to the bottom navigation in
     * onViewCreated.
     */
    val navListener = NavigationListener(this)

    // ----------------------------------------------------------------------------
    // VIEW
    // ----------------------------------------------------------------------------

    override fun onCreateView (inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?) : View {
        return inflater!!.inflate(R.layout.f_home, container, false)
    }

    override fun onResume () {
        super.onResume()
        // Clean mem
        App.imageCache?.clear()
        UserManager.pingServer(this.getMainActivity())
        UserManager.refreshDevice(this.getMainActivity())

        val context = this.getMainActivity()
        val memoryInfo = ActivityManager.MemoryInfo()
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(memoryInfo)

        val totalMemory = memoryInfo.totalMem
        val availMemory = memoryInfo.availMem

        val usedMemory = totalMemory - availMemory
        // Long integer math truncates. For example, total 4,000,000,000 and available
        // 1,000,000,000 give used 3,000,000,000, which is 75%.
        val memoryPercentage = usedMemory * 100 / totalMemory

        Log.d(
            "Memory",
            StringBuilder()
                .append("total:")
                .append(Formatter.formatFileSize(context, totalMemory))
                .append(" free:")
                .append(Formatter.formatFileSize(context, availMemory))
                .append(" used:")
                .append(Formatter.formatFileSize(context, usedMemory))
                .append(" (").append(memoryPercentage).append("%)")
                .toString()
        )

        // The download runs only when usage is at most 90%. At 91% it is skipped until a later
        // resume.
        val isEnoughMemory = 90L >= memoryPercentage
        if (isEnoughMemory) {
            DataDownloader.download(
                "datas_v002.json",
                FootballManager,
                false
            )
        }

        // Fetch the profile
        val profileApi = ApiClient.profileApi
        val listener = ProfileCallbackImpl()
        // The request is asynchronous. Its result reaches ProfileCallbackImpl through
        // ProfileGetCallback after onResume has returned.
        profileApi.retrofit.create(ProfileApi.ProfileService::class.java).get().enqueue(ProfileGetCallback(profileApi, listener))

        // Users with a free package skip the refresh here. They get applyFreeUserSubscription in
        // the profile callback instead.
        if (PurchaseManager.hasFreeUserPackage() == false) {
            PurchaseManager.billingViewModel?.refresh()
        }

    }

    /**
     * Failed requests are ignored. On success, a null profile leaves UserManager.profile
     * unchanged, but the free-package check still runs.
     */
    class ProfileCallbackImpl : ApiClient.Logger<Profile>() {
        override fun logWithExtra(success: Boolean, message: String, extra: Profile?) {
            if (success) {
                if (extra != null) {
                    val prof = extra as Profile
                    UserManager.profile = prof
                }
                val purchaseManager = PurchaseManager
                if (purchaseManager.hasFreeUserPackage()) {
                    purchaseManager.applyFreeUserSubscription()
                }
            }
        }
    }

    override fun onViewCreated (view: View, savedInstanceState: Bundle?) {
        // This throws ClassCastException if the fragment is hosted by any activity other than
        // MainActivity.
        this.mainActivity = this.activity as MainActivity

        this.pager = view.findViewById(R.id.main_pager)
        // With a limit of 4 and only four pages, every page stays created once visited.
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps only the shown page resumed.
        this.pager.offscreenPageLimit = 4
        this.pagerAdapter = HomePagerAdapter(this.childFragmentManager)
        this.pager.adapter = this.pagerAdapter
        this.pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // Screen tracking
            override fun onPageSelected(position: Int) {
                UserManager.pingServer(this@HomeFragment.getMainActivity())
                UserManager.refreshDevice(this@HomeFragment.getMainActivity())
                // For pages 0 and 1, getItem builds a new fragment, so logScreen receives a fresh
                // instance, not the one displayed.
                logScreen(this@HomeFragment.getMainActivity(), this@HomeFragment.getPagerAdapter().getItem(position))
            }
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageScrollStateChanged(state: Int){}
        })
        val navigation = view.findViewById<View>(R.id.nav_view) as BottomNavigationView
        navigation.setOnNavigationItemSelectedListener(this.navListener)

        navigation.setSelectedItemId(R.id.navigation_session)

        // Billing context
        val purchaseManager = PurchaseManager
        // This applies the same billing rule as onResume, except that here the free package is
        // applied directly instead of after the profile fetch.
        if (purchaseManager.hasFreeUserPackage()) {
            purchaseManager.applyFreeUserSubscription()
        }
        else {
            PurchaseManager.billingViewModel?.refresh()
        }

    }

    companion object {

        /**
         * 0 is the index of the session list page in HomePagerAdapter.
         */
        val initialTab: Int = 0

    }

}
