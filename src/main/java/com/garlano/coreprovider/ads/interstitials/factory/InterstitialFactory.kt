/*
 * Maps the nicknames of the networks order to configurations and builds a new interstitial object
 * on each call; the wrappers call it once per waterfall step or slot.
 */
package com.garlano.coreprovider.ads.interstitials.factory

import com.garlano.coreprovider.ads.domain.AdSdkNetwork
import com.garlano.coreprovider.ads.domain.InterstitialAdsConfiguration
import com.garlano.coreprovider.ads.interstitials.AdMobInterstitial
import com.garlano.coreprovider.ads.interstitials.InterstitialBase

interface InterstitialFactory {
    /** Nicknames in the order the wrappers try them, premium first. */
    val networksOrder: List<String>

    fun createInterstitial(nickname: String): InterstitialBase
}

class DefaultInterstitialFactory(
    private val configurations: List<InterstitialAdsConfiguration>,
    override val networksOrder: List<String>,
) : InterstitialFactory {

    override fun createInterstitial(nickname: String): InterstitialBase {
        // An unknown nickname or a HUAWEI configuration throws IllegalArgumentException, so the
        // order must name only configured AdMob networks.
        val config = configurations.firstOrNull { it.nickname == nickname }
            ?: throw IllegalArgumentException("Unknown network '$nickname'")
        return when (config.adSdk) {
            AdSdkNetwork.ADMOB -> AdMobInterstitial(config)
            AdSdkNetwork.HUAWEI -> config.throwNotSupported()
        }
    }
}
