/*
 * Contract for interstitial sources: load reports results through the listener, show says whether
 * it could show, and destroy drops the loaded ad.
 */
package com.garlano.coreprovider.ads.interstitials

import android.app.Activity
import com.garlano.coreprovider.ads.listeners.AdsPaidEventListener

interface InterstitialBase {
    fun load(
        activity: Activity,
        nonPersonalizedAds: Boolean,
        listener: InterstitialListener,
        paidEventListener: AdsPaidEventListener,
        traceSuffix: String
    )

    fun show(activity: Activity): Boolean
    fun destroy()
}
