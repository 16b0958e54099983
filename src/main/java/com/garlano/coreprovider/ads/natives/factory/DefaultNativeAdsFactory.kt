/*
 * Turns a configuration nickname into a native ad request. The matching SimpleAdsConfiguration is
 * looked up in the list held by the NativeAdsFactory base, and its adSdk picks the request type:
 * AdMob builds an AdMobNativeAdRequest, and Huawei goes to throwNotSupported.
 */
package com.garlano.coreprovider.ads.natives.factory

import com.garlano.coreprovider.ads.domain.AdSdkNetwork
import com.garlano.coreprovider.ads.domain.SimpleAdsConfiguration
import com.garlano.coreprovider.ads.natives.NativeAdRequest
import com.garlano.coreprovider.ads.natives.admob.AdMobNativeAdRequest

/**
 * Responsible of creating native ad requests.
 * Add more [com.garlano.coreprovider.ads.domain.AdSdkNetwork] into the `when` block
 * for more supported SDKs.
 */
class DefaultNativeAdsFactory(
    configurations: List<SimpleAdsConfiguration>,
    defaultNetworksOrder: List<String>
) : NativeAdsFactory(
    configurations = configurations,
    defaultNetworksOrder = defaultNetworksOrder
) {

    override fun createNative(nickname: String): NativeAdRequest {
        // Takes the first match, so if nicknames repeat, later entries are never used. When
        // nothing matches, it throws IllegalArgumentException.
        val configuration = configurations.firstOrNull {
            it.nickname == nickname
        } ?: throw IllegalArgumentException("Unknown network '$nickname'")

        return when (configuration.adSdk) {
            AdSdkNetwork.ADMOB -> AdMobNativeAdRequest(configuration)
            AdSdkNetwork.HUAWEI -> throwNotSupported(configuration)
        }
    }

}
