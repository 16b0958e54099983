/*
 * Loads one app-open ad for the configured network, building a Google Mobile Ads request and
 * passing the caller's callback straight to AppOpenAd.load.
 */
package com.garlano.coreprovider.ads.appopen.factory

import android.content.Context
import androidx.core.os.bundleOf
import com.garlano.coreprovider.ads.domain.AdSdkNetwork
import com.garlano.coreprovider.ads.domain.SimpleAdsConfiguration
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.appopen.AppOpenAd

interface AppOpenAdsFactory {
    fun loadAd(context: Context, nonPersonalized: Boolean, callback: AppOpenAd.AppOpenAdLoadCallback)
}

class DefaultAppOpenAdsFactory(private val configuration: SimpleAdsConfiguration) : AppOpenAdsFactory {

    override fun loadAd(context: Context, nonPersonalized: Boolean, callback: AppOpenAd.AppOpenAdLoadCallback) {
        when (configuration.adSdk) {
            AdSdkNetwork.ADMOB -> {
                val builder = AdRequest.Builder()
                // The npa extra set to 1 asks AdMob for non-personalized ads when consent disables
                // personalization.
                if (nonPersonalized) builder.addNetworkExtrasBundle(AdMobAdapter::class.java, bundleOf("npa" to "1"))
                AppOpenAd.load(context, configuration.adUnitId, builder.build(), callback)
            }
            // A Huawei configuration fails here with IllegalArgumentException.
            AdSdkNetwork.HUAWEI -> configuration.throwNotSupported()
        }
    }
}
