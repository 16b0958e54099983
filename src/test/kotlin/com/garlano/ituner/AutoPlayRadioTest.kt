/*
 * Checks which radio the app picks to auto-play at start: with no recents it is the top station of
 * lowest rank from the stub server's catalogue, and once recents exist it is the one saved last.
 * The setup first drains the start's own look-up, then points the app at a fresh stub server and
 * fills the database. Each check re-runs loadAutoPlayRadio and reads the newest value the LiveData
 * posted.
 */
package com.garlano.ituner

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.garlano.mytuner.dataprovider.api.API
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectedEntity
import com.tordato.countryradios.CountryRadiosApplication
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/**
 * The radio played at start: the most recent one, else the country's first top station.
 */
@RunWith(RobolectricTestRunner::class)
class AutoPlayRadioTest {

    private val app: CountryRadiosApplication get() = ApplicationProvider.getApplicationContext()
    private lateinit var server: StubServer
    /**
     * Every value autoPlayRadio posts, null included, in arrival order; only the last one is read.
     */
    private val posted = mutableListOf<Radio?>()

    /** The top stations in the server's order. */
    private val topStationIds: List<Long>
        get() = server.content.catalogue["radio_app_list_detail"].asJsonArray.map { it.asJsonObject }
            .sortedBy { it["rank"].asInt }.map { it["radio_id"].asLong }

    @Before
    fun catalogue() {
        // The start's own look-up (no server, empty database) is awaited, so it cannot land last.
        app.autoPlayRadio.observeForever { posted += it }
        // Waits up to five seconds for the start's first posting, idling the main looper so the
        // LiveData can deliver it.
        val deadline = System.currentTimeMillis() + 5000
        while (posted.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // The catalogue is only fetched after that posting, so the later loads are the first to
        // see any stations.
        server = StubServer().pointAppHere()
        API.init(app)
        assertTrue(API.registerDevice(app, "radios_es", "ES", "es_ES", "1.0"))
        assertTrue(API.updateCatalogue(app.daoSession, "radios_es", "ES"))
    }

    @After
    fun stopServer() = server.close()

    private fun autoPlayRadio(): Long? {
        // Joining the load job and then idling the main looper makes sure its posting has reached
        // posted before it is read.
        runBlocking { app.loadAutoPlayRadio().join() }
        shadowOf(Looper.getMainLooper()).idle()
        return posted.last()?.objectId
    }

    @Test
    fun itIsTheMostRecentRadioElseTheFirstTopStationOfTheServer() {
        // With no recents yet, the pick is the station whose rank sorts first.
        assertEquals(topStationIds.first(), autoPlayRadio())

        // mapNotNull drops ids the database lacks, and radios[2] needs at least three of them
        // found.
        val radios = topStationIds.mapNotNull { Radio.get(app.daoSession, it) }
        UserSelectedEntity.setRecent(app.daoSession, radios[2])
        // The pause keeps the two setRecent calls apart in time, so radios[1] is the later recent
        // and the one expected.
        Thread.sleep(2)
        UserSelectedEntity.setRecent(app.daoSession, radios[1])
        assertEquals(radios[1].objectId, autoPlayRadio())
    }
}
