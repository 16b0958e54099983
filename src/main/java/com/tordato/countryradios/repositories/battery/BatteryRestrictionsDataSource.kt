package com.tordato.countryradios.repositories.battery

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

class BatteryRestrictionsDataSource {

    /**
     * True when the user restricted the app's background work (Android 9 and later), which stops
     * playback in the background.
     */
    fun isBatteryRestricted(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return false
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return activityManager.isBackgroundRestricted
    }

    /**
     * Opens the app's settings page, where the battery restriction is lifted.
     */
    fun showBatterySettings(activity: Activity) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
        activity.startActivity(intent)
    }
}
