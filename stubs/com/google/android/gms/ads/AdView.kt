// Stand-in for Google Mobile Ads (play-services-ads, not served by Maven Central): the banner view.
// It loads for a non-blank ad unit id and fails with "no fill" for a blank one.
package com.google.android.gms.ads

import android.content.Context
import android.widget.FrameLayout

class AdView(context: Context) : FrameLayout(context) {
    var adListener: AdListener? = null
    var adUnitId: String = ""
    var adSize: AdSize? = null
        private set
    private var onPaidEventListener: OnPaidEventListener? = null

    fun setAdSize(size: AdSize) {
        adSize = size
    }

    fun setOnPaidEventListener(listener: OnPaidEventListener?) {
        onPaidEventListener = listener
    }

    fun loadAd(request: AdRequest) {
        if (adUnitId.isBlank()) adListener?.onAdFailedToLoad(noFill()) else adListener?.onAdLoaded()
    }

    fun destroy() {
        adListener = null
    }
}
