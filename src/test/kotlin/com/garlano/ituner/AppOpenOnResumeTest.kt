package com.garlano.ituner

import android.app.Activity
import android.os.Looper
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.test.core.app.ApplicationProvider
import com.garlano.coreprovider.ads.domain.PaidAdType
import com.garlano.coreprovider.ads.domain.PaidAdValue
import com.garlano.ituner.ad.AdManager
import com.google.android.gms.ads.AdActivity
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import androidx.startup.InitializationProvider
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/**
 * Back from the background, an app-open ad (loaded while away) is shown once the user has had the
 * number of sessions remote config asks for; paid ads add to the user's LTV.
 */
@RunWith(RobolectricTestRunner::class)
class AppOpenOnResumeTest {

    private val app: MyApplication get() = ApplicationProvider.getApplicationContext()

    @Before
    fun startProcessLifecycle() {
        // Robolectric creates no manifest provider: this one makes ProcessLifecycleOwner follow the app.
        Robolectric.buildContentProvider(InitializationProvider::class.java).create("com.tordato.radios.es.androidx-startup")
    }

    @After
    fun reset() {
        AdManager.onDestroy()
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(emptyMap())
    }

    /** Opens an activity as the main screen does, sends the app to the background and back. */
    private fun leaveAndComeBack(afterSessions: Int): Class<*>? {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(
            mapOf("APP_OPEN_PARAMS" to """{"show_on_resume": true, "show_on_resume_after_session": $afterSessions}""")
        )
        val controller = Robolectric.buildActivity(Activity::class.java).create()
        AdManager.onCreate(controller.get())
        controller.start().resume().pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // ProcessLifecycleOwner follows only the first app that a run starts: the app's observer is
        // told of the background as it would be
        ProcessLifecycleObserver().onStop(ProcessLifecycleOwner.get())
        controller.start().resume()
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(app).nextStartedActivity?.component?.className?.let { Class.forName(it) }
    }

    @Test
    fun aPaidAdAddsToTheLtvAlsoOnceTheLastScreenWasDestroyedAndANewOneCreated() {
        ReflectionHelpers.setStaticField(AdManager::class.java, "createdCount", 0) // screens of earlier tests
        AdManager.onCreate(Robolectric.buildActivity(Activity::class.java).create().get())
        AdManager.onDestroy()
        AdManager.onCreate(Robolectric.buildActivity(Activity::class.java).create().get())
        val before = AdManager.userLTV
        AdManager.onPaidEvent(PaidAdType.BANNER, PaidAdValue(1_500, "EUR"))
        assertEquals(before + 1_500, AdManager.userLTV)
    }

    @Test
    fun noAdBeforeTheSessionRemoteConfigNames() {
        assertNull(leaveAndComeBack(afterSessions = 2))
    }

    @Test
    fun theAdIsShownFromTheSessionRemoteConfigNames() {
        assertEquals(AdActivity::class.java, leaveAndComeBack(afterSessions = 1))
    }
}
