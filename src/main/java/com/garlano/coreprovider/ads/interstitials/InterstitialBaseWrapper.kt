package com.garlano.coreprovider.ads.interstitials

import android.app.Activity
import com.garlano.coreprovider.ads.interstitials.factory.InterstitialFactory
import com.garlano.coreprovider.ads.listeners.AdsPaidEventListener
import com.garlano.coreprovider.ads.listeners.InterstitialEvents
import com.garlano.coreprovider.consent.AdsConsent
import com.garlano.coreprovider.preferences.AdPreferencesUseCase
import com.garlano.coreprovider.preferences.AdPreferencesUseCase.Companion.UNASSIGNED_TIMESTAMP

/**
 * The interstitial rules, shared by the wrappers; they differ in how they load and pick the ad.
 * Each [showInterstitial] call is a zapping click. An interstitial is shown when the time to the
 * first one has passed since the first launch, the fixed time has passed since the last one was
 * dismissed (or the last app-open ad, when that counts as an interstitial), and the clicks and the
 * variable time pass [InterstitialDynamicParameters.clicksAndTimeCombination].
 */
abstract class InterstitialBaseWrapper(
    private val appOpenAffectsInterstitial: Boolean,
    protected val factory: InterstitialFactory,
    protected val parameters: InterstitialDynamicParameters,
    private val consent: AdsConsent,
    private val preferences: AdPreferencesUseCase,
    private val paidEventListener: AdsPaidEventListener,
    protected val events: InterstitialEvents,
) {
    protected var activity: Activity? = null
        private set

    fun onCreate() {
        activity = null
    }

    fun onStart(activity: Activity) {
        this.activity = activity
        if (canLoadInterstitials()) load(activity)
    }

    fun onStop() {
        activity = null
    }

    fun onDestroy() {
        activity = null
        destroyAds()
    }

    fun canLoadInterstitials(): Boolean {
        val firstLaunch = preferences.getFirstLaunchTimestamp()
        return firstLaunch == UNASSIGNED_TIMESTAMP ||
            System.currentTimeMillis() - firstLaunch >= parameters.timeToFirstInterstitialMillis
    }

    fun showInterstitial() {
        preferences.setZappingClickCount(preferences.getZappingClickCount() + 1)
        val activity = activity ?: return
        if (!canLoadInterstitials() || !rulesAllowShowing()) return
        if (showLoaded(activity)) {
            preferences.setZappingClickCount(0)
            events.onDisplayed()
        } else {
            events.onShowFailed()
            load(activity)
        }
    }

    fun onAppOpenDisplayed() {
        if (appOpenAffectsInterstitial) preferences.setZappingClickCount(0)
    }

    private fun rulesAllowShowing(): Boolean {
        val lastAppOpen = if (appOpenAffectsInterstitial) preferences.getTimestampForLastAppOpenDismissed() else UNASSIGNED_TIMESTAMP
        val lastAd = maxOf(preferences.getTimestampForLastInterstitialDismissed(), lastAppOpen)
        val elapsed = if (lastAd == UNASSIGNED_TIMESTAMP) Long.MAX_VALUE else System.currentTimeMillis() - lastAd
        if (elapsed < parameters.fixedTimeBetweenInterstitialsMillis) return false
        val clicksReached = preferences.getZappingClickCount() >= parameters.clicksNeededForZappingInterstitial
        val timeReached = elapsed >= parameters.variableTimeBetweenInterstitialsMillis
        return when (parameters.clicksAndTimeCombination) {
            InterstitialsCombinationRule.AND -> clicksReached && timeReached
            InterstitialsCombinationRule.OR -> clicksReached || timeReached
        }
    }

    protected fun loadAd(activity: Activity, ad: InterstitialBase, listener: InterstitialListener) {
        ad.load(activity, consent.arePersonalizedAdsDisabled(), listener, paidEventListener, "")
    }

    /** Records the dismissal for the rules and loads the next ad. */
    protected fun onDismissed() {
        preferences.setTimestampForLastInterstitialDismissed(System.currentTimeMillis())
        activity?.let { load(it) }
    }

    /** Loads what is missing; does nothing while a load runs or an ad waits. */
    protected abstract fun load(activity: Activity)

    /** Shows a loaded ad, if there is one. */
    protected abstract fun showLoaded(activity: Activity): Boolean

    protected abstract fun destroyAds()
}
