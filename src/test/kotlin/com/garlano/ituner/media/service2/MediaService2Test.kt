/*
 * Drives MediaService2 end to end through the MediaBrowser connection that MainActivity opens. The
 * tests use the stub server's catalogue and Robolectric's MediaPlayer, and MediaSessionBridge
 * routes transport commands and metadata between controller and session. Each test marks which
 * stream URLs can play, starts the main screen, and sends commands through the returned
 * controller. It then polls with waitFor for the playback state to change. Results are read from
 * several places: the service shadow, notifications, the database, analytics, the server's game
 * records, the audio focus listener, the private equalizer and dialogs.
 */
package com.garlano.ituner.media.service2

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.audiofx.Equalizer
import android.net.Uri
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.preference.PreferenceManager
import com.garlano.ituner.application.AppSettingsManager
import com.garlano.ituner.media.MediaSessionBridge
import com.garlano.mytuner.dataprovider.api.API
import com.garlano.mytuner.dataprovider.db.objects.AppPlaybackEvent
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectedEntity
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import com.tordato.countryradios.AppTest
import com.tordato.countryradios.screens.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo
import org.robolectric.shadows.ShadowPowerManager
import org.robolectric.shadows.util.DataSource

/**
 * MediaService2 driven through MainActivity's MediaBrowser connection,
 * with the catalogue from the stub server and streams played by Robolectric's MediaPlayer.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [MediaSessionBridge.BridgedSession::class, MediaSessionBridge.BridgedController::class, MediaSessionBridge.BridgedControls::class])
class MediaService2Test : AppTest() {

    /**
     * Shadows of every MediaPlayer created during a test, in creation order, so last() is the
     * player in use now.
     */
    private val players = mutableListOf<ShadowMediaPlayer>()

    @Before
    fun setUp() {
        assertTrue(API.registerDevice(app, AppSettingsManager.getAppCodename(), "ES", "es_ES", "1.0"))
        assertTrue(API.updateCatalogue(app.daoSession, AppSettingsManager.getAppCodename(), "ES"))
        // The listener is set before any activity starts, so no player escapes the list.
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
        // the stub server runs for the whole class
        server.games.playsStarted.clear()
        // The stub server is shared by every test in the class, so its play records are cleared
        // here; later waits still allow for late calls from earlier tests.
        server.games.playsEnded.clear()
    }

    /**
     * Registers a URL with a 600_000 ms duration and zero preparation delay; a stream whose URL
     * was never registered has no media info and does not play.
     */
    private fun playable(url: String) = ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), MediaInfo(600_000, 0))

    private fun startMain(intent: Intent = Intent(app, MainActivity::class.java)): MediaControllerCompat {
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // The controller only exists once the MediaBrowser has connected, which happens
        // asynchronously.
        waitFor { activity.connection.mediaController != null }
        // Keeps the controller in the field so that a timed-out waitFor can report its playback
        // state.
        return activity.connection.mediaController!!.also { controller = it }
    }

    private var controller: MediaControllerCompat? = null

    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        // Each round idles the main looper first, so posted callbacks run before the condition is
        // checked; the sleep gives background threads time to work.
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            // Fails the test once ten seconds have passed without the condition, showing the last
            // playback state.
            assertTrue("timed out: ${controller?.playbackState}", System.currentTimeMillis() < deadline)
            Thread.sleep(20)
        }
    }

    private fun MediaControllerCompat.waitForState(state: Int) = waitFor { playbackState?.state == state }

    private fun MediaControllerCompat.play(mediaId: String) {
        transportControls.playFromMediaId(mediaId, null)
        // A play that ends in an error never reaches PLAYING, so this wait times out.
        waitForState(PlaybackStateCompat.STATE_PLAYING)
    }

    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    @Test
    fun whilePlayingTheServiceIsInTheForegroundWithTheItemsNotificationUntilStopped() {
        playable("https://streams.example/1002.mp3")
        val controller = startMain()
        controller.play("Radio:1002")
        // Drains the started-service queue and collects the class names of the started services.
        val started = generateSequence { shadowOf(app).nextStartedService }.map { it.component?.className }
        assertTrue(MediaService2::class.java.name in started)
        val service = shadowOf(mediaService)
        assertFalse(service.isForegroundStopped)
        assertEquals("Ràdio Barcelona Música", service.lastForegroundNotification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())

        controller.transportControls.pause()
        controller.waitForState(PlaybackStateCompat.STATE_PAUSED)
        // Pausing takes the service out of the foreground, but its notification stays until stop.
        assertTrue(service.isForegroundStopped)
        assertEquals(1, notifications.size)
        controller.transportControls.stop()
        controller.waitForState(PlaybackStateCompat.STATE_STOPPED)
        assertTrue(notifications.isEmpty())
        // Stop removes the notification and ends the service by itself.
        assertTrue(service.isStoppedBySelf)
    }

    @Test
    fun theThirdSuccessfulPlayOfASessionWithoutStreamErrorsAsksForTheRaterOnce() {
        var raters = 0
        // raters counts SHOW_RATER broadcasts.
        EventsHelper.registerReceiver(app, object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) { raters++ }
        }, "com.garlano.mytuner.events.SHOW_RATER")
        playable("https://streams.example/1001-low.mp3")
        playable("https://streams.example/1002.mp3")
        val controller = startMain()
        // the first stream of 1001 fails
        listOf("Radio:1001", "Radio:1002", "Radio:1002").forEach { controller.play(it) }
        // That stream error counts against this session, so the rater is not asked even after
        // three successful plays.
        assertEquals(0, raters)

        // a new session
        app.appUsageTrackerModule.resetRaterSuccessfulPlayCount()
        // Both counters are reset by hand, which the app treats as a fresh session.
        app.appUsageTrackerModule.resetRaterStreamError()
        repeat(4) { controller.play("Radio:1002") }
        // Four plays with no error ask for the rater just once: on the third play, and not again
        // on the fourth.
        assertEquals(1, raters)
    }

    @Test
    fun aStartAndAFailureToStartAreReportedToAnalytics() {
        playable("https://streams.example/1002.mp3")
        val controller = startMain()
        // Clearing drops the events that startMain produced, so only this test's plays are
        // counted.
        val analytics = analyticsEvents.apply { clear() }
        controller.play("Radio:1002")
        // no stream of this episode plays
        controller.transportControls.playFromMediaId("PodcastEpisode:3002/Podcast:2001", null)
        controller.waitForState(PlaybackStateCompat.STATE_ERROR)

        // Keeps only event names that contain "play" and turns each Bundle into a map; events
        // without parameters keep null.
        val played = analytics.filter { "play" in it.first }.map { (name, params) -> name to params?.let { p -> p.keySet().associateWith { p.get(it) } } }
        assertEquals(listOf("station_played" to mapOf("station_id" to 1002L), "radio_play_start_success" to null,
            "podcast_play_start_failed" to mapOf("episode_id" to 3002L, "is_downloaded" to false)), played)
    }

    @Test
    fun playAfterAnEpisodeEndedPlaysItAgain() {
        playable("https://media.example/3001.mp3")
        val controller = startMain()
        controller.play("PodcastEpisode:3001/Podcast:2001")
        // Firing the newest player's completion listener stands in for the episode reaching its
        // end.
        players.last().invokeCompletionListener()
        controller.waitForState(PlaybackStateCompat.STATE_STOPPED)

        // A plain play with no media id must restart the episode that just ended.
        controller.transportControls.play()
        controller.waitForState(PlaybackStateCompat.STATE_PLAYING)
    }

    @Test
    fun aStationDeepLinkPlaysUntilStoppedAndIsReported() {
        playable("https://streams.example/1001-high.mp3")
        // The deep-link intent starts playback by itself, with no transport command sent.
        val controller = startMain(Intent(Intent.ACTION_VIEW, Uri.parse("radios-es://radio/1001")))

        controller.waitForState(PlaybackStateCompat.STATE_PLAYING)
        assertEquals("Onda Madrid Centro", controller.metadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE))
        // The wake lock is held while playing and released again after stop.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld)
        assertEquals(1001L, UserSelectedEntity.getRecents(app.daoSession).first().selectable.objectId)
        // the now-playing text from the metadata API
        waitFor { controller.metadata.description.subtitle == "Los Secretos - Déjame" }

        controller.transportControls.stop()
        controller.waitForState(PlaybackStateCompat.STATE_STOPPED)
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld)
        val row = AppPlaybackEvent.getAll(app.daoSession).single()
        // Stream 5001 is the 1001-high URL registered above, recorded as successful, with
        // metadata, and with source DEEP_LINKS.
        assertEquals(5001L, row.stream)
        assertTrue(row.success && row.metadata)
        assertEquals("DEEP_LINKS", row.source)
        // an earlier test's last calls may still arrive
        waitFor { server.games.playsEnded.isNotEmpty() && server.games.playsStarted.any { it["played_id"].asString == "1001" } }
    }

    @Test
    fun aFailingFirstStreamFallsBackToTheNext() {
        playable("https://streams.example/1001-low.mp3")
        val controller = startMain()
        controller.play("Radio:1001")
        controller.transportControls.stop()
        controller.waitForState(PlaybackStateCompat.STATE_STOPPED)

        val rows = AppPlaybackEvent.getAll(app.daoSession).associate { it.stream to it.success }
        // Only 1001-low is registered, so the first stream (5001) is stored as failed and the
        // fallback (5002) as successful.
        assertEquals(mapOf(5001L to false, 5002L to true), rows)
    }

    @Test
    fun aPodcastEpisodePausesOnAFocusLossResumesOnAGainAndDucks() {
        playable("https://media.example/3001.mp3")
        val controller = startMain()
        controller.play("PodcastEpisode:3001/Podcast:2001")
        assertEquals("El Retiro", controller.metadata.description.title)
        // The recent saved for an episode is its podcast, 2001, and not the episode 3001.
        assertEquals(2001L, UserSelectedEntity.getRecents(app.daoSession).single().selectable.objectId)

        val focus = shadowOf(app.getSystemService(AudioManager::class.java)).lastAudioFocusRequest.listener
        // A transient loss pauses playback, and a later gain resumes it.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
        controller.waitForState(PlaybackStateCompat.STATE_PAUSED)
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        controller.waitForState(PlaybackStateCompat.STATE_PLAYING)
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK)
        // A loss that may duck leaves the player running but lowers its volume below full.
        assertTrue(players.last().leftVolume < 1f)
    }

    private fun setEqualizerPreset(preset: String) =
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(com.garlano.itunerlib.R.string.pref_key_eq), preset).commit()

    @Test
    fun theEqualizerPresetFromThePreferencesIsAppliedAndFollowsItsChanges() {
        setEqualizerPreset("3")
        playable("https://streams.example/1002.mp3")
        val controller = startMain()
        controller.play("Radio:1002")

        // the service's AndroidEqualizer holds the effect privately
        val equalizer = listOf("equalizer", "equalizer").fold<String, Any>(mediaService) { owner, name ->
            owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner)
        } as Equalizer
        assertEquals(3.toShort(), equalizer.currentPreset)
        assertTrue(equalizer.enabled)
        setEqualizerPreset("1")
        // The change is checked with no idling, so the service applies it as soon as the
        // preference changes.
        assertEquals(1.toShort(), equalizer.currentPreset)
        // stopping releases the effect itself, not only the reference to it
        controller.transportControls.stop()
        controller.waitForState(PlaybackStateCompat.STATE_STOPPED)
        // Once the effect has been released, any call to it throws IllegalStateException.
        assertThrows(IllegalStateException::class.java) { equalizer.enabled }
    }

    @Test
    fun theBatteryPopupAppearsOnTheFirstPlayingWhenTheBatteryIsRestricted() {
        // The battery popup is only expected when the app is background-restricted.
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setBackgroundRestricted(true)
        playable("https://streams.example/1003.mp3")
        val controller = startMain()
        // No dialog is showing just from opening the screen; the popup waits for the first
        // playback.
        assertTrue(ShadowDialog.getLatestDialog()?.isShowing != true)
        controller.play("Radio:1003")
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
    }
}
