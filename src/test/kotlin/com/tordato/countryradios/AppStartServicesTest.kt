package com.tordato.countryradios

import android.Manifest
import android.os.Looper
import androidx.preference.PreferenceManager
import androidx.startup.InitializationProvider
import com.tordato.countryradios.screens.main.MainActivity
import com.zalrobex.weplansdk.WeplanSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The servers and SDKs the app's start reaches: the games API registers the device
 * and starts a session on the stub server; the Weplan SDK follows consent and location permission.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartServicesTest : AppTest() {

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
