/*
 * Declares the tracker's stored values and their updates: session count, exit and start times,
 * session play time, the rater's successful-play count and stream-error flag, the first-session
 * properties and the first-click flag.
 */
package com.garlano.ituner.usagetracker

/**
 * Usage counters kept across launches. Timestamps are in seconds.
 */
interface AppUsageTrackerModule {
    val sessionsCount: Int
    var lastExitedAppTimestamp: Long
    var sessionStartedTimestamp: Long
    var sessionPlayTime: Long
    val raterSuccessfulPlayCount: Int
    val raterStreamError: Boolean

    fun incrementSessionsCount()
    fun resetRaterSuccessfulPlayCount()
    fun resetRaterStreamError()
    fun incrementRaterSuccessfulPlayCount()
    fun markRaterStreamError()
    fun hasSetFirstSessionProperties(): Boolean
    fun setFirstSessionProperties(epochSeconds: Long, versionName: String)
    fun hasExecutedFirstClick(): Boolean
    fun disableFirstClick()
}
