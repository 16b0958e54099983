/*
 * Builds and loads one AdMob banner view, sized from the configuration or adaptively, and reports
 * load results and paid events through the given listeners. load creates the AdView, builds a
 * request with non-personalized and Amazon extras, and posts it to the main thread. destroy tears
 * the view down the same way.
 */
package com.garlano.coreprovider.ads.banners

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.core.os.bundleOf
import com.amazon.admob_adapter.APSAdMobCustomEvent
import com.amazon.device.ads.DTBAdUtil
import com.garlano.coreprovider.ads.domain.BannerAdsConfiguration
import com.garlano.coreprovider.ads.domain.PaidAdType
import com.garlano.coreprovider.ads.listeners.AdsPaidEventListener
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.toDomain
import com.reklamup.ads.admob.AdmobCustomEventBanner
import net.premiumads.sdk.admob.PremiumBannerAd

/**
 * Banner for AdMob with support for Amazon and PremiumAds banners
 */
internal class AdMobBanner(private val configuration: BannerAdsConfiguration) :
    BannerBase {

    /**
     * Holds the AdView from the latest load call; it is exposed as banner and cleared on the main
     * thread by destroy.
     */
    private var bannerView: AdView? = null

    override val nickname: String
        get() = configuration.nickname

    override val banner: View?
        get() = bannerView

    override fun load(activity: Activity, nonPersonalized: Boolean, listener: BannerListener, paidEventListener: AdsPaidEventListener) {
        val view = AdView(activity)
        view.adListener = buildListener(listener)
        view.adUnitId = configuration.adUnitId
        // A configured custom size wins; the adaptive size is computed from the activity only when
        // customSize is null.
        view.setAdSize(configuration.customSize?.toAdmob() ?: getAdaptiveBannerSize(activity))
        view.setOnPaidEventListener { adValue ->
            paidEventListener.onPaidEvent(
                adType = PaidAdType.BANNER,
                adValue = adValue.toDomain(),
            )
        }
        bannerView = view
        // Build ad request bundle
        val builder = AdRequest.Builder()
        // One bundle carries the AdMob non-personalized flag and is shared by each adapter below,
        // so the mediated networks get the same setting.
        val nonPersonalizedBundle = bundleOf("npa" to "1")


        // Only the three adapters listed here get the flag; the Amazon extras below are added
        // whenever the slot group id is non-null and non-empty, whatever nonPersonalized is.
        if (nonPersonalized) {
            // Non-personalized banner requests
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, nonPersonalizedBundle)
            builder.addNetworkExtrasBundle(AdmobCustomEventBanner::class.java, nonPersonalizedBundle)
            builder.addNetworkExtrasBundle(PremiumBannerAd::class.java, nonPersonalizedBundle)
        }
        // Amazon banner requests
        configuration.amazonSlotGroupId?.let { amazonSlotGroupId ->
            if (amazonSlotGroupId.isNotEmpty()) builder.addNetworkExtrasBundle(
                APSAdMobCustomEvent::class.java,
                DTBAdUtil.createAdMobBannerRequestBundle(amazonSlotGroupId),
            )
        }
        // Load request
        Handler(Looper.getMainLooper()).post {
            // The request runs on the main thread, and bannerView is read when the post runs, not
            // when it was queued.
            bannerView!!.loadAd(builder.build())
        }
    }

    override fun destroy() {
        // This is posted like the load request, so a destroy called right after load runs after
        // the queued loadAd call.
        Handler(Looper.getMainLooper()).post {
            bannerView?.destroy()
            bannerView = null
        }
    }

    /**
     * Adapts AdMob callbacks to BannerListener; only the fact of failure is passed on, not the
     * LoadAdError details.
     */
    private fun buildListener(listener: BannerListener) = object : AdListener() {
        override fun onAdLoaded() {
            listener.onLoadSuccess()
        }

        override fun onAdFailedToLoad(error: LoadAdError) {
            listener.onLoadError()
        }
    }
}
