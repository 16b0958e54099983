package com.garlano.coreprovider.ads.natives.factory

import com.garlano.coreprovider.ads.domain.SimpleAdsConfiguration
import com.garlano.coreprovider.ads.natives.NativeAdRequest

/**
 * Builds the native request of each configured network; remote config may change the order.
 */
abstract class NativeAdsFactory(
    protected val configurations: List<SimpleAdsConfiguration>,
    private val defaultNetworksOrder: List<String>,
) {
    @Volatile
    var currentNetworksOrder: List<String> = defaultNetworksOrder
        private set

    /** An empty order goes back to the default one. */
    fun setCurrentNetworksOrder(networksOrder: List<String>) {
        currentNetworksOrder = networksOrder.ifEmpty { defaultNetworksOrder }
    }

    abstract fun createNative(nickname: String): NativeAdRequest

    protected fun throwNotSupported(configuration: SimpleAdsConfiguration): Nothing = configuration.throwNotSupported()
}
