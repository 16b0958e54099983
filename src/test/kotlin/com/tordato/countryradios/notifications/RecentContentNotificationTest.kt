/*
 * Checks the recent-content suggestion notification from scheduling to tap. Starting MainActivity
 * schedules exactly one alarm at least 23 hours ahead. Firing the alarm's PendingIntent by hand
 * posts a notification only once recent items exist, and the test adds them after registering and
 * loading the catalogue. Each tap is replayed through tap, which sends the intent, checks that
 * MainActivity opens, and parses its extras the way a push is parsed. Analytics event names are
 * checked along the way.
 */
package com.tordato.countryradios.notifications

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.os.Looper
import com.garlano.mytuner.dataprovider.api.API
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectedEntity
import com.google.firebase.analytics.FirebaseAnalytics
import com.tordato.countryradios.AppTest
import com.tordato.countryradios.parsers.messaging.RemoteNotificationParser
import com.tordato.countryradios.parsers.model.AppProxyAction
import com.tordato.countryradios.screens.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The suggestion of recent content: scheduled at the main screen's start, posted when
 * the alarm fires, and its taps open the main screen on the item.
 */
@RunWith(RobolectricTestRunner::class)
class RecentContentNotificationTest : AppTest() {

    /**
     * Only the names of the recorded analytics events, in recording order; each Bundle is dropped.
     */
    private val events get() = FirebaseAnalytics.getInstance(app).events.map { it.first }

    /** Sends the tap's PendingIntent and opens MainActivity with it; what it reads, as the app reads a push. */
    private fun tap(pendingIntent: PendingIntent): AppProxyAction? {
        // Sending runs the intent's target. Idling the main looper lets it start the activity
        // before nextStartedActivity is read.
        pendingIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, opened.component!!.className)
        // The activity is built with the opened intent, so its start handles the tap before the
        // click events are checked.
        Robolectric.buildActivity(MainActivity::class.java, opened).setup()
        return RemoteNotificationParser.parseLaunchActivity(opened.extras!!)
    }

    @Test
    fun theAlarmPostsTheRecentItemsAndATapOpensTheAppOnOne() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms.single()
        // 23 * 3600_000 ms is 23 hours, so the first trigger must lie more than that ahead of now.
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis() + 23 * 3600_000L)

        // Nothing recent yet: no notification.
        alarm.operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        assertTrue(notifications.allNotifications.isEmpty())

        assertTrue(API.registerDevice(app, "radios_es", "ES", "es_ES", "1.0"))
        assertTrue(API.updateCatalogue(app.daoSession, "radios_es", "ES"))
        // The podcast is made recent first. The 2 ms sleep makes the station's later recent time
        // strictly newer, so station 1002 leads the notification.
        UserSelectedEntity.setRecent(app.daoSession, Podcast(2001, "Historias de Madrid", null, "Onda", ""))
        Thread.sleep(2)
        UserSelectedEntity.setRecent(app.daoSession, Radio.get(app.daoSession, 1002)!!)
        alarm.operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()
        val notification = notifications.allNotifications.single()
        assertEquals("Vuelve a Ràdio Barcelona Música", shadowOf(notification).contentText)
        // Actions list the newest item first, then the older one.
        assertEquals(listOf("Ràdio Barcelona Música", "Historias de Madrid"), notification.actions.map { it.title })
        assertTrue("show_suggestions_notification" in events)

        // A tap on the body plays the newest item, station 1002. The second action opens podcast
        // 2001's episodes. Neither carries the favorite flag.
        assertEquals(AppProxyAction.PlayRadio(1002, false), tap(notification.contentIntent))
        assertTrue("clicked_suggestions_notification_listen" in events)
        assertEquals(AppProxyAction.ShowPodcastEpisodes(2001, false), tap(notification.actions[1].actionIntent))
        assertTrue("clicked_suggestions_notification_playable" in events)
        // After the taps, no notification is left posted.
        assertTrue(notifications.allNotifications.isEmpty())
    }
}
