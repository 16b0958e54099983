package com.tordato.countryradios

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.media.MediaBrowserServiceCompat
import androidx.preference.PreferenceManager
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import com.garlano.ituner.media.service2.MediaService2
import com.tordato.countryradios.screens.main.MainActivity
import com.zalrobex.weplansdk.WeplanSdk
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.time.Duration

/**
 * The servers and SDKs the app's start reaches (JOBS #1, #22): the games API registers the device
 * and starts a session on the stub server; the Weplan SDK follows consent and location permission.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartServicesTest {

    companion object {
        private lateinit var server: StubServer

        /** Before the application is created, so that its start talks to the stub server. */
        @BeforeClass @JvmStatic
        fun startServer() {
            server = StubServer().pointAppHere()
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.close()
    }

    private val app: CountryRadiosApplication get() = ApplicationProvider.getApplicationContext()
    private lateinit var mediaService: MediaService2

    @Before
    fun registerMediaService() {
        mediaService = Robolectric.buildService(MediaService2::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MediaService2::class.java),
            mediaService.onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)))
    }

    private fun idle(duration: Duration = Duration.ZERO) = shadowOf(Looper.getMainLooper()).idleFor(duration)

    @Test
    fun theStartRegistersTheDeviceWithTheGamesApi() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        val deadline = System.currentTimeMillis() + 10_000
        while (prefs.getString("GAME_APP_SESSION_TOKEN", null) == null && System.currentTimeMillis() < deadline) Thread.sleep(20)
        val deviceId = prefs.getString("GAME_APP_DEVICE_ID", null)
        val device = server.games.registeredDevices.single { it["device_udid"].asString == deviceId }
        assertEquals("com.tordato.radios.es", device["app_id"].asString)
    }

    @Test
    fun weplanStartsOnceLocationIsGrantedWithConsentAndStopsOnRejection() {
        // Robolectric does not create the manifest's providers: ProcessLifecycleOwner needs this one
        Robolectric.buildContentProvider(InitializationProvider::class.java).create("com.tordato.radios.es.androidx-startup")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        assertFalse(WeplanSdk.isEnabled(app))

        // granted while in the background: the SDK starts when the app comes back
        main.pause().stop()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        idle(Duration.ofSeconds(1))
        main.restart().resume()
        idle()
        assertTrue(WeplanSdk.isEnabled(app))

        app.adsConsent.consentRejected()
        assertFalse(WeplanSdk.isEnabled(app))
    }
}
