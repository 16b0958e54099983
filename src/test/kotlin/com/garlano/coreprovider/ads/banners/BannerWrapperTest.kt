/*
 * Runs BannerWrapper over a DefaultBannerFactory whose createBanner is wrapped to record each
 * nickname requested, so the created list shows the order and timing of the waterfall. The test
 * makes a network fail by giving it an empty unit id. idleFor moves the main looper's clock
 * forward, so the pause between failed rounds and the end of reloads after onStop can be checked
 * without waiting.
 */
package com.garlano.coreprovider.ads.banners

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.test.core.app.ApplicationProvider
import com.garlano.coreprovider.ads.banners.factory.BannerFactory
import com.garlano.coreprovider.ads.banners.factory.DefaultBannerFactory
import com.garlano.coreprovider.ads.domain.AdSdkNetwork
import com.garlano.coreprovider.ads.domain.BannerAdsConfiguration
import com.garlano.coreprovider.ads.domain.PaidAdType
import com.garlano.coreprovider.ads.domain.PaidAdValue
import com.garlano.coreprovider.ads.listeners.AdsPaidEventListener
import com.garlano.coreprovider.consent.DefaultAdsConsent
import com.google.android.gms.ads.AdView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The banner waterfall as AdManager drives it (BannerWrapper over DefaultBannerFactory).
 */
@RunWith(RobolectricTestRunner::class)
class BannerWrapperTest {

    private lateinit var activity: Activity
    private lateinit var container: FrameLayout
    /**
     * Filled in call order by the factory wrapper; JUnit builds a new instance for each test, so
     * each test starts with an empty list.
     */
    private val created = mutableListOf<String>()

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        container = FrameLayout(activity)
    }

    /**
     * Returns a wrapper already past onCreate, so the tests begin at onStart; restartTimeMillis is
     * 120 s, so the 300 s idle after onStop spans more than one restart period.
     */
    private fun wrapper(premiumUnit: String, normalUnit: String, order: List<String> = listOf("admob_premium", "admob")): BannerWrapper {
        val configurations = listOf(
            BannerAdsConfiguration("admob_premium", AdSdkNetwork.ADMOB, premiumUnit, null, null),
            BannerAdsConfiguration("admob", AdSdkNetwork.ADMOB, normalUnit, null, null),
        )
        val factory = object : BannerFactory(configurations, order) {
            val banners = DefaultBannerFactory(configurations, order)
            override fun createBanner(nickname: String, listener: BannerListener): BannerBase {
                created += nickname
                return banners.createBanner(nickname, listener)
            }
        }
        val parameters = object : BannerDynamicParameters {
            override val restartTimeMillis = 120_000L
        }
        val app = ApplicationProvider.getApplicationContext<Application>()
        val paid = object : AdsPaidEventListener {
            override fun onPaidEvent(adType: PaidAdType, adValue: PaidAdValue) {}
        }
        return BannerWrapper("normal", factory, parameters, DefaultAdsConsent(app, "pub-test"), paid)
            .apply { onCreate() }
    }

    /**
     * With the default 0 it runs only tasks already due; a larger value moves the looper clock
     * forward and runs the delayed tasks as well.
     */
    private fun idleFor(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun aFailingNetworkHandsOnToTheNextWhoseBannerIsShownUntilStopped() {
        val banners = wrapper(premiumUnit = "", normalUnit = "normal-unit")
        banners.onStart(activity, container)
        idleFor()

        // The premium banner failed and the normal one was created next; no third creation follows
        // while it shows.
        assertEquals(listOf("admob_premium", "admob"), created)
        assertEquals(View.VISIBLE, container.visibility)
        assertEquals("normal-unit", (container.getChildAt(0) as AdView).adUnitId)

        banners.onStop()
        idleFor(300_000)
        assertEquals("no reload after stop", 2, created.size)
        banners.onDestroy()
        assertEquals(0, container.childCount)
        assertEquals(View.GONE, container.visibility)
    }

    @Test
    fun whenEveryNetworkFailsTheWaterfallWaitsThenStartsAgain() {
        // Both networks fail: three creations happen at once, then none until 20 s have passed,
        // when two more follow.
        val banners = wrapper(premiumUnit = "", normalUnit = "")
        banners.onStart(activity, container)
        idleFor()

        assertEquals(listOf("admob_premium", "admob", "admob_premium"), created)
        assertEquals(View.GONE, container.visibility)
        idleFor(19_000)
        assertEquals(3, created.size)
        idleFor(1_000)
        assertEquals(listOf("admob_premium", "admob", "admob_premium", "admob", "admob_premium"), created)
    }

    @Test
    fun anOrderOfUnknownNetworksWaitsBetweenRoundsInsteadOfRecursing() {
        // Nicknames that have no configuration still reach createBanner and are handled like
        // failed loads, with the same 20 s pause.
        val banners = wrapper(premiumUnit = "p", normalUnit = "n", order = listOf("gone", "missing"))
        banners.onStart(activity, container)
        idleFor()
        assertEquals(listOf("gone", "missing", "gone"), created)
        idleFor(20_000)
        assertEquals(5, created.size)
        banners.onStop()
        // After onStop, 60 s pass with no new creation.
        idleFor(60_000)
        assertEquals(5, created.size)
    }
}
