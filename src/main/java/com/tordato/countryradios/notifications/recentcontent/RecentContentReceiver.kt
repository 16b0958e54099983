package com.tordato.countryradios.notifications.recentcontent

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.garlano.ituner.MyApplication
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectedEntity
import com.tordato.countryradios.screens.main.MainActivity
import com.tordato.radios.es.R

/**
 * Receives the alarm of RecentContentAlarmScheduler, which posts the suggestion of the user's
 * recent items. A tap on that notification opens MainActivity directly (Android 12+ blocks activity
 * starts from a notification's receiver) with the item as a push notification's deep link
 * (RemoteNotificationParser), so that a radio plays and a podcast opens; MainActivity reports the
 * tap through [reportTap].
 */
class RecentContentReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == ACTION_SUGGEST) suggest(context)
    }

    /**
     * The notification's tap listens to the most recent item; its buttons are the first recent
     * items. Nothing is posted when there is no recent item or notifications are off.
     */
    private fun suggest(context: Context) {
        val recents = UserContentRepository().getRecents().take(MAX_ITEMS)
        val manager = NotificationManagerCompat.from(context)
        if (recents.isEmpty() || !manager.areNotificationsEnabled()) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID,
                context.getString(R.string.recent_content_channel), NotificationManager.IMPORTANCE_DEFAULT))
        }
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_media_play)
            .setContentTitle(context.getString(R.string.recent_content_title))
            .setContentText(context.getString(R.string.recent_content_text, recents[0].selectable.title))
            .setContentIntent(openIntent(context, recents[0], LISTEN))
            .setAutoCancel(true)
        recents.forEachIndexed { position, item ->
            builder.addAction(0, item.selectable.title, openIntent(context, item, position))
        }
        manager.notify(NOTIFICATION_ID, builder.build())
        MyApplication.instance.analyticsManager.showSuggestionsNotification()
    }

    private fun openIntent(context: Context, item: UserSelectedEntity, position: Int): PendingIntent {
        val path = if (item.mediaType == UserSelectedEntity.MediaType.RADIO) "radio" else "podcast"
        val intent = Intent(context, MainActivity::class.java)
            .putExtra(EXTRA_POSITION, position)
            .putExtra(EXTRA_DEEPLINK, "radios-es://$path/${item.selectable.objectId}")
        return PendingIntent.getActivity(context, position + 1, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    companion object {
        /** Reports a tap on the suggestion that opened MainActivity with [extras]; other extras are ignored. */
        fun reportTap(context: Context, extras: Bundle) {
            if (!extras.containsKey(EXTRA_POSITION)) return
            val analytics = MyApplication.instance.analyticsManager
            when (val position = extras.getInt(EXTRA_POSITION, LISTEN)) {
                LISTEN -> analytics.clickedSuggestionsNotificationListen()
                else -> analytics.clickedSuggestionsNotificationPlayable(position)
            }
            // A button's tap does not cancel the notification by itself.
            NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID)
        }

        const val ACTION_SUGGEST = "com.tordato.countryradios.notifications.SUGGEST_RECENT_CONTENT"
        private const val EXTRA_POSITION = "recent_content_position"
        /** The extra RemoteNotificationParser reads. */
        private const val EXTRA_DEEPLINK = "deeplink"
        private const val LISTEN = -1
        private const val MAX_ITEMS = 3
        private const val CHANNEL_ID = "recent_content"
        private const val NOTIFICATION_ID = 0x5D
    }
}
