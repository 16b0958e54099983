package com.tordato.speedchecker.wrapper

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.speedchecker.android.sdk.SpeedcheckerSDK

/**
 * SpeedChecker measures in the background only with a location permission.
 */
object SpeedCheckerWrapper {

    /**
     * Runs at every process start: a permission revoked since the last run stops the SDK.
     */
    fun deactivateIfNecessary(application: Application) {
        if (!hasLocationPermission(application)) {
            SpeedcheckerSDK.stop(application)
        }
    }

    fun init(activity: Activity) {
        if (hasLocationPermission(activity)) {
            SpeedcheckerSDK.init(activity.applicationContext)
        }
    }

    private fun hasLocationPermission(context: Context): Boolean =
        listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).any {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
}
