/*
 * Passes the user's GDPR consent choice to the Mintegral SDK.
 */
package com.garlano.coreprovider.ads.networks.mintegral

import android.app.Application
import com.mbridge.msdk.out.MBridgeSDKFactory

internal object MintegralInitializer {

    fun init() {
    }


    fun setHasGdprConsent(application: Application, hasConsent: Boolean) {
        val sdk = MBridgeSDKFactory.getMBridgeSDK()
        // The SDK takes consent as an int, so true maps to 1 and false to 0.
        val gdprStatus = if (hasConsent) 1 else 0
        sdk.setConsentStatus(application, gdprStatus)
    }
}
