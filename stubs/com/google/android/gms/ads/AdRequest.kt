// Stand-in for Google Mobile Ads (play-services-ads, not served by Maven Central): the ad request,
// holding the extras given to each mediation adapter.
package com.google.android.gms.ads

import android.os.Bundle

class AdRequest private constructor(val networkExtras: Map<Class<*>, Bundle>) {

    class Builder {
        private val extras = LinkedHashMap<Class<*>, Bundle>()

        fun addNetworkExtrasBundle(adapterClass: Class<*>, networkExtras: Bundle): Builder = apply {
            extras[adapterClass] = networkExtras
        }

        fun build() = AdRequest(extras)
    }
}
