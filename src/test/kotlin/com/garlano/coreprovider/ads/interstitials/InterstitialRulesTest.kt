/*
 * Feeds an InterstitialWrapper or a PriorityInterstitialWrapper a series of showInterstitial calls
 * and reads, after each one, which ad unit's AdActivity was started, if any. The rules come from a
 * mutable Parameters object and from two timestamps written straight into preferences: the last
 * dismissal and the first launch. Each test therefore sets how long ago an event happened instead
 * of waiting. Every wrapper goes through onCreate, onStart and an idle before its first click.
 */
package com.garlano.coreprovider.ads.interstitials

import android.app.Activity
import android.app.Application
import android.os.Looper
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import com.garlano.coreprovider.ads.R
import com.garlano.coreprovider.ads.appopen.AppOpenAdsWrapper
import com.garlano.coreprovider.ads.appopen.factory.DefaultAppOpenAdsFactory
import com.garlano.coreprovider.ads.domain.AdSdkNetwork
import com.garlano.coreprovider.ads.domain.InterstitialAdsConfiguration
import com.garlano.coreprovider.ads.domain.PaidAdType
import com.garlano.coreprovider.ads.domain.PaidAdValue
import com.garlano.coreprovider.ads.domain.SimpleAdsConfiguration
import com.garlano.coreprovider.ads.interstitials.factory.DefaultInterstitialFactory
import com.garlano.coreprovider.ads.listeners.AdsPaidEventListener
import com.garlano.coreprovider.ads.listeners.AppOpenEvents
import com.garlano.coreprovider.ads.listeners.InterstitialEvents
import com.garlano.coreprovider.consent.DefaultAdsConsent
import com.garlano.coreprovider.preferences.AdPreferencesUseCase
import com.google.android.gms.ads.AdActivity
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
 * The interstitial rules as AdManager feeds them, each click being a showInterstitial call.
 */
@RunWith(RobolectricTestRunner::class)
class InterstitialRulesTest {

    /**
     * By default one click is enough, OR joins clicks and time, there is no fixed gap, the
     * variable gap is an hour and there is no delay before the first interstitial. Tests change
     * these values between clicks.
     */
    private class Parameters : InterstitialDynamicParameters {
        override var clicksNeededForZappingInterstitial = 1
        override var clicksAndTimeCombination = InterstitialsCombinationRule.OR
        override fun testWaterfallTimeoutMillis() = HOUR
        override var fixedTimeBetweenInterstitialsMillis = 0L
        override var variableTimeBetweenInterstitialsMillis = HOUR
        override var timeToFirstInterstitialMillis = 0L
    }

    private val parameters = Parameters()
    /**
     * Counts onLoadStart calls, to show that no load began while interstitials were not yet
     * allowed.
     */
    private var loadStarts = 0
    private val events = object : InterstitialEvents {
        override fun onLoadStart() {
            loadStarts++
        }
        override fun onDisplayed() {}
        override fun onShowFailed() {}
    }
    private val paid = object : AdsPaidEventListener {
        override fun onPaidEvent(adType: PaidAdType, adValue: PaidAdValue) {}
    }
    private lateinit var app: Application
    private lateinit var activity: Activity
    private lateinit var preferences: AdPreferencesUseCase
    private lateinit var consent: DefaultAdsConsent

    @Before
    fun setUp() {
        app = ApplicationProvider.getApplicationContext()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        preferences = AdPreferencesUseCase(app)
        consent = DefaultAdsConsent(app, "pub-test")
    }

    private fun factory(premiumUnit: String = "premium-unit") = DefaultInterstitialFactory(
        listOf(
            InterstitialAdsConfiguration("admob_premium", AdSdkNetwork.ADMOB, premiumUnit, null),
            InterstitialAdsConfiguration("admob", AdSdkNetwork.ADMOB, "normal-unit", null),
        ),
        listOf("admob_premium", "admob"),
    )

    private fun <T : InterstitialBaseWrapper> started(wrapper: T): T {
        wrapper.onCreate()
        wrapper.onStart(activity)
        idle()
        return wrapper
    }

    private fun single(appOpenAffects: Boolean = true, premiumUnit: String = "premium-unit") =
        started(InterstitialWrapper(appOpenAffects, factory(premiumUnit), parameters, consent, preferences, paid, events))

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A zapping click; the ad unit of the interstitial it showed, if any. */
    private fun click(wrapper: InterstitialBaseWrapper): String? {
        wrapper.showInterstitial()
        idle()
        // nextStartedActivity also removes the intent from Robolectric's queue, so each call sees
        // only the activity that its own click started.
        return shadowOf(activity).nextStartedActivity?.getStringExtra(AdActivity.EXTRA_AD_UNIT_ID)
    }

    /**
     * The rules measure time since this stored dismissal, so moving it back by millis has the same
     * effect as that much time passing.
     */
    private fun lastInterstitialAgo(millis: Long) =
        preferences.setTimestampForLastInterstitialDismissed(System.currentTimeMillis() - millis)

    private fun firstLaunchAgo(millis: Long) = PreferenceManager.getDefaultSharedPreferences(app).edit()
        .putLong(app.getString(R.string.pref_key_first_launch_time), System.currentTimeMillis() - millis).apply()

    @Test
    fun noInterstitialLoadsOrShowsBeforeTheTimeToTheFirstOne() {
        parameters.timeToFirstInterstitialMillis = 10 * MINUTE
        firstLaunchAgo(MINUTE)
        val wrapper = single()

        // Launched 1 minute ago against a 10 minute wait: loading is refused, clicks show nothing
        // and no load even starts.
        assertFalse(wrapper.canLoadInterstitials())
        repeat(3) { assertNull(click(wrapper)) }
        assertEquals(0, loadStarts)

        firstLaunchAgo(11 * MINUTE)
        // onStart is called again after the launch time is moved back 11 minutes; the wrapper then
        // allows loading and the next click shows the premium ad.
        wrapper.onStart(activity)
        idle()
        assertTrue(wrapper.canLoadInterstitials())
        assertEquals("premium-unit", click(wrapper))
    }

    @Test
    fun theNeededZappingClicksShowOneAndStartTheCountAgain() {
        parameters.clicksNeededForZappingInterstitial = 3
        // The last interstitial was 1 minute ago, well inside the one-hour variable time, so under
        // OR only the click count can allow a show.
        lastInterstitialAgo(MINUTE)
        val wrapper = single()

        assertNull(click(wrapper))
        assertNull(click(wrapper))
        assertEquals("premium-unit", click(wrapper))
        assertNull(click(wrapper))
    }

    @Test
    fun theFixedTimeAlwaysHoldsAndTheVariableTimeAloneIsEnough() {
        parameters.fixedTimeBetweenInterstitialsMillis = 3 * MINUTE
        parameters.variableTimeBetweenInterstitialsMillis = 5 * MINUTE
        val wrapper = single()

        // 2 minutes is under the 3 minute fixed time, which blocks the show even though the one
        // needed click is there.
        lastInterstitialAgo(2 * MINUTE)
        assertNull("clicks reached, fixed time not", click(wrapper))
        parameters.clicksNeededForZappingInterstitial = 100
        lastInterstitialAgo(4 * MINUTE)
        // 4 minutes passes the fixed time, but with 100 clicks needed and a variable time of 5
        // minutes, neither half of the OR holds.
        assertNull("fixed time passed, neither clicks nor variable time", click(wrapper))
        lastInterstitialAgo(6 * MINUTE)
        // 6 minutes is past both times, so the ad is shown even though the clicks are far short of
        // 100.
        assertEquals("premium-unit", click(wrapper))
    }

    @Test
    fun andNeedsBothClicksAndTimeWhileOrNeedsEither() {
        parameters.variableTimeBetweenInterstitialsMillis = 5 * MINUTE
        val wrapper = single()

        // One click against one needed, and 1 minute since the last show against a variable time
        // of 5: AND fails on time, while OR passes on clicks.
        lastInterstitialAgo(MINUTE)
        parameters.clicksAndTimeCombination = InterstitialsCombinationRule.AND
        assertNull(click(wrapper))
        parameters.clicksAndTimeCombination = InterstitialsCombinationRule.OR
        assertEquals("premium-unit", click(wrapper))

        parameters.clicksAndTimeCombination = InterstitialsCombinationRule.AND
        // After the OR show the count starts again; one new click with 6 minutes passed meets both
        // halves of AND.
        lastInterstitialAgo(6 * MINUTE)
        assertEquals("premium-unit", click(wrapper))
    }

    @Test
    fun aShownAppOpenAdCountsAsAnInterstitialWhenSoSet() {
        parameters.fixedTimeBetweenInterstitialsMillis = 3 * MINUTE
        val affected = single(appOpenAffects = true)
        val notAffected = single(appOpenAffects = false)
        val appOpen = AppOpenAdsWrapper(
            DefaultAppOpenAdsFactory(SimpleAdsConfiguration("admob", AdSdkNetwork.ADMOB, "app-open-unit")),
            true, consent, preferences, { 1 }, app, paid,
            object : AppOpenEvents {
                // App-open shows are passed on only to the affected wrapper.
                override fun onShowSuccess() = affected.onAppOpenDisplayed()
            },
        )
        appOpen.updateRemoteParameters(true, null)
        appOpen.loadAd()
        idle()
        assertTrue(appOpen.showAdIfAvailable(activity, true))
        idle()
        // Reading the started AdActivity here takes it off the queue, so each click below sees
        // only its own.
        assertEquals("app-open-unit", shadowOf(activity).nextStartedActivity.getStringExtra(AdActivity.EXTRA_AD_UNIT_ID))

        // Both wrappers share the same preferences, yet only the one told of the app-open display
        // refuses, because it is inside the 3 minute fixed time.
        assertNull(click(affected))
        assertEquals("premium-unit", click(notAffected))
    }

    @Test
    fun premiumIsTriedBeforeNormal() {
        val priority = started(PriorityInterstitialWrapper(true, true, factory(), parameters, consent, preferences, paid, events))
        assertEquals("premium-unit", click(priority))

        // With the premium unit empty, a wrapper built from the same kind of factory shows the
        // normal unit instead.
        val premiumFails = single(premiumUnit = "")
        assertEquals("normal-unit", click(premiumFails))
    }

    private companion object {
        const val MINUTE = 60_000L
        const val HOUR = 60 * MINUTE
    }
}
