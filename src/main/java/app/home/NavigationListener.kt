package app.home

import android.view.MenuItem
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.qualelia.footballsession.R

/**
 * Turns the home pager to the page of the tapped bottom navigation item: sessions, bookmarks,
 * reports, guidance.
 */
class NavigationListener(private val home: HomeFragment) : BottomNavigationView.OnNavigationItemSelectedListener {

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.navigation_session -> home.getPager().currentItem = 0
            R.id.navigation_bookmark -> home.getPager().currentItem = 1
            R.id.navigation_report -> home.getPager().currentItem = 2
            R.id.navigation_guidance -> home.getPager().currentItem = 3
            else -> return false
        }
        return true
    }
}
