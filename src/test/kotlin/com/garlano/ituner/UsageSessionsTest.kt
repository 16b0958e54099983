package com.garlano.ituner

import android.app.Activity
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.garlano.ituner.usagetracker.AppUsageTrackerModule
import com.garlano.ituner.utils.Utils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Usage sessions as the app counts them when its activities come and go.
 */
@RunWith(RobolectricTestRunner::class)
class UsageSessionsTest {

    private val app: MyApplication get() = ApplicationProvider.getApplicationContext()
    private val tracker: AppUsageTrackerModule get() = app.appUsageTrackerModule

    /** The app comes to the foreground, then leaves it [awaySeconds] before the next visit. */
    private fun visit(awaySeconds: Long) {
        val activity = Robolectric.buildActivity(Activity::class.java).create().start()
        shadowOf(Looper.getMainLooper()).idle()
        activity.stop()
        tracker.lastExitedAppTimestamp = Utils.getCurrentTimeInSeconds() - awaySeconds
    }

    @Test
    fun aReturnAfterMoreThanTwoHoursStartsANewSessionAndStoresTheLastOne() {
        val threeHours = 3 * 3600L
        visit(threeHours)
        visit(threeHours)
        visit(60)
        assertEquals(3, tracker.sessionsCount)

        val events = app.daoSession.gdaoAppUsageEventDao.loadAll()
        assertEquals(listOf("2", "2"), events.map { it.session_id })
        assertEquals(listOf(true, false), events.map { it.startup })

        // Back after a minute: the same session goes on and nothing more is stored.
        visit(0)
        assertEquals(3, tracker.sessionsCount)
        assertEquals(2, app.daoSession.gdaoAppUsageEventDao.loadAll().size)
    }
}
