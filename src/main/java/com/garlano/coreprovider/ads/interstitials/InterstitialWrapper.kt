/*
 * load starts a waterfall at index 0, and each load error moves on to the next nickname, so
 * networks are requested one after another, never in parallel; showLoaded consumes the kept ad,
 * and the base class's dismissal handling starts the next round.
 */
package com.garlano.coreprovider.ads.interstitials

import android.app.Activity
import com.garlano.coreprovider.ads.interstitials.factory.InterstitialFactory
import com.garlano.coreprovider.ads.listeners.AdsPaidEventListener
import com.garlano.coreprovider.ads.listeners.InterstitialEvents
import com.garlano.coreprovider.consent.AdsConsent
import com.garlano.coreprovider.preferences.AdPreferencesUseCase

/**
 * One interstitial at a time: a waterfall over the networks order, the first that loads is kept.
 * When every network fails, the next start or failed show runs the waterfall again.
 */
class InterstitialWrapper(
    appOpenAffectsInterstitial: Boolean,
    factory: InterstitialFactory,
    parameters: InterstitialDynamicParameters,
    consent: AdsConsent,
    preferences: AdPreferencesUseCase,
    paidEventListener: AdsPaidEventListener,
    events: InterstitialEvents,
) : InterstitialBaseWrapper(appOpenAffectsInterstitial, factory, parameters, consent, preferences, paidEventListener, events) {

    private var interstitial: InterstitialBase? = null
    private var loading = false
    private var loaded = false

    override fun load(activity: Activity) {
        // Together, loading and loaded allow only a single waterfall or a single ready ad at a
        // time.
        if (loading || loaded) return
        loading = true
        events.onLoadStart()
        loadNetwork(activity, 0)
    }

    private fun loadNetwork(activity: Activity, index: Int) {
        val nickname = factory.networksOrder.getOrNull(index)
        // E.g. order [a, b]: a fails, b fails, and index 2 is past the end, so loading ends with
        // nothing loaded.
        if (nickname == null) {
            loading = false
            return
        }
        val ad = factory.createInterstitial(nickname)
        interstitial = ad
        loadAd(activity, ad, object : InterstitialListener {
            override fun onLoadError() {
                // The identity check drops callbacks from an ad that a newer waterfall or
                // destroyAds has replaced.
                if (interstitial === ad) loadNetwork(activity, index + 1)
            }

            override fun onLoadSuccess() {
                if (interstitial !== ad) return
                loading = false
                loaded = true
            }

            override fun onAdDismissed() = onDismissed()
        })
    }

    override fun showLoaded(activity: Activity): Boolean {
        // loaded is cleared only when show returns true; the ad object stays, so its dismissal
        // still reaches onDismissed.
        if (!loaded || interstitial?.show(activity) != true) return false
        loaded = false
        return true
    }

    override fun destroyAds() {
        interstitial?.destroy()
        interstitial = null
        loading = false
        loaded = false
    }
}
