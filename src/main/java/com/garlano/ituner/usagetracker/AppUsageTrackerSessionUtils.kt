package com.garlano.ituner.usagetracker

/**
 * The session rules live in AppUsageTrackerLifecycleObserver; this hands the app's foreground
 * and background events to it.
 */
object AppUsageTrackerSessionUtils {
    fun onSessionStarted(module: AppUsageTrackerModule) = AppUsageTrackerLifecycleObserver(module).onEnteredApp()

    fun onSessionStopped(module: AppUsageTrackerModule) = AppUsageTrackerLifecycleObserver(module).onExitedApp()
}
