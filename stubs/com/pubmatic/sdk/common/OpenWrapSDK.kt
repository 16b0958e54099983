// Stand-in for the PubMatic OpenWrap SDK (not served by Maven Central): the application info, kept
// in memory.
package com.pubmatic.sdk.common

import com.pubmatic.sdk.common.models.POBApplicationInfo

object OpenWrapSDK {
    private var applicationInfo: POBApplicationInfo? = null

    @JvmStatic
    fun setApplicationInfo(info: POBApplicationInfo) {
        applicationInfo = info
    }
}
