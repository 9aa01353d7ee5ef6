package com.qualelia.footballsession.view

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context

import com.google.android.gms.ads.MobileAds
import com.google.android.ump.UserMessagingPlatform
import com.squareup.picasso.Cache
import com.squareup.picasso.LruCache
import com.squareup.picasso.Picasso

import ads.consent.ConsentManager

/**
 * Application class
 */
class App : Application() {


    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext
        // The same cache instance backs Picasso and is exposed as imageCache, so both work on one
        // store of images.
        val memoryCache = LruCache(this)
        imageCache = memoryCache

        val picasso = Picasso.Builder(this).memoryCache(memoryCache).build()
        try {
            // Throws if a singleton was already installed or Picasso was already used; the error
            // is logged and startup continues with the existing instance.
            Picasso.setSingletonInstance(picasso)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Gather consent information
        ConsentManager.consentInformation =
            UserMessagingPlatform.getConsentInformation(applicationContext)

        // Initialize the Google Mobile Ads SDK
        MobileAds.initialize(applicationContext) {}
    }

    companion object {
        /**
         * Holds the application context, which lives as long as the process, not an activity.
         */
        @SuppressLint("StaticFieldLeak")
        var appContext: Context? = null

        var imageCache: Cache? = null
    }
}
