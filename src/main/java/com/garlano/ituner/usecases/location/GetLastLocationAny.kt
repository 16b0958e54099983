/*
 * Asks each enabled provider for its last known fix, drops the providers with none and returns the
 * newest by fix time; null when none remain.
 */
package com.garlano.ituner.usecases.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.garlano.ituner.location.MytunerLocationManager

/**
 * The newest last-known location of any provider; null without location permission.
 */
object GetLastLocationAny {
    /**
     * The permission check on the next line is what keeps the location calls from running without
     * permission.
     */
    @SuppressLint("MissingPermission")
    operator fun invoke(context: Context): Location? {
        if (!MytunerLocationManager.hasCoarseOrFinePermission(context)) return null
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return manager.getProviders(true)
            .mapNotNull { manager.getLastKnownLocation(it) }
            .maxByOrNull { it.time }
    }
}
