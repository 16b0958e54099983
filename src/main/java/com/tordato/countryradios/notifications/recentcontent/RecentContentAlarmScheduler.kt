package com.tordato.countryradios.notifications.recentcontent

import android.app.AlarmManager
import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import java.util.concurrent.TimeUnit

object RecentContentAlarmScheduler {

    /** The suggestion comes a day after the app was last opened: each opening moves it. */
    private val SUGGESTION_DELAY = TimeUnit.DAYS.toMillis(1)

    fun scheduleSuggestedNotification(application: Application) {
        val alarmManager = application.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(application, RecentContentReceiver::class.java)
            .setAction(RecentContentReceiver.ACTION_SUGGEST)
        val pendingIntent = PendingIntent.getBroadcast(application, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        // Inexact: the suggestion needs no exact-alarm permission.
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + SUGGESTION_DELAY, pendingIntent)
    }
}
