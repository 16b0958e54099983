/*
 * Loads one AdMob native ad for the configured ad unit and turns it into a filled NativeAdView.
 * load wraps the AdLoader callbacks in a Maybe. A loaded ad first gets its paid events forwarded
 * to the listener as NATIVE revenue. It is then bound into a view built by NativeAdViewInflater
 * and emitted as LoadSuccess. A failed load completes the Maybe without a value.
 */
package com.garlano.coreprovider.ads.natives.admob

import android.content.Context
import android.view.LayoutInflater
import android.widget.Button
import com.garlano.coreprovider.ads.domain.PaidAdType
import com.garlano.coreprovider.ads.domain.SimpleAdsConfiguration
import com.garlano.coreprovider.ads.listeners.AdsPaidEventListener
import com.garlano.coreprovider.ads.natives.NativeAdRequest
import com.garlano.coreprovider.ads.natives.data.NativeAdViewInflater
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.gms.ads.toDomain
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * An AdMob native ad, loaded and inflated on the main thread; a failed load is no fill.
 */
class AdMobNativeAdRequest(private val configuration: SimpleAdsConfiguration) : NativeAdRequest() {

    override fun load(
        context: Context,
        inflater: NativeAdViewInflater,
        paidEventListener: AdsPaidEventListener,
    ): Maybe<LoadSuccess> = Maybe.create<LoadSuccess> { emitter ->
        AdLoader.Builder(context, configuration.adUnitId)
            .forNativeAd { ad ->
                ad.setOnPaidEventListener { adValue ->
                    paidEventListener.onPaidEvent(adType = PaidAdType.NATIVE, adValue = adValue.toDomain())
                }
                // Binding runs inside the load callback, so the Maybe only succeeds with a view
                // that already holds the ad.
                emitter.onSuccess(LoadSuccess(bind(context, inflater, ad)))
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(error: LoadAdError) {
                    // The LoadAdError is dropped, and downstream sees an empty completion rather
                    // than onError.
                    emitter.onComplete()
                }
            })
            .build()
            .loadAd(AdRequest.Builder().build())
    }.subscribeOn(AndroidSchedulers.mainThread())

    /**
     * Inflates the layout into a new NativeAdView and attaches it there (attach = true). It then
     * fills the headline and call-to-action when the layout has them and hands the ad to the view.
     * Call-to-action text is set only when that view is a Button; any other view type is left
     * untouched.
     */
    private fun bind(context: Context, inflater: NativeAdViewInflater, ad: NativeAd): NativeAdView {
        val adView = NativeAdView(context)
        val bindings = inflater.inflate(LayoutInflater.from(context), adView, true)
        bindings.headlineView?.text = ad.headline
        (bindings.callToActionView as? Button)?.text = ad.callToAction
        adView.setNativeAd(ad)
        return adView
    }
}
