/*
 * Looks up a banner configuration by nickname in the list held by the BannerFactory base, then
 * picks an implementation by its SDK network. Only AdMob configurations produce a banner; Huawei
 * ones are passed to config.throwNotSupported().
 */
package com.garlano.coreprovider.ads.banners.factory

import com.garlano.coreprovider.ads.banners.AdMobBanner
import com.garlano.coreprovider.ads.banners.BannerBase
import com.garlano.coreprovider.ads.banners.BannerListener
import com.garlano.coreprovider.ads.domain.AdSdkNetwork
import com.garlano.coreprovider.ads.domain.BannerAdsConfiguration

/**
 * Default banner factory that only creates [AdSdkNetwork.ADMOB] banners;
 * Huawei configurations are rejected as not supported.
 */
class DefaultBannerFactory(
    configurations: List<BannerAdsConfiguration>,
    defaultNetworksOrder: List<String>,
) : BannerFactory(configurations, defaultNetworksOrder) {

    override fun createBanner(nickname: String, listener: BannerListener): BannerBase {
        // The first configuration with a matching nickname wins if there are duplicates. An
        // unknown nickname throws IllegalArgumentException.
        val config = configurations.firstOrNull { it.nickname == nickname }
            ?: throw IllegalArgumentException("Unknown network '$nickname'")

        return when (config.adSdk) {
            AdSdkNetwork.ADMOB -> AdMobBanner(config)
            AdSdkNetwork.HUAWEI -> config.throwNotSupported()
        }
    }
}
