/*
 * Exercises the content API client end to end against a local stub server, with the app's real
 * database session behind it. Before each test, setUp points the app at a fresh stub server, then
 * initialises API with the application context, then opens the database. The server is closed
 * after every test. Five of the six tests first call registerAndUpdate, because the catalogue,
 * search, stats and metadata calls all build on the device registration and on the stations the
 * catalogue update stores. Assertions then read either the database through the DAO session or
 * what the stub server recorded in its content state.
 */
package com.garlano.mytuner.dataprovider

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.garlano.mytuner.dataprovider.api.API
import com.garlano.mytuner.dataprovider.api.APIResponse
import com.garlano.mytuner.dataprovider.api.MetadataAPI
import com.garlano.mytuner.dataprovider.db.DatabaseManager
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.db.objects.AppPlaybackEvent
import com.garlano.mytuner.dataprovider.db.objects.AppPodcastEvent
import com.garlano.mytuner.dataprovider.db.objects.AppUsageEvent
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.Stream
import com.garlano.mytuner.dataprovider.db.objects.StreamWrapper
import com.google.gson.JsonArray
import com.tordato.radios.es.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer
import java.util.Date

/**
 * The content API client and the metadata API against the stub server, with the app's database.
 */
@RunWith(RobolectricTestRunner::class)
class ContentApiTest {

    /**
     * App codename passed to every API call here, so that registration and every later call use
     * the same value.
     */
    private val codename = "radios_es"
    private lateinit var server: StubServer
    private lateinit var daoSession: DaoSession
    /**
     * A getter rather than a stored field, so each access asks Robolectric for the current test's
     * application.
     */
    private val app: Application get() = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        // The stub server is set up before API.init and the database initialisation run. Each test
        // gets its own server, which stopServer closes afterwards.
        server = StubServer().pointAppHere()
        API.init(app)
        daoSession = DatabaseManager.initialize(app)
    }

    @After
    fun stopServer() = server.close()

    /**
     * Registration comes first: the stats test shows later calls failing on an unknown device
     * token and succeeding again once the device is registered. Either call returning false fails
     * the test at once.
     */
    private fun registerAndUpdate() {
        assertTrue(API.registerDevice(app, codename, "ES", "es_ES", "1.0"))
        assertTrue(API.updateCatalogue(daoSession, codename, "ES"))
    }

    @Test
    fun theCatalogueUpdateFillsTheTablesAndAFullUpdateReplacesThem() {
        registerAndUpdate()
        // The first update stores 3 radios, 3 states and 3 radio-city links.
        assertEquals(3L, daoSession.gdaoRadioDao.count())
        assertEquals(3L, daoSession.gdaoStateDao.count())
        assertEquals(3L, daoSession.gdaoRadiosCitiesDao.count())
        // Station 1001 carries two streams in the order 5001, 5002. Each stream refers back to its
        // radio by id.
        val radio = Radio.get(daoSession, 1001)!!
        assertEquals("Onda Madrid Centro", radio.title)
        assertEquals(listOf(5001L, 5002L), radio.urls.map { it.streamId })
        assertEquals(1001L, Stream.get(daoSession, 5002)!!.radio)

        // A new catalogue without one station: the next update is full and replaces the old one.
        val catalogue = server.content.catalogue
        // A newer catalogue timestamp makes the next update a full replacement rather than a
        // change set.
        catalogue.addProperty("timestamp", 1800000000)
        // The radios array is replaced by a copy holding only its first two entries, which drops
        // station 1003.
        catalogue.add("radios", JsonArray().apply { catalogue["radios"].asJsonArray.take(2).forEach { add(it) } })
        assertTrue(API.updateCatalogue(daoSession, codename, "ES"))
        // After the full update, radios and radio-city links fall from 3 to 2. Streams and cities
        // stay at 3.
        assertEquals(2L, daoSession.gdaoRadioDao.count())
        assertEquals(3L, daoSession.gdaoStreamDao.count())
        assertEquals(2L, daoSession.gdaoRadiosCitiesDao.count())
        assertEquals(3L, daoSession.gdaoCityDao.count())
        assertNull(Radio.get(daoSession, 1003))

        // Up to date: the server sends no changes and nothing is removed.
        assertTrue(API.updateCatalogue(daoSession, codename, "ES"))
        assertEquals(2L, daoSession.gdaoRadioDao.count())
    }

    @Test
    fun searchGivesTheMatchingStationsFromTheDatabaseAndThePodcasts() {
        registerAndUpdate()
        // search2 returns station ids and podcast objects separately. Here the query matches
        // stations 1002 and 1003 and podcast 2002.
        val results = API.search2("música", codename, "ES", "es_ES")
        assertEquals(listOf(1002L, 1003L), results.stations)
        assertEquals(listOf(2002L), results.podcasts.map { it.mId })

        // searchSingle merges both kinds into one list: the database station comes first, then the
        // podcast.
        val items = API.searchSingle(daoSession, "Madrid", codename, "ES", "es_ES")
        assertEquals(listOf("Onda Madrid Centro", "Historias de Madrid"), items.map { it.title })
        assertTrue(items[0] is Radio && items[1] is Podcast)

        // A blank query returns an empty list without reaching the server. The recorded searches
        // below hold only the two real queries.
        assertTrue(API.searchSingle(daoSession, "  ", codename, "ES", "es_ES").isEmpty())
        assertEquals(listOf("música", "Madrid"), server.content.searches)
    }

    @Test
    fun storedEventsAreUploadedAndClearedOnlyWhenTheServerAcceptsThem() {
        registerAndUpdate()
        // Builds one finished playback of stream 5001: it is started, marked as played and given a
        // play date, then reported with source "search".
        val wrapper = StreamWrapper(Stream.get(daoSession, 5001))
        wrapper.setStartDateToNow()
        wrapper.setDidPlay(true)
        wrapper.setPlayDateToNow()
        AppPlaybackEvent.reportStreamSuccess(wrapper, daoSession, "search")
        // Episode 3001 of podcast 2001 is built from an API response object, with an empty third
        // constructor argument.
        val episode = PodcastEpisode(APIResponse.APIPodcastEpisode().apply {
            mId = 3001; mTitle = "El Retiro"; mMediaUrl = "https://media.example/3001.mp3"; mParsedDateSeconds = 1699900000
        }, 2001, "")
        episode.setStartDateToNow()
        episode.setPlayDateToNow()
        // The played time is given as 90_500. The upload below carries 90, so milliseconds become
        // whole seconds with the remainder dropped.
        AppPodcastEvent.reportPodcastSuccess(episode, daoSession, 90_500)
        // One usage session for id "7". Its start and end lie 600_000 ms, ten minutes, apart.
        AppUsageEvent.createSessionStartupEvent(daoSession, "7", Date(1_700_000_000_000))
        AppUsageEvent.createSessionEndEvent(daoSession, "7", Date(1_700_000_600_000))

        // Another device token is refused: the events stay.
        app.getSharedPreferences("mytuner_api", Context.MODE_PRIVATE).edit().putString("device_token", "unknown").commit()
        // With an unrecognised token the sync returns false, nothing reaches the server's upload
        // log, and the stored playback event is kept.
        assertFalse(API.syncStats(daoSession, codename, "1.0"))
        assertEquals(1, AppPlaybackEvent.getAll(daoSession).size)
        assertTrue(server.content.statsUploads.isEmpty())

        // Registering again restores a valid token. One upload then carries all three event kinds,
        // and every local event table is emptied.
        registerAndUpdate()
        assertTrue(API.syncStats(daoSession, codename, "1.0"))
        val upload = server.content.statsUploads.single()
        val play = upload["plays"].asJsonArray.single().asJsonObject
        assertEquals(1001L, play["radio_id"].asLong)
        assertEquals(5001L, play["stream_id"].asLong)
        assertEquals("search", play["source"].asString)
        val podcast = upload["podcasts"].asJsonArray.single().asJsonObject
        assertEquals(3001L, podcast["episode_id"].asLong)
        assertEquals(90L, podcast["time_played"].asLong)
        val usage = upload["app_usage"].asJsonArray.single().asJsonObject
        // Usage times are sent as formatted text at second precision, ten minutes apart as stored.
        assertEquals("2023-11-14 22:13:20", usage["start_date"].asString)
        assertEquals("2023-11-14 22:23:20", usage["end_date"].asString)
        assertTrue(AppPlaybackEvent.getAll(daoSession).isEmpty())
        assertTrue(AppPodcastEvent.getAll(daoSession).isEmpty())
        assertTrue(AppUsageEvent.getAll(daoSession).isEmpty())
    }

    @Test
    fun signedMetadataRequestsGiveTheStationsMetadata() {
        registerAndUpdate()
        // The registration's device token goes with each metadata request, together with the
        // secret MetadataAPI was initialised with.
        val token = API.getDeviceToken()
        MetadataAPI.init(app, app.getString(R.string.metadata_api_secret))
        assertEquals("Déjame", MetadataAPI.getMetadataForRadio(codename, 1001, 1L, token)!!.trackName)
        // No metadata for this station: the server's error code gives null.
        assertNull(MetadataAPI.getMetadataForRadio(codename, 1003, 1L, token))

        // Signed with another key: refused.
        MetadataAPI.init(app, "another-secret")
        // Re-initialising with a different key replaces the secret, and the request for station
        // 1002 gives null.
        assertNull(MetadataAPI.getMetadataForRadio(codename, 1002, 2L, token))
    }

    @Test
    fun homeTabsAndPodcastsComeFromTheServer() {
        registerAndUpdate()
        // The "top" home's first tab lists stations 1001, 1002 and 1003 in that order.
        val tabs = API.getHome(codename, "ES", "es_ES", "top")!!.mTabs
        assertEquals(listOf(1001L, 1002L, 1003L), tabs[0].mTabItems.map { it.mRadioId })
        assertEquals(listOf(2001L, 2002L), API.getPodcastTops(codename, "ES", "es_ES")!!.mPodcasts.map { it.mId })
        assertEquals("Flamenco y copla.", API.getPodcastInfo(2002, codename, "ES", "es_ES")!!.mPodcast.mDescription)
        val episodes = API.getPodcastEpisodes(2001, codename, "ES", "es_ES")!!.mEpisodes
        assertEquals(listOf("El Retiro", "La Gran Vía"), episodes.map { PodcastEpisode(it, 2001, "").title })
        // episodes are equal by their media URL, also in a hash set
        episodes[1].mMediaUrl = episodes[0].mMediaUrl
        // Two episodes with the same media URL collapse into one set element, so equals and
        // hashCode both follow that URL.
        assertEquals(1, episodes.map { PodcastEpisode(it, 2001, "") }.toSet().size)
        // An unknown podcast id gives null rather than an empty episode list.
        assertNull(API.getPodcastEpisodes(9999, codename, "ES", "es_ES"))
        assertEquals("ES", API.getGeolocation(codename)!!.mCountryCode)
    }

    @Test
    fun aPodcastIsStoredAndReadBack() {
        // Inserted with a 600x600 image URL. Reading the podcast back gives the 400x400 form of
        // that URL.
        Podcast.insertOrReplace(daoSession, Podcast(2001, "Historias de Madrid", "La ciudad", "Onda Madrid", "https://images.example/600x600bb.jpg"))
        val podcast = Podcast.get(daoSession, 2001)!!
        assertEquals("Historias de Madrid", podcast.name)
        assertEquals("Onda Madrid", podcast.artist)
        assertEquals("La ciudad", podcast.description)
        assertEquals("https://images.example/400x400bb.jpg", podcast.imageURL)
        // Deleted by id; a later get gives null.
        Podcast.delete(daoSession, 2001)
        assertNull(Podcast.get(daoSession, 2001))
    }
}
