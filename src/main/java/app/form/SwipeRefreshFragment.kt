/*
 * Generic list fragment that enables the base class's pull-to-refresh layout, colours its spinner
 * and registers itself as the refresh listener. onRefresh is empty here, so a pull has no effect
 * unless a subclass overrides it.
 */
package app.form

import android.os.Bundle
import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.qualelia.footballsession.R

open class SwipeRefreshFragment<T>: BaseListFragment<T>(), SwipeRefreshLayout.OnRefreshListener {

    override fun onRefresh() {

    }

    override fun onResume() {
        super.onResume()
        // Clears any spinner still running when the fragment resumes; view!! throws if there is no
        // view.
        this.view!!.findViewById<SwipeRefreshLayout>(R.id.l_refresh).isRefreshing = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        refreshLayout.isEnabled = true

        view.findViewById<SwipeRefreshLayout>(R.id.l_refresh).setOnRefreshListener(this)

        view.findViewById<SwipeRefreshLayout>(R.id.l_refresh).setColorSchemeResources(
            R.color.colorPrimary,
            android.R.color.holo_green_dark,
            android.R.color.holo_orange_dark,
            android.R.color.holo_blue_dark
        )


    }

}
