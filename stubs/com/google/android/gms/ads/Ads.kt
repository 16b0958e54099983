// Stand-in for Google Mobile Ads (play-services-ads, not served by Maven Central): SDK set-up,
// listeners and values. There is no ad server: an ad loads for any non-blank ad unit id and fails
// with "no fill" for a blank one; a shown full-screen ad opens AdActivity and reports shown, then
// dismissed, on the main looper.
package com.google.android.gms.ads

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper

object MobileAds {
    var requestConfiguration: RequestConfiguration? = null
        private set
    var isInitialized = false
        private set

    @JvmStatic
    fun initialize(context: Context) {
        isInitialized = true
    }

    @JvmStatic
    fun setRequestConfiguration(configuration: RequestConfiguration) {
        requestConfiguration = configuration
    }
}

class RequestConfiguration private constructor(val testDeviceIds: List<String>) {
    class Builder {
        private var testDeviceIds: List<String> = emptyList()

        fun setTestDeviceIds(ids: List<String>): Builder = apply { testDeviceIds = ids }

        fun build() = RequestConfiguration(testDeviceIds)
    }
}

class AdValue(val valueMicros: Long, val currencyCode: String)

fun interface OnPaidEventListener {
    fun onPaidEvent(adValue: AdValue)
}

class LoadAdError(val code: Int, val message: String) {
    override fun toString() = "LoadAdError($code, $message)"
}

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
}

abstract class AdLoadCallback<AdT> {
    open fun onAdLoaded(ad: AdT) {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
}

abstract class FullScreenContentCallback {
    open fun onAdShowedFullScreenContent() {}
    open fun onAdDismissedFullScreenContent() {}
}

/** The activity that full-screen ads are shown in. */
class AdActivity : Activity() {
    companion object {
        const val EXTRA_AD_UNIT_ID = "ad_unit_id"
    }
}

internal fun noFill() = LoadAdError(3, "No fill")

/** Loads on the calling thread: the stand-in has nothing to wait for. */
internal fun <T> loadFor(adUnitId: String, callback: AdLoadCallback<T>, ad: () -> T) {
    if (adUnitId.isBlank()) callback.onAdFailedToLoad(noFill()) else callback.onAdLoaded(ad())
}

internal fun showFullScreen(activity: Activity, adUnitId: String, callback: () -> FullScreenContentCallback?) {
    activity.startActivity(Intent(activity, AdActivity::class.java).putExtra(AdActivity.EXTRA_AD_UNIT_ID, adUnitId))
    val handler = Handler(Looper.getMainLooper())
    handler.post { callback()?.onAdShowedFullScreenContent() }
    handler.post { callback()?.onAdDismissedFullScreenContent() }
}
