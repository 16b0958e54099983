// Stand-in for the PubMatic OpenWrap SDK (not served by Maven Central): the application info.
package com.pubmatic.sdk.common.models

import java.net.URL

class POBApplicationInfo {
    private var storeURL: URL? = null

    fun setStoreURL(url: URL) {
        storeURL = url
    }
}
