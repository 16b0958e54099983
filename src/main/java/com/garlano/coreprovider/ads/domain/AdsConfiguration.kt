/*
 * The configuration records of each ad format share one interface, so the factories can match any
 * of them by nickname and reject an unsupported SDK the same way.
 */
package com.garlano.coreprovider.ads.domain

/**
 * What every ad configuration has: the nickname that the networks order names, and its SDK.
 */
interface AdsConfiguration {
    val nickname: String
    val adSdk: AdSdkNetwork

    /**
     * Returns Nothing, so it can stand as a when branch; e.g. HUAWEI with nickname main gives
     * "HUAWEI is not supported (network 'main')".
     */
    fun throwNotSupported(): Nothing =
        throw IllegalArgumentException("$adSdk is not supported (network '$nickname')")
}

data class SimpleAdsConfiguration(
    override val nickname: String,
    override val adSdk: AdSdkNetwork,
    val adUnitId: String,
) : AdsConfiguration

data class InterstitialAdsConfiguration(
    override val nickname: String,
    override val adSdk: AdSdkNetwork,
    val adUnitId: String,
    val amazonSlotId: String?,
) : AdsConfiguration

data class BannerAdsConfiguration(
    override val nickname: String,
    override val adSdk: AdSdkNetwork,
    val adUnitId: String,
    val customSize: CustomSize?,
    val amazonSlotGroupId: String?,
) : AdsConfiguration {
    data class CustomSize(val width: Int, val height: Int)
}
