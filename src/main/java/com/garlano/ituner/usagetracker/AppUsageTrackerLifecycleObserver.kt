/*
 * Tracks app sessions from lifecycle events. ON_STOP stores the exit time in trackerModule, and
 * ON_START compares it with the current time to decide whether a new session starts. When one
 * does, the previous session's start and end are saved as two AppUsageEvent rows before the
 * counters and rater state are reset. All timestamps are in seconds.
 */
package com.garlano.ituner.usagetracker

import android.database.sqlite.SQLiteConstraintException
import android.database.sqlite.SQLiteDatabaseCorruptException

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.garlano.ituner.MyApplication
import com.garlano.ituner.utils.Utils
import com.garlano.mytuner.dataprovider.db.objects.AppUsageEvent

import java.util.Date

class AppUsageTrackerLifecycleObserver(private val trackerModule: AppUsageTrackerModule) : LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onEnteredApp() {
        val lastTimestamp = trackerModule.lastExitedAppTimestamp
        val currentTimestamp = Utils.getCurrentTimeInSeconds()

        val twoHoursInSeconds = (2L * 60L * 60L)
        // Example: leaving at 10000 and returning at 17300 gives 7300, above 7200, so a new
        // session begins; returning at 16000 gives 6000 and continues the current session.
        val elapsedTime = currentTimestamp - lastTimestamp

        if (elapsedTime > twoHoursInSeconds) {
            // Runs before the increment, so saveLastSession stores the previous session's number
            // as its id.
            if (trackerModule.sessionsCount > 1) {
                saveLastSession()
            }

            // The reset steps come after saveLastSession, so it reads the real exit time before
            // lastExitedAppTimestamp is set to 0.
            trackerModule.incrementSessionsCount()
            trackerModule.sessionStartedTimestamp = currentTimestamp
            trackerModule.lastExitedAppTimestamp = 0L
            trackerModule.sessionPlayTime = 0L
            trackerModule.resetRaterSuccessfulPlayCount()
            trackerModule.resetRaterStreamError()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onExitedApp() {
        trackerModule.lastExitedAppTimestamp = Utils.getCurrentTimeInSeconds()
    }

    private fun saveLastSession() {
        val sessionId: Int = trackerModule.sessionsCount
        val sessionStartedTimestamp = trackerModule.sessionStartedTimestamp
        val sessionEndedTimestamp = trackerModule.lastExitedAppTimestamp

        try {
            val daoSession = MyApplication.instance.daoSession
            // Times are multiplied by 1000 because Date takes milliseconds.
            AppUsageEvent.createSessionStartupEvent(daoSession, sessionId.toString(), Date(sessionStartedTimestamp * 1000))
            AppUsageEvent.createSessionEndEvent(daoSession, sessionId.toString(), Date(sessionEndedTimestamp * 1000))
        } catch (e: SQLiteConstraintException) {

        } catch (e: SQLiteDatabaseCorruptException) {

        }
    }
}
