/*
 * Told by AppOpenAdsWrapper when an app-open ad reaches full screen.
 */
package com.garlano.coreprovider.ads.listeners

interface AppOpenEvents {
    fun onShowSuccess()
}
