/*
 * Exposes one factory per ad format, with separate factories for regular and MREC banners, plus
 * calls that start the ad SDKs and reapply remote config.
 */
package com.garlano.ituner.ad.usecase

import com.garlano.coreprovider.ads.appopen.factory.AppOpenAdsFactory
import com.garlano.coreprovider.ads.banners.factory.BannerFactory
import com.garlano.coreprovider.ads.interstitials.factory.InterstitialFactory
import com.garlano.coreprovider.ads.natives.factory.NativeAdsFactory

interface AdsUseCase {
    val bannerFactory: BannerFactory
    val mrecBannerFactory: BannerFactory
    val interstitialFactory: InterstitialFactory
    val nativeAdsFactory: NativeAdsFactory
    val appOpenAdsFactory: AppOpenAdsFactory

    fun initAdSdks()
    fun updateRemoteConfig()
}
