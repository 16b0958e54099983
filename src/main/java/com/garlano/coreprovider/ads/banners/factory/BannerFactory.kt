package com.garlano.coreprovider.ads.banners.factory

import com.garlano.coreprovider.ads.banners.BannerBase
import com.garlano.coreprovider.ads.banners.BannerListener
import com.garlano.coreprovider.ads.domain.BannerAdsConfiguration

/**
 * Builds the banner of each configured network; the wrapper tries them in [currentNetworksOrder].
 */
abstract class BannerFactory(
    protected val configurations: List<BannerAdsConfiguration>,
    defaultNetworksOrder: List<String>,
) {
    val currentNetworksOrder: List<String> = defaultNetworksOrder

    abstract fun createBanner(nickname: String, listener: BannerListener): BannerBase
}
