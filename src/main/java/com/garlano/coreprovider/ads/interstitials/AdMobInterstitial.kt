/*
 * Loads and shows an AdMob interstitial for one configuration. load builds an AdRequest with
 * optional non-personalized and Amazon extras, then posts InterstitialAd.load to the main looper
 * and starts a Firebase Performance trace there. The load callback stops the trace, wires the
 * paid-event and dismissal callbacks, and stores the ad in interstitial. show works only once that
 * field is set, and destroy clears it.
 */
package com.garlano.coreprovider.ads.interstitials

import android.app.Activity
import android.os.Handler
import android.os.Looper
import androidx.core.os.bundleOf
import com.amazon.admob_adapter.APSAdMobCustomEvent
import com.amazon.device.ads.DTBAdUtil
import com.garlano.coreprovider.ads.domain.InterstitialAdsConfiguration
import com.garlano.coreprovider.ads.domain.PaidAdType
import com.garlano.coreprovider.ads.listeners.AdsPaidEventListener
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.toDomain
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import com.reklamup.ads.admob.AdmobCustomEventInterstitial
import net.premiumads.sdk.admob.PremiumInterstitialAd
import timber.log.Timber

class AdMobInterstitial(
    private val configuration: InterstitialAdsConfiguration,
): InterstitialBase {
    /**
     * This stays null until onAdLoaded sets it, and becomes null again after destroy; while it is
     * null, show returns false.
     */
    private var interstitial: InterstitialAd? = null

    override fun toString(): String = "AdMob(${configuration.nickname})"

    override fun load(
        activity: Activity,
        nonPersonalizedAds: Boolean,
        listener: InterstitialListener,
        paidEventListener: AdsPaidEventListener,
        traceSuffix: String,
    ) {
        // An empty ad unit id reports a load error at once, before any request or trace is made.
        if (configuration.adUnitId.isEmpty()) {
            listener.onLoadError()
            return
        }

        val requestBuilder = AdRequest.Builder()
        // The same "npa" = "1" bundle goes to the AdMob adapter and to both custom-event adapters,
        // so each mediated source gets the non-personalized flag.
        if (nonPersonalizedAds) {
            val extras = bundleOf("npa" to "1")
            requestBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
            requestBuilder.addNetworkExtrasBundle(AdmobCustomEventInterstitial::class.java, extras)
            requestBuilder.addNetworkExtrasBundle(PremiumInterstitialAd::class.java, extras)
        }

        val amazonSlotId = configuration.amazonSlotId
        // The Amazon extras are added only when a slot id is set; both null and empty skip them.
        if (!amazonSlotId.isNullOrEmpty()) {
            requestBuilder.addNetworkExtrasBundle(
                APSAdMobCustomEvent::class.java,
                DTBAdUtil.createAdMobInterstitialRequestBundle(amazonSlotId)
            )
        }

        // Posting means load returns before the request starts, so listener results always arrive
        // later, never during this call.
        Handler(Looper.getMainLooper()).post {
            try {
                val successTrace = beginSuccessTrace(traceSuffix)
                InterstitialAd.load(
                    activity,
                    configuration.adUnitId,
                    requestBuilder.build(),
                    buildCallback(listener, paidEventListener, successTrace),
                )
            } catch (exception: RuntimeException) {
                // Only a RuntimeException is caught here; it is logged and reported as a load
                // error.
                Timber.w(exception, "Unexpected error while loading AdMob interstitial")
                listener.onLoadError()
            }
        }
    }

    override fun show(activity: Activity): Boolean {
        // true means show was called on a loaded ad, not that it was actually displayed.
        val ad = interstitial ?: return false
        ad.show(activity)
        return true
    }

    override fun destroy() {
        interstitial = null
    }

    private fun beginSuccessTrace(traceSuffix: String): Trace? {
        // For example, nickname "main" with suffix "home" gives INTERSTITIAL_SUCCESS_main_home,
        // and an empty suffix gives INTERSTITIAL_SUCCESS_main.
        val traceName = if (traceSuffix.isNotEmpty()) {
            "INTERSTITIAL_SUCCESS_${configuration.nickname}_$traceSuffix"
        } else {
            "INTERSTITIAL_SUCCESS_${configuration.nickname}"
        }
        // Any failure to start the trace yields null, so tracing cannot stop the load.
        return try {
            FirebasePerformance.startTrace(traceName)
        } catch (_: Throwable) {
            null
        }
    }

    private fun buildCallback(
        listener: InterstitialListener,
        paidEventListener: AdsPaidEventListener,
        successTrace: Trace?,
    ): InterstitialAdLoadCallback = object : InterstitialAdLoadCallback() {
        override fun onAdFailedToLoad(error: LoadAdError) {
            Timber.d("onAdFailedToLoad interstitial (${configuration.nickname}): $error")
            listener.onLoadError()
        }

        override fun onAdLoaded(ad: InterstitialAd) {
            // The trace is stopped only here, so it times the span from the request to a
            // successful load.
            successTrace?.let {
                try {
                    it.stop()
                } catch (_: Throwable) {
                    // ignore trace errors
                }
            }
            ad.onPaidEventListener = OnPaidEventListener { adValue: AdValue ->
                paidEventListener.onPaidEvent(PaidAdType.INTERSTITIAL, adValue.toDomain())
            }
            // The ad is stored before onLoadSuccess, so a listener that calls show from that
            // callback finds it.
            interstitial = ad
            listener.onLoadSuccess()
            // Only dismissal is forwarded, and interstitial is not cleared here; only destroy
            // clears it.
            ad.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    listener.onAdDismissed()
                }
            }
        }
    }
}
