// Stand-in for Google Mobile Ads (play-services-ads, not served by Maven Central): native ads and
// their loader. With no ad server there is no creative: the headline names the ad unit.
package com.google.android.gms.ads.nativead

import android.content.Context
import android.widget.FrameLayout
import com.google.android.gms.ads.OnPaidEventListener

class NativeAd internal constructor(val headline: String?, val callToAction: String?) {
    private var onPaidEventListener: OnPaidEventListener? = null

    fun setOnPaidEventListener(listener: OnPaidEventListener?) {
        onPaidEventListener = listener
    }

    fun interface OnNativeAdLoadedListener {
        fun onNativeAdLoaded(ad: NativeAd)
    }
}

class NativeAdView(context: Context) : FrameLayout(context) {
    var nativeAd: NativeAd? = null
        private set

    fun setNativeAd(ad: NativeAd) {
        nativeAd = ad
    }
}
