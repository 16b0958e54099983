/*
 * Contracts for one banner per network: load fills the nullable banner view and reports through
 * BannerListener, destroy releases it, and BannerDynamicParameters supplies a restart interval.
 */
package com.garlano.coreprovider.ads.banners

import android.app.Activity
import android.view.View
import com.garlano.coreprovider.ads.listeners.AdsPaidEventListener

interface BannerBase {
    val nickname: String
    val banner: View?

    fun load(activity: Activity, nonPersonalized: Boolean, listener: BannerListener, paidEventListener: AdsPaidEventListener)
    fun destroy()
}

interface BannerListener {
    fun onLoadSuccess()
    fun onLoadError()
}

interface BannerDynamicParameters {
    val restartTimeMillis: Long
}
