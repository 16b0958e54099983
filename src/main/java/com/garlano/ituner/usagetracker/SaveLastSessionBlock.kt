/*
 * Stores a past session as a startup event and an end event, both keyed by the session id as text.
 */
package com.garlano.ituner.usagetracker

import android.database.sqlite.SQLiteConstraintException
import android.database.sqlite.SQLiteDatabaseCorruptException

import com.garlano.ituner.MyApplication
import com.garlano.mytuner.dataprovider.db.objects.AppUsageEvent

import java.util.Date

private suspend fun saveLastSessionBlock(lastSessionId: Int, startedLastSessionAt: Long, lastLeftAppAt: Long) {
    try {
        val daoSession = MyApplication.instance.daoSession
        // Both times are in seconds and are multiplied by 1000 into milliseconds for Date.
        // Constraint and corruption errors are swallowed, and if the startup event throws, no end
        // event is attempted.
        AppUsageEvent.createSessionStartupEvent(daoSession, "" + lastSessionId, Date(startedLastSessionAt * 1000))
        AppUsageEvent.createSessionEndEvent(daoSession, "" + lastSessionId, Date(lastLeftAppAt * 1000))
    } catch (exc: SQLiteConstraintException) {
    } catch (exc: SQLiteDatabaseCorruptException) {
    }
}
