package com.garlano.coreprovider.ads.banners

import android.app.Activity
import com.garlano.coreprovider.ads.domain.BannerAdsConfiguration
import com.google.android.gms.ads.AdSize

/**
 * The anchored adaptive size for the full width of the activity's window, in the current
 * orientation.
 */
fun getAdaptiveBannerSize(activity: Activity): AdSize {
    val metrics = activity.resources.displayMetrics
    val widthDp = (metrics.widthPixels / metrics.density).toInt()
    return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, widthDp)
}

internal fun BannerAdsConfiguration.CustomSize.toAdmob(): AdSize = AdSize(width, height)
