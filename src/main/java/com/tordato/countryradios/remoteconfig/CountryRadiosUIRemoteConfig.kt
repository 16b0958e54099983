package com.tordato.countryradios.remoteconfig

import android.app.Application
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.tordato.countryradios.remoteconfig.nearme.NearMePermissionConfig
import com.tordato.countryradios.remoteconfig.nearme.NearMePopupLocation

/**
 * The remote-config switches of the app's screens.
 */
class CountryRadiosUIRemoteConfig(application: Application) {

    private val remoteConfig = FirebaseRemoteConfig.getInstance()

    /**
     * Whether coming back after a long background restarts the app at the splash screen.
     */
    fun shouldRestartSplash(): Boolean = remoteConfig.getBoolean("RESTART_SPLASH_AFTER_BACKGROUND")

    /**
     * Where the location permission is asked, and from which session on. An unknown location
     * asks nowhere; an unparsable session count asks from the first session.
     */
    fun showNearMePermission(): NearMePermissionConfig {
        val location = NearMePopupLocation.entries.firstOrNull {
            it.name == remoteConfig.getString("NEAR_ME_POPUP_LOCATION")
        } ?: NearMePopupLocation.NO_POPUP
        val minSessions = runCatching { remoteConfig.getValue("NEAR_ME_POPUP_MIN_SESSIONS").asLong().toInt() }.getOrDefault(0)
        return NearMePermissionConfig(location, minSessions)
    }
}
