/*
 * Keeps every counter and flag of the tracker interface in one private preferences file, reading
 * each value when it is accessed and writing each change with apply, so reads in the same process
 * see the change at once while the disk write finishes later. Absent keys read as 0 or false,
 * which is also the state after the app's data is cleared.
 */
package com.garlano.ituner.usagetracker

import android.app.Application
import android.content.Context

class AppUsageTrackerModuleImpl(application: Application) : AppUsageTrackerModule {

    private val preferences = application.getSharedPreferences("app_usage_tracker", Context.MODE_PRIVATE)

    override val sessionsCount: Int
        get() = preferences.getInt(KEY_SESSIONS_COUNT, 0)

    override var lastExitedAppTimestamp: Long
        get() = preferences.getLong(KEY_LAST_EXITED, 0L)
        set(value) = preferences.edit().putLong(KEY_LAST_EXITED, value).apply()

    override var sessionStartedTimestamp: Long
        get() = preferences.getLong(KEY_SESSION_STARTED, 0L)
        set(value) = preferences.edit().putLong(KEY_SESSION_STARTED, value).apply()

    override var sessionPlayTime: Long
        get() = preferences.getLong(KEY_SESSION_PLAY_TIME, 0L)
        set(value) = preferences.edit().putLong(KEY_SESSION_PLAY_TIME, value).apply()

    override val raterSuccessfulPlayCount: Int
        get() = preferences.getInt(KEY_RATER_SUCCESSFUL_PLAYS, 0)

    override val raterStreamError: Boolean
        get() = preferences.getBoolean(KEY_RATER_STREAM_ERROR, false)

    /**
     * Read, then write: with 4 stored the key becomes 5, and a first call on an absent key stores
     * 1.
     */
    override fun incrementSessionsCount() = preferences.edit().putInt(KEY_SESSIONS_COUNT, sessionsCount + 1).apply()

    override fun resetRaterSuccessfulPlayCount() = preferences.edit().putInt(KEY_RATER_SUCCESSFUL_PLAYS, 0).apply()

    override fun resetRaterStreamError() = preferences.edit().putBoolean(KEY_RATER_STREAM_ERROR, false).apply()

    override fun incrementRaterSuccessfulPlayCount() =
        preferences.edit().putInt(KEY_RATER_SUCCESSFUL_PLAYS, raterSuccessfulPlayCount + 1).apply()

    override fun markRaterStreamError() = preferences.edit().putBoolean(KEY_RATER_STREAM_ERROR, true).apply()

    /**
     * Tests only the timestamp key, so a stored value of any kind, even 0, counts as set.
     */
    override fun hasSetFirstSessionProperties(): Boolean = preferences.contains(KEY_FIRST_SESSION_TIMESTAMP)

    /**
     * Both keys go in one edit, so they are saved together.
     */
    override fun setFirstSessionProperties(epochSeconds: Long, versionName: String) =
        preferences.edit()
            .putLong(KEY_FIRST_SESSION_TIMESTAMP, epochSeconds)
            .putString(KEY_FIRST_SESSION_VERSION, versionName)
            .apply()

    override fun hasExecutedFirstClick(): Boolean = preferences.getBoolean(KEY_FIRST_CLICK_EXECUTED, false)

    /**
     * Sets the flag to true; nothing in this class clears it again.
     */
    override fun disableFirstClick() = preferences.edit().putBoolean(KEY_FIRST_CLICK_EXECUTED, true).apply()

    /**
     * These strings are the stored keys; renaming one leaves its earlier value unread, so it falls
     * back to the default.
     */
    private companion object {
        const val KEY_SESSIONS_COUNT = "sessions_count"
        const val KEY_LAST_EXITED = "last_exited_app_timestamp"
        const val KEY_SESSION_STARTED = "session_started_timestamp"
        const val KEY_SESSION_PLAY_TIME = "session_play_time"
        const val KEY_RATER_SUCCESSFUL_PLAYS = "rater_successful_play_count"
        const val KEY_RATER_STREAM_ERROR = "rater_stream_error"
        const val KEY_FIRST_SESSION_TIMESTAMP = "first_session_timestamp"
        const val KEY_FIRST_SESSION_VERSION = "first_session_version_name"
        const val KEY_FIRST_CLICK_EXECUTED = "first_click_executed"
    }
}
