package com.garlano.coreprovider.ads.natives

import android.content.Context
import android.view.View
import com.garlano.coreprovider.ads.listeners.AdsPaidEventListener
import com.garlano.coreprovider.ads.natives.data.NativeAdViewInflater
import io.reactivex.Maybe

/**
 * One network's native ad request.
 */
abstract class NativeAdRequest {

    class LoadSuccess(val nativeRootView: View)

    /** Emits the ad inflated with [inflater], completes empty on no fill, or errors. */
    abstract fun load(
        context: Context,
        inflater: NativeAdViewInflater,
        paidEventListener: AdsPaidEventListener,
    ): Maybe<LoadSuccess>
}
