/*
 * Shows the splash layout, starts a consent information update, and then takes one of two paths
 * depending on the launch Intent's data. A URI with a host and at least one path segment starts a
 * login that uses the first segment as the pin; anything else posts SplashRunnable to run after
 * 2000 ms. On the pin path, the Logger callback clears UserManager.token on failure and shows the
 * response body as a toast. After either outcome it passes the activity to
 * UserManager.routeActivity.
 */
package com.qualelia.footballsession.view

import android.os.Bundle
import android.os.Handler
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import ads.consent.ConsentErrorHandler
import ads.consent.ConsentInfoUpdateListener
import ads.consent.ConsentManager
import app.football.data.ApiClient
import app.football.data.UserManager
import app.home.SplashRunnable
import com.google.android.ump.ConsentRequestParameters
import com.qualelia.footballsession.R

/**
 * The suppression covers the deprecated no-argument Handler constructor used below.
 */
@Suppress("DEPRECATION")
class SplashActivity : AppCompatActivity() {

    companion object {
        const val DEFAULT_FLAG = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // Create a ConsentRequestParameters object.
        val params = ConsentRequestParameters
            .Builder()
            .setTagForUnderAgeOfConsent(false)
            .build()
        val consentInformation = ConsentManager.consentInformation
        // If ConsentManager.consentInformation is null, the safe call skips the update and the
        // rest of onCreate still runs.
        consentInformation?.requestConsentInfoUpdate(
            this, params, ConsentInfoUpdateListener(this, false, false) {},
            ConsentErrorHandler
        )


        val data = intent.data
        // A launch URI with a host and a path signs in by pin instead of showing the splash. The
        // first path segment is the pin.
        if (data != null && data.host != null && data.pathSegments.isNotEmpty()) {
            val host: String? = data.host
            val pin: String = data.pathSegments[0]
            if (host != null) {
                val logger: ApiClient.Logger<Any> = object : ApiClient.Logger<Any?>() {
                    override fun logWithCode(isSuccess: Boolean, body: String, code: Int) {
                        if (!isSuccess) {
                            UserManager.token = null
                            Toast.makeText(this@SplashActivity, body, Toast.LENGTH_SHORT).show()
                        }
                        UserManager.routeActivity(this@SplashActivity)
                    }
                }
                ApiClient.loginApi.loginWithPin(pin, logger)
            }
        } else {
            // Handle splash functionality
            Handler().postDelayed(SplashRunnable(this), 2000)
        }
    }
}
