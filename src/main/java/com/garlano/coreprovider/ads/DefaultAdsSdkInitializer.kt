/*
 * Sets the test device ids on the global request configuration, then initializes Google Mobile
 * Ads, so requests from those devices are served test ads.
 */
package com.garlano.coreprovider.ads

import android.app.Application
import com.garlano.coreprovider.test.AdMobTestDevices
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration

object DefaultAdsSdkInitializer {

    fun initSdks(application: Application) {
        MobileAds.setRequestConfiguration(
            RequestConfiguration.Builder().setTestDeviceIds(AdMobTestDevices.testDevices).build()
        )
        MobileAds.initialize(application)
    }
}
