/*
 * Describes where the near-me location popup may appear and after how many sessions. It checks a
 * screen's location and the session count against that, and maps each location to its analytics
 * test branch.
 */
package com.tordato.countryradios.remoteconfig.nearme

import com.garlano.ituner.analytics2.AnalyticsManager2
import com.garlano.ituner.usagetracker.AppUsageTrackerModule

enum class NearMePopupLocation {
    NO_POPUP,
    SHOW_AT_MAIN_ACTIVITY,
    SHOW_INSIDE_NEAR_ME
}

/**
 * A minSessions of 0 lets every session pass, since any count is at least 0.
 */
data class NearMePermissionConfig(val popupLocation: NearMePopupLocation, val minSessions: Int)

/**
 * True when the remote config places the popup at [activityPopupLocation] and the user has had
 * at least its number of sessions.
 */
fun shouldRequestLocationPermission(
    remoteConfig: NearMePermissionConfig,
    activityPopupLocation: NearMePopupLocation,
    appUsageTrackerModule: AppUsageTrackerModule
): Boolean = remoteConfig.popupLocation == activityPopupLocation &&
    appUsageTrackerModule.sessionsCount >= remoteConfig.minSessions

/**
 * The when covers all three locations, so adding a location fails to compile until it gets a
 * branch.
 */
fun NearMePopupLocation.toAnalytics(): AnalyticsManager2.LocationPermissionTestBranch = when (this) {
    NearMePopupLocation.NO_POPUP -> AnalyticsManager2.LocationPermissionTestBranch.NO_POPUP
    NearMePopupLocation.SHOW_AT_MAIN_ACTIVITY -> AnalyticsManager2.LocationPermissionTestBranch.POPUP_AT_MAIN_ACTIVITY
    NearMePopupLocation.SHOW_INSIDE_NEAR_ME -> AnalyticsManager2.LocationPermissionTestBranch.POPUP_INSIDE_NEAR_ME
}
