// Stand-in for Google Mobile Ads (play-services-ads, not served by Maven Central): app-open ads.
package com.google.android.gms.ads.appopen

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.loadFor
import com.google.android.gms.ads.showFullScreen

class AppOpenAd private constructor(val adUnitId: String) {
    var fullScreenContentCallback: FullScreenContentCallback? = null
    var onPaidEventListener: OnPaidEventListener? = null

    fun show(activity: Activity) = showFullScreen(activity, adUnitId) { fullScreenContentCallback }

    abstract class AppOpenAdLoadCallback : AdLoadCallback<AppOpenAd>()

    companion object {
        /**
         * The callback runs before load returns, unlike the SDK, which reports the result later on
         * the main thread.
         */
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: AppOpenAdLoadCallback) =
            loadFor(adUnitId, callback) { AppOpenAd(adUnitId) }
    }
}
