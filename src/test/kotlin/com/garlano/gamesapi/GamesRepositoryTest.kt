/*
 * Builds the repository the way GamesRepositoryFactory provides it, against a StubServer created
 * for each test, then checks the requests the server recorded under games. onAppCreated runs
 * inside runBlocking and its requests are checked right after it returns, while the results of
 * play registrations are polled for with waitUntil. Device id, installation and session token are
 * kept in the default shared preferences, which is how a second repository reuses the first one's
 * registration.
 */
package com.garlano.gamesapi

import android.app.Application
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import com.garlano.gamesapi.model.GameBottomMenuType
import com.garlano.gamesapi.model.GamePlayableType
import com.garlano.gamesapi.model.GameTopTabType
import com.garlano.gamesapi.repository.GamesRepository2
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer
import timber.log.Timber

/**
 * The games API tracking as the app builds it (GamesRepositoryFactory.provideRepository), against
 * the stub server.
 */
@RunWith(RobolectricTestRunner::class)
class GamesRepositoryTest {

    private lateinit var server: StubServer
    private val app: Application get() = ApplicationProvider.getApplicationContext()

    @Before
    fun startServer() {
        server = StubServer().pointAppHere()
    }

    @After
    fun stopServer() {
        server.close()
        // Removes the tree the last test plants, so it does not collect logs in later tests.
        Timber.uprootAll()
    }

    private fun newRepository(): GamesRepository2 =
        GamesRepositoryFactory(app, "com.tordato.radios.es", "1.0", false).provideRepository()

    /**
     * Polls every 20 ms for up to 15 s, then fails unless the condition holds.
     */
    private fun waitUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!condition() && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertTrue("timed out", condition())
    }

    @Test
    fun appCreatedRegistersTheDeviceAndStartsASessionThatTheNextStartReuses() = runBlocking {
        newRepository().onAppCreated()

        val games = server.games
        assertEquals(1, games.registeredDevices.size)
        assertEquals(1, games.startedSessions.size)
        val device = games.registeredDevices[0]
        assertEquals("com.tordato.radios.es", device["app_id"].asString)
        assertEquals("0", device["app_platform"].asString)
        assertEquals("android", games.startedSessions[0]["os_name"].asString)
        // Every request the server saw carried the app id given to the factory.
        assertTrue(games.applicationIds.all { it == "com.tordato.radios.es" })
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        // The stored device id is the udid that the registration sent.
        assertEquals(device["device_udid"].asString, prefs.getString("GAME_APP_DEVICE_ID", null))
        assertNotNull(prefs.getString("GAME_APP_DEVICE_INSTALLATION", null))
        assertNotNull(prefs.getString("GAME_APP_SESSION_TOKEN", null))

        // A second repository reads the stored session and device, so neither is registered again.
        newRepository().onAppCreated()
        assertEquals(1, games.registeredDevices.size)
        assertEquals(1, games.startedSessions.size)
    }

    @Test
    fun aPlayStartCarriesTheInteractionsSinceTheLastOneAndItsEndSendsItsId() = runBlocking {
        val repository = newRepository()
        repository.onAppCreated()
        repository.registerBottomMenuClick(GameBottomMenuType.HOME)
        repository.registerBottomMenuClick(GameBottomMenuType.HOME)
        repository.registerBottomMenuClick(GameBottomMenuType.PREFERENCES)
        repository.registerTopTabClick(GameTopTabType.FAVORITES)
        repository.registerSearch("rock")
        repository.registerSearch("jazz")
        repository.registerInterstitial()
        // This first play carries every interaction since the session began: two home clicks, one
        // preferences click, one favorites tab click, one interstitial and both searches.
        repository.registerPlayStarted(42, GamePlayableType.RADIO, success = true, favorite = true)
        val games = server.games
        waitUntil { games.playsStarted.size == 1 }

        val first = games.playsStarted[0]
        assertEquals("42", first["played_id"].asString)
        assertEquals(0, first["play_type"].asInt)
        assertEquals(1, first["success"].asInt)
        assertEquals(1, first["is_favorite"].asInt)
        assertEquals(0, first["is_debug"].asInt)
        assertEquals(2, first["bottom_home_clicks"].asInt)
        assertEquals(1, first["bottom_preferences_clicks"].asInt)
        assertEquals(1, first["top_favorites_clicks"].asInt)
        assertEquals(1, first["interstitials_played"].asInt)
        // Search terms are sent in order as one bracketed, comma-separated string.
        assertEquals("[rock,jazz]", first["search_terms"].asString)

        // registerPlayStarted returns the play's id, which registerPlayEnded needs later.
        val second = repository.registerPlayStarted(7, GamePlayableType.PODCAST, success = true, favorite = false)!!
        waitUntil { games.playsStarted.size == 2 && games.playsEnded.size == 1 }
        val next = games.playsStarted[1]
        assertEquals(1, next["play_type"].asInt)
        assertEquals(0, next["bottom_home_clicks"].asInt)
        assertEquals(0, next["interstitials_played"].asInt)
        // The counts started again after the first play, so zeros are sent, and search_terms is
        // left out when there are none.
        assertFalse(next.has("search_terms"))
        // starting the podcast closed the radio play, without an error
        assertFalse(games.playsEnded[0]["ended_from_error"].asBoolean)

        repository.registerPlayEnded(second, fromError = true)
        waitUntil { games.playsEnded.size == 2 }
        val ended = games.playsEnded[1]
        assertTrue(ended["ended_from_error"].asBoolean)
        assertTrue(ended["play_time"].asLong >= 0)
        // The app never went to the background, so the background time sent is zero.
        assertEquals(0L, ended["background_time"].asLong)
    }

    @Test
    fun aRejectedSessionIsRenewedAndATeapotAnswerIsIgnored() = runBlocking {
        val errors = mutableListOf<Throwable?>()
        // Keeps the throwable of each ERROR-priority log, to show which failures were reported.
        Timber.plant(object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
                if (priority == android.util.Log.ERROR) errors += t
            }
        })
        val repository = newRepository()
        repository.onAppCreated()
        val games = server.games
        // The server now rejects the current session, so the next play is expected to start a new
        // session without registering the device again.
        games.expireSessions()

        repository.registerPlayStarted(1, GamePlayableType.RADIO, success = true, favorite = false)
        waitUntil { games.playsStarted.size == 1 }
        assertEquals(2, games.startedSessions.size)
        assertEquals(1, games.registeredDevices.size)

        games.nextPlayStatus = 418
        repository.registerPlayStarted(2, GamePlayableType.RADIO, success = true, favorite = false)
        // The server clears nextPlayStatus once it has answered with it, so null means the 418
        // reply was sent.
        waitUntil { games.nextPlayStatus == null }
        games.nextPlayStatus = 500
        repository.registerPlayStarted(3, GamePlayableType.RADIO, success = true, favorite = false)
        waitUntil { errors.isNotEmpty() }
        // only the 500 was reported
        assertEquals(1, errors.size)
        assertEquals(500, (errors[0] as retrofit2.HttpException).code())
    }
}
