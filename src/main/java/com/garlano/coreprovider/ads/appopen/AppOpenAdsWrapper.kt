/*
 * Remote config sets the wrapper's switch and limits through updateRemoteParameters, then loadAd
 * keeps at most one ad in memory, and showAdIfAvailable hands it out once and clears it. A
 * dismissal writes a timestamp to the shared preferences and starts the next load, and isAllowed
 * reads that timestamp, together with the interstitial one, before every show. Nothing loads or
 * shows until updateRemoteParameters has enabled it.
 */
package com.garlano.coreprovider.ads.appopen

import android.app.Activity
import android.app.Application
import com.garlano.coreprovider.ads.appopen.factory.AppOpenAdsFactory
import com.garlano.coreprovider.ads.domain.PaidAdType
import com.garlano.coreprovider.ads.listeners.AdsPaidEventListener
import com.garlano.coreprovider.ads.listeners.AppOpenEvents
import com.garlano.coreprovider.consent.AdsConsent
import com.garlano.coreprovider.preferences.AdPreferencesUseCase
import com.garlano.coreprovider.preferences.AdPreferencesUseCase.Companion.UNASSIGNED_TIMESTAMP
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.toDomain

/**
 * Keeps one app-open ad loaded and shows it when enabled by remote config and allowed: not while
 * one shows, and not within the remote minimum time after the last app-open ad (or the last
 * interstitial, when app-open ads count as interstitials). Unless forced, the session count must
 * also have reached the remote threshold.
 */
class AppOpenAdsWrapper(
    private val factory: AppOpenAdsFactory,
    private val appOpenAffectsInterstitials: Boolean,
    private val consent: AdsConsent,
    private val preferences: AdPreferencesUseCase,
    private val sessionsCount: () -> Int,
    private val application: Application,
    private val paidEventListener: AdsPaidEventListener,
    private val events: AppOpenEvents,
) {
    private var enabled = false
    var remoteParameters: AppOpenRemoteParameters? = null
        private set
    private var ad: AppOpenAd? = null
    /**
     * Blocks a second request while one is in flight; either callback clears it.
     */
    private var loading = false
    private var showing = false

    fun isEnabled(): Boolean = enabled

    fun isShowing(): Boolean = showing

    fun updateRemoteParameters(enabled: Boolean, params: AppOpenRemoteParameters?) {
        this.enabled = enabled
        remoteParameters = params
    }

    fun loadAd() {
        // At most one ad: no request while disabled, while loading, or while an ad waits to be
        // shown.
        if (!enabled || loading || ad != null) return
        loading = true
        factory.loadAd(application, consent.arePersonalizedAdsDisabled(), object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdLoaded(ad: AppOpenAd) {
                loading = false
                ad.onPaidEventListener = OnPaidEventListener { value ->
                    paidEventListener.onPaidEvent(PaidAdType.APP_OPEN, value.toDomain())
                }
                this@AppOpenAdsWrapper.ad = ad
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                loading = false
            }
        })
    }

    /** True when an ad is shown; when none is loaded yet, one is loaded for the next time. */
    fun showAdIfAvailable(activity: Activity, force: Boolean): Boolean {
        if (!enabled || showing || !isAllowed(force)) return false
        val ad = ad ?: return false.also { loadAd() }
        // Cleared before show so this ad is shown at most once, and so loadAd, which skips while
        // an ad is held, can fetch the next one.
        this.ad = null
        showing = true
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() {
                events.onShowSuccess()
            }

            override fun onAdDismissedFullScreenContent() {
                showing = false
                // Read back by isAllowed, and by the interstitial rules when app-open ads count as
                // interstitials.
                preferences.setTimestampForLastAppOpenDismissed(System.currentTimeMillis())
                loadAd()
            }
        }
        ad.show(activity)
        return true
    }

    /**
     * loading is left as it is, so a request in flight still completes and stores its ad.
     */
    fun onDestroy() {
        ad = null
        showing = false
    }

    private fun isAllowed(force: Boolean): Boolean {
        val params = remoteParameters
        // Without parameters the threshold is 0 and this check passes; e.g. a threshold of 3 with
        // 2 sessions gives false unless forced.
        if (!force && sessionsCount() < (params?.showOnResumeAfterSession ?: 0)) return false
        val lastInterstitial =
            if (appOpenAffectsInterstitials) preferences.getTimestampForLastInterstitialDismissed() else UNASSIGNED_TIMESTAMP
        val lastAd = maxOf(preferences.getTimestampForLastAppOpenDismissed(), lastInterstitial)
        // E.g. a 300 s minimum with the last dismissal 120 s ago: 120000 < 300000, so false; with
        // no dismissal recorded, true.
        return lastAd == UNASSIGNED_TIMESTAMP ||
            System.currentTimeMillis() - lastAd >= (params?.minTimeBetweenAdsMillis ?: 0L)
    }
}
