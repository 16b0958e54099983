/*
 * Builds the ad-loading factories for banners, MREC banners, interstitials, native ads and
 * app-open ads from unit ids read out of a Bundle, and exposes them through AdsUseCase. Each
 * factory is created once during construction. Every format except app-open gets a premium and a
 * normal configuration, plus a priority list that names them by nickname with premium first. A
 * null bundle or an absent key yields an empty unit id rather than a failure. updateRemoteConfig
 * later reorders only the native networks.
 */
package com.garlano.ituner.ad.usecase

import android.app.Application
import android.os.Bundle
import com.garlano.coreprovider.ads.DefaultAdsSdkInitializer
import com.garlano.coreprovider.ads.appopen.factory.AppOpenAdsFactory
import com.garlano.coreprovider.ads.appopen.factory.DefaultAppOpenAdsFactory
import com.garlano.coreprovider.ads.banners.factory.BannerFactory
import com.garlano.coreprovider.ads.banners.factory.DefaultBannerFactory
import com.garlano.coreprovider.ads.domain.AdSdkNetwork
import com.garlano.coreprovider.ads.domain.BannerAdsConfiguration
import com.garlano.coreprovider.ads.domain.InterstitialAdsConfiguration
import com.garlano.coreprovider.ads.domain.SimpleAdsConfiguration
import com.garlano.coreprovider.ads.interstitials.factory.DefaultInterstitialFactory
import com.garlano.coreprovider.ads.interstitials.factory.InterstitialFactory
import com.garlano.coreprovider.ads.natives.factory.DefaultNativeAdsFactory
import com.garlano.coreprovider.ads.natives.factory.NativeAdsFactory
import com.garlano.coreprovider.ads.networks.amazon.AmazonAdsInitializer
import com.garlano.itunerlib.R
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import timber.log.Timber

/**
 * The bundle is read only while the properties below are built and is not stored; application is
 * kept for string-resource lookups and SDK initialization.
 */
class AdsUseCaseImpl constructor(private val application: Application, bundle: Bundle?) : AdsUseCase {

    /**
     * Configurations and priority lists share these nickname strings, and all three lists put the
     * premium nickname ahead of the normal one.
     */
    private companion object {
        const val NICKNAME_ADMOB_NORMAL = "admob"
        const val NICKNAME_ADMOB_PREMIUM = "admob_premium"

        val INTERSTITIAL_PRIORITIES = listOf(NICKNAME_ADMOB_PREMIUM, NICKNAME_ADMOB_NORMAL)
        val BANNER_PRIORITIES = listOf(NICKNAME_ADMOB_PREMIUM, NICKNAME_ADMOB_NORMAL)
        val NATIVE_PRIORITIES = listOf(NICKNAME_ADMOB_PREMIUM, NICKNAME_ADMOB_NORMAL)
    }

    /**
     * These initializers run in declaration order during construction; the builders they call read
     * application, which as a constructor property is already set by then.
     */
    override val bannerFactory : BannerFactory = buildBannerFactory(bundle)
    override val mrecBannerFactory : BannerFactory = buildMrecBannerFactory(bundle)
    override val interstitialFactory : InterstitialFactory = buildInterstitialFactory(bundle)
    override val nativeAdsFactory : NativeAdsFactory = buildNativeAdsFactory(bundle)
    override val appOpenAdsFactory : AppOpenAdsFactory = buildAppOpenFactory(bundle)

    override fun initAdSdks() {
        DefaultAdsSdkInitializer.initSdks(application)
    }

    /**
     * Uses the FirebaseRemoteConfig singleton as it stands; nothing here fetches or activates
     * values first.
     */
    override fun updateRemoteConfig() {
        changeNetworksLoadOrder(FirebaseRemoteConfig.getInstance())
    }

    private fun buildInterstitialFactory(bundle: Bundle?): InterstitialFactory {
        val adsNetwork = AdSdkNetwork.ADMOB
        val priority = INTERSTITIAL_PRIORITIES

        val premiumUnitId = bundle?.getString(application.getString(R.string.manifest_key_pub_admob_interstitial_premium)) ?: ""
        val premiumConfig = InterstitialAdsConfiguration(NICKNAME_ADMOB_PREMIUM, adsNetwork, premiumUnitId, null)

        val normalUnitId = bundle?.getString(application.getString(R.string.manifest_key_pub_admob_interstitial)) ?: ""

        // Only the normal interstitial configuration carries the slot id from
        // AmazonAdsInitializer; the premium one passes null in that position.
        val configurations: List<InterstitialAdsConfiguration> = listOf(
                premiumConfig,
                InterstitialAdsConfiguration(NICKNAME_ADMOB_NORMAL, adsNetwork, normalUnitId, AmazonAdsInitializer.interstitialSlotId))

        return DefaultInterstitialFactory(configurations, priority)
    }


    /**
     * Create Banner Ad Factory
     */
    private fun buildBannerFactory(bundle: Bundle?): BannerFactory {
        val adsNetwork = AdSdkNetwork.ADMOB
        val priority = BANNER_PRIORITIES

        val premiumUnitId = bundle?.getString(application.getString(R.string.manifest_key_pub_admob_banner_premium)) ?: ""
        // Regular banners give each tier its own slot group name and leave the size argument null,
        // the reverse of the MREC builder below.
        val premiumGroup = "Tordato_SlotGroup_Banners_Premium"
        val premiumConfig = BannerAdsConfiguration(NICKNAME_ADMOB_PREMIUM, adsNetwork, premiumUnitId, null, premiumGroup)

        val normalUnitId = bundle?.getString(application.getString(R.string.manifest_key_pub_admob_banner)) ?: ""
        val normalGroup = "Tordato_SlotGroup_Banners"

        val configurations = listOf(
                premiumConfig,
                BannerAdsConfiguration(NICKNAME_ADMOB_NORMAL, adsNetwork, normalUnitId, null, normalGroup))

        return DefaultBannerFactory(configurations, priority)
    }

    /**
     * Create MRECBanner Ad Factory
     */
    private fun buildMrecBannerFactory(bundle: Bundle?): BannerFactory {
        val adsNetwork = AdSdkNetwork.ADMOB
        val priority = BANNER_PRIORITIES
        val premiumUnitId = bundle?.getString(application.getString(R.string.manifest_key_pub_admob_mrec_banner_premium)) ?: ""
        // Both MREC tiers use a fixed 300 by 250 custom size and no slot group.
        val premiumConfig = BannerAdsConfiguration(NICKNAME_ADMOB_PREMIUM, adsNetwork, premiumUnitId, BannerAdsConfiguration.CustomSize(300, 250), null)
        val normalUnitId = bundle?.getString(application.getString(R.string.manifest_key_pub_admob_mrec_banner)) ?: ""
        val configurations = listOf(
                premiumConfig,
                BannerAdsConfiguration(NICKNAME_ADMOB_NORMAL, adsNetwork, normalUnitId, BannerAdsConfiguration.CustomSize(300, 250), null))
        return DefaultBannerFactory(configurations, priority)
    }

    private fun buildNativeAdsFactory(bundle: Bundle?): NativeAdsFactory {
        val adsNetwork = AdSdkNetwork.ADMOB
        val priority = NATIVE_PRIORITIES

        val premiumUnitId = bundle?.getString(application.getString(R.string.manifest_key_pub_admob_native_premium)) ?: ""
        val premiumConfig = SimpleAdsConfiguration(NICKNAME_ADMOB_PREMIUM, adsNetwork, premiumUnitId)

        val normalUnitId = bundle?.getString(application.getString(R.string.manifest_key_pub_admob_native)) ?: ""

        val configurations = listOf(
                premiumConfig,
                SimpleAdsConfiguration(NICKNAME_ADMOB_NORMAL, adsNetwork, normalUnitId))
        return DefaultNativeAdsFactory(configurations, priority)
    }

    private fun buildAppOpenFactory(bundle: Bundle?): AppOpenAdsFactory {
        val adsNetwork = AdSdkNetwork.ADMOB

        // App-open ads get a single configuration under the normal nickname and no priority list.
        val adUnitId = bundle?.getString(application.getString(R.string.manifest_key_pub_admob_app_open)) ?: ""
        val adConfig = SimpleAdsConfiguration(NICKNAME_ADMOB_NORMAL, adsNetwork, adUnitId)
        return DefaultAppOpenAdsFactory(adConfig)
    }

    private fun changeNetworksLoadOrder(remoteConfig: FirebaseRemoteConfig) {
        try {
            // The value is read as comma-separated nicknames. For " admob_premium , ,admob",
            // splitting and trimming gives ["admob_premium", "", "admob"], and the filter leaves
            // ["admob_premium", "admob"]. An empty value becomes an empty list.
            val nativeAdNetworks = remoteConfig.getString("HUAWEI_ADS_SELECT_NATIVES_V2")
                    .split(",").map { it.trim() }.filter { it.isNotEmpty() }
            nativeAdsFactory.setCurrentNetworksOrder(nativeAdNetworks)
        } catch (e: Exception) {
            Timber.e(e, "Error selecting natives")
        }
    }

}
