package com.garlano.ituner.utils

import android.content.Context
import android.content.SharedPreferences
import com.garlano.itunerlib.R

object UserSleepTimerUseCase {
    /**
     * Forgets the running sleep timer: a start time of 0 means none is running.
     */
    fun cancelSleepTimer(context: Context, prefs: SharedPreferences) {
        prefs.edit().putLong(context.getString(R.string.pref_key_sleep_timer_started_timestamp), 0L).apply()
    }
}
