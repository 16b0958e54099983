/*
 * How one interstitial reports load results and dismissal to its wrapper.
 */
package com.garlano.coreprovider.ads.interstitials

interface InterstitialListener {
    fun onLoadError()
    fun onLoadSuccess()
    fun onAdDismissed()
}
