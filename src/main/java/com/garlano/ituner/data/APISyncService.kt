package com.garlano.ituner.data

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.garlano.ituner.MyApplication
import com.garlano.ituner.application.AppSettingsManager
import com.garlano.ituner.preference.Preferences
import com.garlano.mytuner.dataprovider.api.API
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import kotlin.concurrent.thread

/**
 * Started as a foreground service by MainActivity, so it must call startForeground at once.
 */
class APISyncService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(CHANNEL_ID, "Sync", NotificationManager.IMPORTANCE_MIN)
            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
        }
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_notify_sync)
            .build()
        startForeground(NOTIFICATION_ID, notification)
        // The API calls block, so they run off the main thread.
        thread {
            sync()
            stopSelf(startId)
        }
        return START_NOT_STICKY
    }

    /**
     * Registers the device when it has no token yet; without one the server accepts neither the
     * update nor the upload.
     */
    private fun sync() {
        val application = MyApplication.instance
        val codename = AppSettingsManager.getAppCodename()
        val countryCode = Preferences.getDefaultCountryCode()
        val locale = resources.configuration.locales[0].toString()
        if (API.getDeviceToken() == null &&
            !API.registerDevice(this, codename, countryCode, locale, application.versionName)) return
        if (API.updateCatalogue(application.daoSession, codename, countryCode)) {
            EventsHelper.sendEvent(this, EVENT_CATALOGUE_UPDATED)
        }
        API.syncStats(application.daoSession, codename, application.versionName)
    }

    companion object {
        /** Sent once the catalogue in the database has been updated. */
        const val EVENT_CATALOGUE_UPDATED = "com.garlano.mytuner.events.CATALOGUE_UPDATED"
        private const val CHANNEL_ID = "api_sync"
        private const val NOTIFICATION_ID = 0x5C
    }
}
