// Stand-in for Google Mobile Ads (play-services-ads, not served by Maven Central): the native ad
// loader. It loads for a non-blank ad unit id and fails with "no fill" for a blank one.
package com.google.android.gms.ads

import android.content.Context
import com.google.android.gms.ads.nativead.NativeAd

class AdLoader private constructor(
    private val adUnitId: String,
    private val onNativeAdLoaded: NativeAd.OnNativeAdLoadedListener?,
    private val adListener: AdListener?,
) {
    fun loadAd(request: AdRequest) {
        if (adUnitId.isBlank()) {
            adListener?.onAdFailedToLoad(noFill())
        } else {
            onNativeAdLoaded?.onNativeAdLoaded(NativeAd(headline = adUnitId, callToAction = "Open"))
            adListener?.onAdLoaded()
        }
    }

    class Builder(context: Context, private val adUnitId: String) {
        private var onNativeAdLoaded: NativeAd.OnNativeAdLoadedListener? = null
        private var adListener: AdListener? = null

        fun forNativeAd(listener: NativeAd.OnNativeAdLoadedListener): Builder = apply { onNativeAdLoaded = listener }

        fun withAdListener(listener: AdListener): Builder = apply { adListener = listener }

        fun build() = AdLoader(adUnitId, onNativeAdLoaded, adListener)
    }
}
