// Stand-in for the InMobi SDK (not served by Maven Central): the GDPR consent, kept in memory.
package com.inmobi.sdk

import org.json.JSONObject

object InMobiSdk {
    const val IM_GDPR_CONSENT_AVAILABLE = "gdpr_consent_available"
    const val IM_GDPR_APPLIES = "gdpr"

    private var gdprConsent: JSONObject? = null

    @JvmStatic
    fun updateGDPRConsent(consent: JSONObject) {
        gdprConsent = consent
    }
}
