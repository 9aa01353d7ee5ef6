/*
 * Hosts the email login fragment and logs lifecycle events for fragments directly under its
 * fragment manager. The shared companion flag active lets only one started instance stay open:
 * onStart finishes this instance when another one is already started, and onStop clears the flag.
 */
package com.qualelia.footballsession.view.auth_screen

import android.os.Bundle
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity
import app.media.FragmentLifecycleLogger
import app.media.FragmentNavigator
import app.auth.screen.EmailLoginFragment
import com.qualelia.footballsession.R

class AuthActivity : AppCompatActivity() {

    companion object {
        var active = false
    }

    private val lifecycleLogger = FragmentLifecycleLogger(this)

    /**
     * Returns false without calling super, so no key press is handled here or by the default
     * activity handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth)
        FragmentNavigator.resetToFragment(
            this, EmailLoginFragment())
        supportFragmentManager.registerFragmentLifecycleCallbacks(lifecycleLogger, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        supportFragmentManager.unregisterFragmentLifecycleCallbacks(lifecycleLogger)
    }

    public override fun onStart() {
        super.onStart()
        if (active) {
            finish()
        }
        active = true
    }

    override fun onStop() {
        super.onStop()
        active = false
    }
}
