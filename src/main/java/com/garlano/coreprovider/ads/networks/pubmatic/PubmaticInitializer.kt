/*
 * Registers the app's store URL with the OpenWrap SDK as its application info.
 */
package com.garlano.coreprovider.ads.networks.pubmatic

import com.pubmatic.sdk.common.OpenWrapSDK
import com.pubmatic.sdk.common.models.POBApplicationInfo
import java.net.MalformedURLException
import java.net.URL

internal object PubmaticInitializer {

    @JvmStatic
    @Throws(MalformedURLException::class)
    fun init(appStoreURL: String) {
        val pobApplicationInfo = POBApplicationInfo()
        // A malformed string throws MalformedURLException here, so setApplicationInfo is never
        // reached for that call.
        pobApplicationInfo.setStoreURL(URL(appStoreURL))
        OpenWrapSDK.setApplicationInfo(pobApplicationInfo)
    }


    @JvmStatic
    fun updateConsent(consent: Boolean) {
    }
}
