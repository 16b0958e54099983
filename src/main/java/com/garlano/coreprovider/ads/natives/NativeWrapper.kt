package com.garlano.coreprovider.ads.natives

import android.content.Context
import com.garlano.coreprovider.ads.listeners.AdsPaidEventListener
import com.garlano.coreprovider.ads.natives.data.NativeAdViewInflater
import com.garlano.coreprovider.ads.natives.factory.NativeAdsFactory
import io.reactivex.Maybe

/**
 * A waterfall over the factory's current networks order: the first network that fills wins, no
 * fill from all completes empty, and an error stops it.
 */
class NativeWrapper(
    private val factory: NativeAdsFactory,
    private val paidEventListener: AdsPaidEventListener,
) {
    @Volatile
    private var lastFillMillis = 0L

    /**
     * Without [forceLoad], a load within [MIN_TIME_BETWEEN_FILLS_MILLIS] of the last fill
     * completes empty.
     */
    fun loadAd(context: Context, forceLoad: Boolean, inflater: NativeAdViewInflater): Maybe<NativeAdRequest.LoadSuccess> =
        Maybe.defer {
            if (!forceLoad && System.currentTimeMillis() - lastFillMillis < MIN_TIME_BETWEEN_FILLS_MILLIS) {
                return@defer Maybe.empty()
            }
            val requests = factory.currentNetworksOrder.map { nickname ->
                Maybe.defer { factory.createNative(nickname).load(context, inflater, paidEventListener) }
            }
            Maybe.concat(requests).firstElement()
                .doOnSuccess { lastFillMillis = System.currentTimeMillis() }
        }

    companion object {
        const val MIN_TIME_BETWEEN_FILLS_MILLIS = 30_000L
    }
}
