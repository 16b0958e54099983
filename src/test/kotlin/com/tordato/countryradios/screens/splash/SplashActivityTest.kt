/*
 * Robolectric tests that drive SplashActivity and MainActivity through their lifecycles and read
 * back the intents each one starts through shadowOf(...).nextStartedActivity. Before each check,
 * the RESTART_SPLASH_AFTER_BACKGROUND flag is put in through setDefaultsAsync, and after every
 * test it is reset to an empty map. The time away is produced in one of two ways: it is passed
 * straight to app.checkRestartSplash as a past timestamp, or the main looper's clock is moved
 * forward between stop and restart.
 */
package com.tordato.countryradios.screens.splash

import android.app.Activity
import android.os.Looper
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.tordato.countryradios.AppTest
import com.tordato.countryradios.screens.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * The launcher hands on to the main screen; the app goes back to it after an hour in the
 * background when remote config says so.
 */
@RunWith(RobolectricTestRunner::class)
class SplashActivityTest : AppTest() {

    /**
     * Runs after every test, so a flag set to true here does not carry over into the next test
     * through the FirebaseRemoteConfig singleton.
     */
    @After
    fun resetDefaults() {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(emptyMap())
    }

    @Test
    fun theLauncherHandsOnToTheMainScreen() {
        // setup() runs create, start and resume in one pass, so the splash has to ask for
        // MainActivity and close within that pass.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
        assertTrue(splash.isFinishing)
    }

    /** The app's classes read Robolectric's clock, so that an hour in the background passes at once. */
    @Test @Config(instrumentedPackages = ["com.tordato.countryradios"])
    fun aLaunchFromTheSplashDoesNotRestartButAnHourInTheBackgroundDoes() {
        // With nothing fetched, remote config reads these defaults, so the flag is on for the
        // whole test.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("RESTART_SPLASH_AFTER_BACKGROUND" to true))
        // As the framework does, an activity that finishes in onCreate is never started.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).create().apply { if (!get().isFinishing) start() }
        // The main screen is built from the very intent the splash started, so it receives
        // whatever the splash put in that intent.
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash.get()).nextStartedActivity).setup()
        splash.pause().stop().destroy()
        // A main screen opened straight from the splash must not send the user back to it.
        assertNull(shadowOf(main.get()).nextStartedActivity)

        main.pause().stop()
        // 61 minutes is one minute past the hour that the restart waits for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61))
        // The started intent is read only after restart(), because the check is expected to run as
        // the activity comes back.
        main.restart()
        assertEquals(SplashActivity::class.java.name, shadowOf(main.get()).nextStartedActivity?.component?.className)
    }

    @Test
    fun theSplashRestartsAfterAnHourInTheBackgroundOnlyWhenRemoteConfigSaysSo() {
        val activity = Robolectric.buildActivity(Activity::class.java).create().get()
        fun restarts(enabled: Boolean, awayMinutes: Long): Boolean {
            FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("RESTART_SPLASH_AFTER_BACKGROUND" to enabled))
            // The third argument is a start time in milliseconds, for example 61 × 60,000 =
            // 3,660,000 ms before now.
            app.checkRestartSplash(activity, true, System.currentTimeMillis() - awayMinutes * 60_000)
            // nextStartedActivity removes the intent it returns, so each call sees only what its
            // own checkRestartSplash started.
            return shadowOf(activity).nextStartedActivity?.component?.className == SplashActivity::class.java.name
        }
        // Together, the 59- and 61-minute cases place the threshold between them, and the disabled
        // case shows that the flag alone stops the restart.
        assertTrue(restarts(enabled = true, awayMinutes = 61))
        assertFalse(restarts(enabled = true, awayMinutes = 59))
        assertFalse(restarts(enabled = false, awayMinutes = 61))
    }
}
