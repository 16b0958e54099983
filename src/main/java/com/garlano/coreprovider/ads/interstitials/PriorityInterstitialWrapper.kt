/*
 * Slots are built once from the factory's order, each holding its own ad and load state, and every
 * slot in IDLE or FAILED is loaded again on each load call. showLoaded reads the slot states to
 * pick an ad; a shown slot returns to IDLE and reloads at the next load, and destroyAds discards
 * every slot so that fresh ads are created.
 */
package com.garlano.coreprovider.ads.interstitials

import android.app.Activity
import com.garlano.coreprovider.ads.interstitials.factory.InterstitialFactory
import com.garlano.coreprovider.ads.listeners.AdsPaidEventListener
import com.garlano.coreprovider.ads.listeners.InterstitialEvents
import com.garlano.coreprovider.consent.AdsConsent
import com.garlano.coreprovider.preferences.AdPreferencesUseCase

/**
 * One interstitial per network, all loading at once; a show takes the loaded one first in the
 * networks order (premium first). With [waitForPremium], while a network before it is still
 * loading (for less than the test-waterfall timeout) nothing is shown.
 */
class PriorityInterstitialWrapper(
    private val waitForPremium: Boolean,
    appOpenAffectsInterstitial: Boolean,
    factory: InterstitialFactory,
    parameters: InterstitialDynamicParameters,
    consent: AdsConsent,
    preferences: AdPreferencesUseCase,
    paidEventListener: AdsPaidEventListener,
    events: InterstitialEvents,
) : InterstitialBaseWrapper(appOpenAffectsInterstitial, factory, parameters, consent, preferences, paidEventListener, events) {

    private enum class State { IDLE, LOADING, LOADED, FAILED }

    private inner class Slot(nickname: String) : InterstitialListener {
        val ad = factory.createInterstitial(nickname)
        var state = State.IDLE
        /**
         * When the current load began; showLoaded measures the premium wait from it.
         */
        var loadStartMillis = 0L

        fun load(activity: Activity) {
            state = State.LOADING
            loadStartMillis = System.currentTimeMillis()
            loadAd(activity, ad, this)
        }

        override fun onLoadError() {
            state = State.FAILED
        }

        override fun onLoadSuccess() {
            state = State.LOADED
        }

        override fun onAdDismissed() {
            state = State.IDLE
            onDismissed()
        }
    }

    private var slots: List<Slot> = emptyList()

    override fun load(activity: Activity) {
        if (slots.isEmpty()) slots = factory.networksOrder.map { Slot(it) }
        // Slots in LOADING or LOADED are left alone, so a ready ad is never replaced.
        val missing = slots.filter { it.state == State.IDLE || it.state == State.FAILED }
        if (missing.isNotEmpty()) events.onLoadStart()
        missing.forEach { it.load(activity) }
    }

    override fun showLoaded(activity: Activity): Boolean {
        // The first slot that has not failed, in priority order; it may be IDLE after a show, and
        // then nothing is waited for.
        val first = slots.firstOrNull { it.state != State.FAILED } ?: return false
        // E.g. premium loading for 2 s with a 5 s timeout: nothing shows; after 6 s, the first
        // LOADED slot may be a lower one.
        val waiting = waitForPremium && first.state == State.LOADING &&
            System.currentTimeMillis() - first.loadStartMillis < parameters.testWaterfallTimeoutMillis()
        if (waiting) return false
        val slot = slots.firstOrNull { it.state == State.LOADED } ?: return false
        if (!slot.ad.show(activity)) return false
        // Back to IDLE so the next load call requests a new ad for this slot.
        slot.state = State.IDLE
        return true
    }

    override fun destroyAds() {
        slots.forEach { it.ad.destroy() }
        slots = emptyList()
    }
}
