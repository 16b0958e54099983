// Stand-in for Google Mobile Ads (play-services-ads, not served by Maven Central): a banner size
// in dp.
package com.google.android.gms.ads

import android.content.Context

class AdSize(val width: Int, val height: Int) {

    fun getHeightInPixels(context: Context): Int = (height * context.resources.displayMetrics.density).toInt()

    companion object {
        /** The stand-in's adaptive height: 50 dp on phones, 90 dp from 728 dp wide. */
        @JvmStatic
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int) =
            AdSize(width, if (width >= 728) 90 else 50)
    }
}
