package com.tordato.countryradios.notifications.recentcontent

import android.app.Application

object RecentContentAlarmScheduler {

    fun scheduleSuggestedNotification(application: Application) {
        // TODO(#8): schedule the alarm whose notification suggests recent content.
    }
}
