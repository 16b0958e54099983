package com.garlano.ituner.location

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.garlano.ituner.usecases.location.GetLastLocationAny

/**
 * Asks for the location permission when needed and keeps the user's last location.
 */
object MytunerLocationManager {
    private val PERMISSIONS = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)

    @Volatile
    var lastLocation: Location? = null
        private set

    /**
     * Reads the location when permitted, otherwise requests the permission; the answer comes back
     * to the activity's onRequestPermissionsResult with requestCode.
     */
    fun triggerLocationUpdate(activity: Activity, requestCode: Int) {
        if (hasCoarseOrFinePermission(activity)) {
            updateLocation(activity)
        } else {
            ActivityCompat.requestPermissions(activity, PERMISSIONS, requestCode)
        }
    }

    fun onRequestPermissionsResult(activity: Activity, permissions: Array<out String>, grantResults: IntArray) {
        if (grantResults.any { it == PackageManager.PERMISSION_GRANTED }) {
            updateLocation(activity)
        }
    }

    fun hasCoarseOrFinePermission(ctx: Context): Boolean =
        PERMISSIONS.any { ContextCompat.checkSelfPermission(ctx, it) == PackageManager.PERMISSION_GRANTED }

    /** True when the user refused before without "don't ask again". */
    fun needsAnyPermissionRationale(activity: Activity): Boolean =
        PERMISSIONS.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }

    private fun updateLocation(context: Context) {
        GetLastLocationAny(context)?.let { lastLocation = it }
    }
}
