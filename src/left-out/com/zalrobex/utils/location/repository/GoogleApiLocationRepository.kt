/*
 * Adapts the fused location provider to WeplanLocationRepository, so callers get WeplanLocation
 * wrappers and listener callbacks instead of Play services types. Settings are read once from the
 * data source into cachedSettings, and every location request is built from them. The listeners
 * list is shared with locationCallback: the first listener added starts fused updates, removing
 * the last one stops them, and updateSettings restarts them with the new request. Each provider
 * call is skipped unless coarse or fine location permission is granted.
 */
package com.zalrobex.utils.location.repository

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Process
import com.zalrobex.utils.async.doAsync
import com.zalrobex.utils.async.uiThread
import com.zalrobex.utils.location.domain.WeplanLocationRepository
import com.zalrobex.utils.location.domain.model.WeplanLocation
import com.zalrobex.utils.location.domain.model.WeplanLocationCallback
import com.zalrobex.utils.location.domain.model.WeplanLocationResultListener
import com.zalrobex.utils.location.domain.model.WeplanLocationSettings
import com.zalrobex.utils.location.repository.datasource.LocationSettingsDataSource
import com.zalrobex.utils.logger.Logger
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Tasks

class GoogleApiLocationRepository(private val context: Context,
                                  private val locationSettingsDataSource: LocationSettingsDataSource<WeplanLocationSettings>)
    : WeplanLocationRepository {

    /**
     * Created lazily, so the provider client is only obtained on first use.
     */
    private val client by lazy {
        LocationServices.getFusedLocationProviderClient(context)
    }

    /**
     * Stays null until getCurrentSettings loads it or updateSettings sets it.
     */
    private var cachedSettings: WeplanLocationSettings? = null
    /**
     * Listeners are notified in the order they were added, and duplicates are kept.
     */
    private val listeners: MutableList<WeplanLocationResultListener> by lazy { mutableListOf<WeplanLocationResultListener>() }

    // Forwards fused location updates to every registered listener
    private val locationCallback: LocationCallback by lazy {
        object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                locationResult?.let { safeLocationResult ->
                    val locationReadable = WrappedLocationResult(safeLocationResult, getCurrentSettings())
                    listeners.forEach { it.onLocationResult(locationReadable) }
                }
            }

            override fun onLocationAvailability(availability: LocationAvailability?) {
                availability?.let { safeAvail ->
                    listeners.forEach {
                        it.onLocationAvailabilityChange(safeAvail.isLocationAvailable)
                    }
                }
            }
        }
    }

    /**
     * Loads the settings in the background so that later getCurrentSettings calls can usually
     * return the cached value without reaching the data source.
     */
    init {
        doAsync {
            getCurrentSettings()
        }
    }

    /**
     * The settings are saved and cached before updates are restarted, so the request built below
     * uses them.
     */
    override fun updateSettings(settings: WeplanLocationSettings) {
        locationSettingsDataSource.update(settings)
        this.cachedSettings = settings

        if (hasLocationPermission()) {
            // The callback is removed first so the old request stops before the new one is
            // registered.
            client.removeLocationUpdates(locationCallback)
            Logger.tag("ProfiledLocation").info("Requesting Location updates (settings)")
            Logger.tag("ProfiledLocation").info("Setting $settings")
            doAsync {
                // A null looper is passed to requestLocationUpdates, so the call is made on the UI
                // thread and its looper delivers the callbacks.
                uiThread {
                    client.requestLocationUpdates(getCurrentSettings().toLocationRequest(), locationCallback, null)
                }
            }
        }
        Logger.info("Updating LocationSettings to: ${settings.toJsonString()}")
    }

    /**
     * Synchronized so that concurrent first calls, such as the one from init, load the settings
     * only once; if the data source returns null, the !! throws.
     */
    @Synchronized
    override fun getCurrentSettings(): WeplanLocationSettings {
        if (cachedSettings == null) {
            cachedSettings = locationSettingsDataSource.get()
        }
        return cachedSettings!!
    }

    /**
     * Tasks.await blocks the caller, so this overload is meant for background threads; it returns
     * null without permission or when the provider has no last location.
     */
    override fun getLastLocation(): WeplanLocation? {
        if (hasLocationPermission()) {
            return Tasks.await(client.lastLocation)?.let { WrappedLocation(it) }
        }

        return null
    }

    /**
     * Without permission, the callback runs immediately on the caller's thread with null;
     * otherwise it runs later on the UI thread.
     */
    override fun getLastLocation(callback: WeplanLocationCallback) {
        if (hasLocationPermission()) {
            doAsync {
                val location = Tasks.await(client.lastLocation)?.let { WrappedLocation(it) }
                uiThread {
                    callback.onLatestLocationAvailable(location)
                }
            }
        } else {
            callback.onLatestLocationAvailable(null)
        }
    }

    override fun isLocationAvailable(): Boolean {
        if (hasLocationPermission()) {
            // Blocks until the task completes, as getLastLocation does.
            return Tasks.await(client.locationAvailability)?.isLocationAvailable ?: false
        }
        return false
    }

    override fun addLocationListener(listener: WeplanLocationResultListener) {

        // Without permission, the listener is silently dropped and is never notified.
        if (hasLocationPermission()) {
            listeners.add(listener)
            // Only the first listener starts updates; later listeners share the same request.
            // Adding the same listener twice keeps two entries, so it must be removed twice.
            if (listeners.size == 1) {
                doAsync {
                    val locationRequest = getCurrentSettings().toLocationRequest()
                    Logger.tag("ProfiledLocation").info("Requesting Location updates (first)")
                    uiThread {
                        client.requestLocationUpdates(locationRequest, locationCallback, null)
                    }
                }
            }
        }
    }

    override fun removeListener(listener: WeplanLocationResultListener) {

        // Removes only one occurrence, and updates stop once no entries remain.
        listeners.remove(listener)
        if (listeners.isEmpty()) {
            client.removeLocationUpdates(locationCallback)
        }
    }

    private fun hasLocationPermission(): Boolean {
        // Either coarse or fine permission is enough for every provider call here.
        return hasNetworkLocationPermission() || hasFusedLocationPermission()
    }

    private fun hasFusedLocationPermission(): Boolean {
        return context.applicationContext.isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    private fun hasNetworkLocationPermission(): Boolean {
        return context.applicationContext.isPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    private fun WeplanLocationSettings.toLocationRequest(): LocationRequest {
        // Maps each settings field onto the request; numUpdates caps how many results the request
        // delivers.
        return LocationRequest.create().also {
            it.priority = toLocationRequestPriority(priority)
            it.interval = intervalInMillis
            it.fastestInterval = minIntervalInMillis
            it.maxWaitTime = maxWaitTime
            it.numUpdates = maxEvents
            it.expirationDuration = expirationDurationInMillis
        }
    }

    private fun toLocationRequestPriority(locationPriority: WeplanLocationSettings.LocationPriority): Int {
        return when (locationPriority) {
            WeplanLocationSettings.LocationPriority.HighAccuracy -> LocationRequest.PRIORITY_HIGH_ACCURACY
            WeplanLocationSettings.LocationPriority.BalancedPowerAccuracy -> LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
            WeplanLocationSettings.LocationPriority.LowPower -> LocationRequest.PRIORITY_LOW_POWER
            WeplanLocationSettings.LocationPriority.NoPower -> LocationRequest.PRIORITY_NO_POWER
        }
    }

    // Checks the permission for the current process
    private fun Context.isPermissionGranted(permission: String?): Boolean {
        // A null permission throws IllegalArgumentException instead of returning false.
        return permission?.let {
            checkPermission(it, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED
        } ?: throw IllegalArgumentException("permission is null")
    }

}
