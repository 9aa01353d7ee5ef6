/*
 * Wires the main activity's navigation drawer and toolbar. The constructor makes the toolbar the
 * action bar and builds an ActionBarDrawerToggle. It shows the ads menu item only when a consent
 * form is available, then registers this object for menu taps and back stack changes. A tapped
 * item opens the matching screen through FragmentNavigator, or starts consent review or logout,
 * and then the drawer closes. Each back stack change animates the toolbar icon between the drawer
 * indicator and a back arrow, depending on whether any entries remain.
 */
package app.media

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentManager
import ads.consent.ConsentErrorHandler
import ads.consent.ConsentInfoUpdateListener
import ads.consent.ConsentManager
import ads.consent.NoOpCallback
import ads.consent.PurchaseManager
import app.football.data.ApiClient
import app.football.data.LogoutCallback
import app.football.data.UserManager
import app.home.HomeFragment
import app.devices.AboutFragment
import app.devices.DevicesFragment
import app.devices.ProfileFragment
import app.devices.ResourceListFragment
import app.devices.TermsWebFragment
import app.purchase.ui.FreeUserFragment
import app.purchase.ui.PurchaseListFragment
import com.google.android.material.navigation.NavigationView
import com.google.android.ump.ConsentRequestParameters
import com.qualelia.footballsession.R
import com.qualelia.footballsession.view.MainActivity
import com.qualelia.footballsession.view.custom_view.CustomToolbar

/**
 * The controller is itself both listeners, so one instance handles drawer taps and back stack
 * changes.
 */
class DrawerController(mainActivity: MainActivity,
                       home: HomeFragment,
                       drawerView: NavigationView,
                       drawerLayout: DrawerLayout,
                       toolbar: CustomToolbar) : FragmentManager.OnBackStackChangedListener, NavigationView.OnNavigationItemSelectedListener {
    /**
     * Assigned in init only after the toolbar has become the action bar; the toolbar icon's state
     * is read and changed through it.
     */
    private var mToggle: ActionBarDrawerToggle
    private var mActivity: MainActivity = mainActivity
    var home: HomeFragment = home
    private var mDrawer: NavigationView = drawerView
    private var mDrawerLayout: DrawerLayout = drawerLayout
    private var mToolbar: CustomToolbar = toolbar
    val mainActivity get() = mActivity
    val drawerToggle get() = mToggle
    val drawerLayout get() = mDrawerLayout
    /**
     * Only the listed ids do anything; any other id falls through the when and nothing is shown.
     */
    private fun selectItem(itemID: Int) {
        when (itemID) {
            R.id.navigation_about -> FragmentNavigator.showFragment(mActivity, AboutFragment())
            R.id.navigation_devices -> FragmentNavigator.showFragment(mActivity, DevicesFragment())
            R.id.navigation_resources -> FragmentNavigator.showFragment(mActivity, ResourceListFragment())
            R.id.navigation_profile -> FragmentNavigator.showFragment(mActivity, ProfileFragment())
            R.id.navigation_purchase -> {
                // Users holding the free package get FreeUserFragment instead of the purchase
                // list.
                if (PurchaseManager.instance.hasFreeUserPackage()) {
                    FragmentNavigator.showFragment(mActivity, FreeUserFragment())
                } else {
                    FragmentNavigator.showFragment(mActivity, PurchaseListFragment())
                }
            }
            // Both web screens reuse TermsWebFragment and differ only in the bundled asset page
            // they load.
            R.id.navigation_privacy -> {
                val fragment = TermsWebFragment()
                fragment.currentUrl = "file:///android_asset/bootstrap-4.3.1-dist/OPP.html"
                FragmentNavigator.showFragment(mActivity, fragment)
            }
            R.id.navigation_ads -> {
                // Refreshes the consent state and lets the user review the consent form again
                val parameters = ConsentRequestParameters.Builder()
                        .setTagForUnderAgeOfConsent(false)
                        .build()
                // If the consent information is null, the safe call skips the request, and the tap
                // only closes the drawer.
                ConsentManager.consentInformation?.requestConsentInfoUpdate(mActivity, parameters,
                        ConsentInfoUpdateListener(mActivity, true, true, NoOpCallback), ConsentErrorHandler)
            }
            R.id.navigation_logout -> ApiClient.loginApi.logout(UserManager.token!!, LogoutCallback(mActivity))
            R.id.navigation_terms_and_condition -> {
                val fragment = TermsWebFragment()
                fragment.currentUrl = "file:///android_asset/bootstrap-4.3.1-dist/TOUA.html"
                FragmentNavigator.showFragment(mActivity, fragment)
            }
        }
    }

    /**
     * The drawer closes after the chosen screen's transaction is queued; returning false leaves
     * the tapped item not marked as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        selectItem(item.itemId)
        mDrawerLayout.closeDrawer(Gravity.START)
        return false
    }

    /**
     * Any remaining entry means there is somewhere to go back to, so the arrow is shown; an empty
     * stack brings back the drawer indicator.
     */
    override fun onBackStackChanged() {
        animateToggle(mActivity.supportFragmentManager.backStackEntryCount > 0)
    }

    /**
     * While enabled the toolbar shows the back arrow; disabled, it follows the fragment back stack
     * again.
     */
    fun setBackPressEnabled(enabled: Boolean) {
        // For example, enabled = false with 2 entries still passes true, so the arrow stays; only
        // with 0 entries does the icon return to the indicator.
        animateToggle(enabled || mActivity.supportFragmentManager.backStackEntryCount > 0)
    }

    // Animates the toolbar icon between the drawer indicator and the back arrow
    private fun animateToggle(backArrow: Boolean) {
        // The indicator is already showing, so there is nothing to animate back. A request for the
        // arrow is never skipped, so that animation runs again even when the arrow is already
        // shown.
        if (!backArrow && mToggle.isDrawerIndicatorEnabled) {
            return
        }
        val begin: Float
        val end: Float
        if (backArrow) {
            // With the drawer open, the indicator is switched off at once, before the animation;
            // otherwise it stays on until onAnimationEnd.
            if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                mToggle.isDrawerIndicatorEnabled = false
            }
            // The toggle uses this listener while the indicator is off. It goes back, then checks
            // the stack again, so the icon returns to the indicator once the stack empties, for
            // example going from 1 entry to 0.
            mToggle.toolbarNavigationClickListener = View.OnClickListener {
                mActivity.onBackPressed()
                animateToggle(mActivity.supportFragmentManager.backStackEntryCount > 0)
            }
            begin = 0f
            end = 1f
        } else {
            mToggle.isDrawerIndicatorEnabled = true
            begin = 1f
            end = 0f
        }
        // Feeds onDrawerSlide from 0 to 1 (arrow) or from 1 to 0 (indicator) over 400 ms, so the
        // icon morphs as if the drawer were sliding.
        val slideAnimator = ValueAnimator.ofFloat(begin, end).setDuration(400L)
        slideAnimator.setInterpolator(DecelerateInterpolator())
        slideAnimator.addUpdateListener { valueAnimator ->
            val slideOffset = valueAnimator.animatedValue as Float
            mToggle.onDrawerSlide(mDrawerLayout, slideOffset)
        }
        slideAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Switching the indicator off at the end makes the toolbar use the back click
                // listener set above.
                if (backArrow) {
                    mToggle.isDrawerIndicatorEnabled = false
                }
            }
        })
        slideAnimator.start()
    }

    init {
        // Order matters here: the toolbar must be the action bar before the toggle is built on it.
        // syncState then matches the icon to the drawer's current state.
        mActivity.setSupportActionBar(mToolbar)
        mActivity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        mToggle = ActionBarDrawerToggle(mActivity, mDrawerLayout, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        mToggle.syncState()
        mDrawer.menu.findItem(R.id.navigation_ads).isVisible = ConsentManager.consentInformation?.isConsentFormAvailable ?: false
        // Listeners are registered last, once mToggle exists, because both callbacks use it.
        mDrawer.setNavigationItemSelectedListener(this)
        mActivity.supportFragmentManager.addOnBackStackChangedListener(this)
    }
}
