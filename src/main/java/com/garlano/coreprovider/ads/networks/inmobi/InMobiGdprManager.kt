package com.garlano.coreprovider.ads.networks.inmobi

import com.garlano.coreprovider.consent.AdsConsent
import com.inmobi.sdk.InMobiSdk
import org.json.JSONObject

/**
 * Gives InMobi the stored consent: whether GDPR applies (inside the EEA) and whether the user
 * accepted personalized ads.
 */
object InMobiGdprManager {

    fun init(adsConsent: AdsConsent) {
        val consent = JSONObject()
            .put(InMobiSdk.IM_GDPR_CONSENT_AVAILABLE, adsConsent.hasUserConsentedPersonalizedAds())
            .put(InMobiSdk.IM_GDPR_APPLIES, if (adsConsent.isUserInsideEea()) "1" else "0")
        InMobiSdk.updateGDPRConsent(consent)
    }
}
