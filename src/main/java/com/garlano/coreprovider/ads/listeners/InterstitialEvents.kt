/*
 * Interstitial wrappers report load starts, successful shows and failed shows here.
 */
package com.garlano.coreprovider.ads.listeners

interface InterstitialEvents {
    fun onLoadStart()
    fun onDisplayed()
    fun onShowFailed()
}
