package com.tordato.countryradios.screens.splash

import android.app.Activity
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.screens.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The launcher hands on to the main screen (JOBS #1); the app goes back to it after an hour in the
 * background when remote config says so (JOBS #20).
 */
@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    private val app: CountryRadiosApplication get() = ApplicationProvider.getApplicationContext()

    @After
    fun resetDefaults() {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(emptyMap())
    }

    @Test
    fun theLauncherHandsOnToTheMainScreen() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun theSplashRestartsAfterAnHourInTheBackgroundOnlyWhenRemoteConfigSaysSo() {
        val activity = Robolectric.buildActivity(Activity::class.java).create().get()
        fun restarts(enabled: Boolean, awayMinutes: Long): Boolean {
            FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("RESTART_SPLASH_AFTER_BACKGROUND" to enabled))
            app.checkRestartSplash(activity, true, System.currentTimeMillis() - awayMinutes * 60_000)
            return shadowOf(activity).nextStartedActivity?.component?.className == SplashActivity::class.java.name
        }
        assertTrue(restarts(enabled = true, awayMinutes = 61))
        assertFalse(restarts(enabled = true, awayMinutes = 59))
        assertFalse(restarts(enabled = false, awayMinutes = 61))
    }
}
