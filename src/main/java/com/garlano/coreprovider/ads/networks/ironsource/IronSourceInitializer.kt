/*
 * Forwards activity resume and pause events and the GDPR consent flag to the ironSource SDK once
 * an app key has been stored. init must run before any other call, because isConfigured reads the
 * lateinit appKey and throws UninitializedPropertyAccessException if it was never assigned.
 */
package com.garlano.coreprovider.ads.networks.ironsource

import android.app.Activity
import com.ironsource.mediationsdk.IronSource
import com.ironsource.sdk.controller.ControllerActivity

internal object IronSourceInitializer {

    private lateinit var appKey: String
    private val isConfigured get() = appKey.isNotBlank()


    @JvmStatic
    fun init(appKey: String) {
        IronSourceInitializer.appKey = appKey
    }


    @JvmStatic
    fun resume(activity: Activity) {
        // A blank key counts as not configured, so the SDK is left untouched.
        if (isConfigured && !isActivityFromIronSource(activity)) {
            IronSource.onResume(activity)
        }
    }

    @JvmStatic
    fun pause(activity: Activity) {
        if (isConfigured && !isActivityFromIronSource(activity)) {
            IronSource.onPause(activity)
        }
    }

    @JvmStatic
    fun updateGdprConsent(consent: Boolean) {
        if (isConfigured) {
            IronSource.setConsent(consent)
        }
    }

    /**
     * ironSource's own [ControllerActivity] must not forward pause/resume to the SDK.
     */
    private fun isActivityFromIronSource(activity: Activity): Boolean = activity is ControllerActivity
}
