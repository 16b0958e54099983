/*
 * Records the user's grant or denial of personal-data consent in the Tappx privacy manager for the
 * given Application.
 */
package com.garlano.coreprovider.ads.networks.tappx

import android.app.Application
import com.tappx.sdk.android.Tappx

internal object TappxInitializer {

    @JvmStatic
    fun grantAdsConsent(application: Application) {
        Tappx.getPrivacyManager(application).grantPersonalInfoConsent()
    }

    @JvmStatic
    fun denyAdsConsent(application: Application) {
        Tappx.getPrivacyManager(application).denyPersonalInfoConsent()
    }
}
