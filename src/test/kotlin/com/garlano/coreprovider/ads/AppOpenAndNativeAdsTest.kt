/*
 * Drives AppOpenAdsWrapper and NativeWrapper under Robolectric, where a load finishes only when
 * the main looper is idled, so each idle() marks the point where a result may be used. The
 * app-open test takes one ad from load to show and checks that the remote parameters gate it. The
 * native test changes the network order on one factory between three loads and reads each outcome
 * through an RxJava test observer: one value, completion with none, or an error.
 */
package com.garlano.coreprovider.ads

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.garlano.coreprovider.ads.appopen.AppOpenAdsWrapper
import com.garlano.coreprovider.ads.appopen.AppOpenRemoteParameters
import com.garlano.coreprovider.ads.appopen.factory.DefaultAppOpenAdsFactory
import com.garlano.coreprovider.ads.domain.AdSdkNetwork
import com.garlano.coreprovider.ads.domain.PaidAdType
import com.garlano.coreprovider.ads.domain.PaidAdValue
import com.garlano.coreprovider.ads.domain.SimpleAdsConfiguration
import com.garlano.coreprovider.ads.listeners.AdsPaidEventListener
import com.garlano.coreprovider.ads.listeners.AppOpenEvents
import com.garlano.coreprovider.ads.natives.NativeWrapper
import com.garlano.coreprovider.ads.natives.data.NativeAdViewInflater
import com.garlano.coreprovider.ads.natives.factory.DefaultNativeAdsFactory
import com.garlano.coreprovider.consent.DefaultAdsConsent
import com.garlano.coreprovider.preferences.AdPreferencesUseCase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * App-open ads as AdManager drives them, and the native waterfall as AdvancedNativeAd uses it.
 */
@RunWith(RobolectricTestRunner::class)
class AppOpenAndNativeAdsTest {

    /**
     * Paid events are ignored; both wrappers require a listener.
     */
    private val paid = object : AdsPaidEventListener {
        override fun onPaidEvent(adType: PaidAdType, adValue: PaidAdValue) {}
    }
    private lateinit var app: Application
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        app = ApplicationProvider.getApplicationContext()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /**
     * Runs every task already queued on the main looper, which is where loads and show callbacks
     * complete.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun appOpenIsShownWhenLoadedAndEnabledButNotAgainTooSoon() {
        var shown = 0
        val appOpen = AppOpenAdsWrapper(
            DefaultAppOpenAdsFactory(SimpleAdsConfiguration("admob", AdSdkNetwork.ADMOB, "app-open-unit")),
            true, DefaultAdsConsent(app, "pub-test"), AdPreferencesUseCase(app), { 1 }, app, paid,
            object : AppOpenEvents {
                override fun onShowSuccess() {
                    shown++
                }
            },
        )
        val parameters = AppOpenRemoteParameters.parse(
            """{"show_on_resume": true, "show_on_resume_after_session": 2, "min_seconds_between_ads": 600}"""
        )
        // Malformed JSON gives null rather than throwing.
        assertNull(AppOpenRemoteParameters.parse("{not json"))

        appOpen.loadAd()
        idle()
        // Even after loadAd and an idle, the wrapper refuses to show until updateRemoteParameters
        // enables it, and the check after that still fails until another idle.
        assertFalse("not enabled yet", appOpen.showAdIfAvailable(activity, true))
        appOpen.updateRemoteParameters(true, parameters)
        assertFalse("nothing loaded yet", appOpen.showAdIfAvailable(activity, true))
        idle()
        // The parameters ask for a second session before showing on resume and the session
        // supplier returns 1, so only the forced call on the next line succeeds.
        assertFalse("session 1 of 2, not forced", appOpen.showAdIfAvailable(activity, false))
        assertTrue(appOpen.showAdIfAvailable(activity, true))
        // isShowing turns true at once and back to false after the idle that delivers
        // onShowSuccess.
        assertTrue(appOpen.isShowing())
        idle()
        assertEquals(1, shown)
        assertFalse(appOpen.isShowing())

        // Forcing does not get past min_seconds_between_ads: 600 s have not passed since the show
        // above.
        assertFalse("within 600 s of the last one", appOpen.showAdIfAvailable(activity, true))
    }

    @Test
    fun theFirstNativeNetworkThatFillsWinsAndNoFillCompletesEmpty() {
        // All three entries use AdMob. The premium one has an empty unit id and the test expects
        // it to fail, so the order premium, admob, other should stop at admob.
        val factory = DefaultNativeAdsFactory(
            listOf(
                SimpleAdsConfiguration("admob_premium", AdSdkNetwork.ADMOB, ""),
                SimpleAdsConfiguration("admob", AdSdkNetwork.ADMOB, "normal-unit"),
                SimpleAdsConfiguration("other", AdSdkNetwork.ADMOB, "other-unit"),
            ),
            listOf("admob_premium", "admob", "other"),
        )
        val natives = NativeWrapper(factory, paid)
        val inflater = NativeAdViewInflater(
            android.R.layout.simple_list_item_2, 0, 0, 0, android.R.id.text1, android.R.id.text2, 0,
        )

        val filled = natives.loadAd(activity, true, inflater).test()
        idle()
        filled.assertComplete().assertValueCount(1)
        val root = filled.values()[0].nativeRootView
        // The test expects the inflated text1 view to carry the unit id of the ad that filled,
        // which shows which network won.
        assertEquals("normal-unit", root.findViewById<TextView>(android.R.id.text1).text.toString())

        factory.setCurrentNetworksOrder(listOf("admob_premium"))
        // With only the failing network in the order, the load completes with no value instead of
        // an error.
        val noFill = natives.loadAd(activity, true, inflater).test()
        idle()
        noFill.assertComplete().assertNoValues()

        factory.setCurrentNetworksOrder(listOf("unknown"))
        // An unknown nickname gives the error at subscription, before any idle.
        natives.loadAd(activity, true, inflater).test().assertError(IllegalArgumentException::class.java)
    }
}
