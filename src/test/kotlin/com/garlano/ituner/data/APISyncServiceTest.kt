/*
 * Runs MainActivity against the stub server and checks that APISyncService is started one second
 * after the screen opens, not earlier. The test then runs that service by hand from the recorded
 * intent and waits until it stops itself. After that it checks the results: a registered device
 * token, stored catalogue rows, one stats upload that carries a pre-seeded usage event, an emptied
 * event table, and a home list that fills from zero to three items. All waits share one ten-second
 * deadline.
 */
package com.garlano.ituner.data

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.garlano.mytuner.dataprovider.api.API
import com.garlano.mytuner.dataprovider.db.objects.AppUsageEvent
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.tordato.countryradios.AppTest
import com.tordato.countryradios.screens.main.MainActivity
import com.tordato.radios.es.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Date

/**
 * The catalogue update and stats upload a second after the main screen starts, and the
 * home screen filled by it.
 */
@RunWith(RobolectricTestRunner::class)
class APISyncServiceTest : AppTest() {

    /**
     * Drains the queue of started-service intents until it finds APISyncService's; other intents
     * on the way are used up, and an empty queue gives null.
     */
    private fun startedSyncService(): Intent? =
        generateSequence { shadowOf(app).nextStartedService }
            .firstOrNull { it.component?.className == APISyncService::class.java.name }

    @Test
    fun aSecondAfterTheStartTheDeviceRegistersTheCatalogueIsFilledAndStoredEventsAreUploaded() {
        val daoSession = app.daoSession
        // Seeds one stored usage event with a fixed time. The test later expects it in the upload
        // and gone from the database.
        AppUsageEvent.createSessionStartupEvent(daoSession, "7", Date(1_700_000_000_000))

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The home list is found by position: the third child of the search field's grandparent.
        val homeList = (main.findViewById<View>(R.id.et_search).parent.parent as ViewGroup).getChildAt(2) as RecyclerView
        assertEquals(0, homeList.adapter!!.itemCount)
        // Idling 900 ms and then 100 ms more sets both bounds on the delay: no start before one
        // second, a start at one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900))
        assertNull(startedSyncService())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val intent = startedSyncService()!!

        // Robolectric only records the intent, so the service is created and started here by hand.
        val service = Robolectric.buildService(APISyncService::class.java, intent).create().startCommand(0, 1).get()
        val deadline = System.currentTimeMillis() + 10_000
        // The sync runs off the main thread, so the test polls for stopSelf instead of idling the
        // looper.
        while (!shadowOf(service).isStoppedBySelf && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertTrue(shadowOf(service).isStoppedBySelf)

        assertTrue(API.getDeviceToken() in server.content.deviceTokens)
        assertEquals("Onda Madrid Centro", Radio.get(daoSession, 1001)!!.title)
        val upload = server.content.statsUploads.single()
        // The seeded event's time of 1_700_000_000_000 ms must appear as a formatted start_date
        // string in the upload.
        assertTrue(upload["app_usage"].asJsonArray.any { it.asJsonObject["start_date"].asString == "2023-11-14 22:13:20" })
        assertTrue(AppUsageEvent.getAll(daoSession).isEmpty())
        // the home screen, empty on the first start, shows the top stations once they have arrived
        while (homeList.adapter!!.itemCount == 0 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(3, homeList.adapter!!.itemCount)
    }
}
