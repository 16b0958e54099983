/*
 * Reports the user's GDPR choice to Vungle as opted in or opted out.
 */
package com.garlano.coreprovider.ads.networks.vungle

import com.vungle.warren.Vungle

internal object VungleInitializer {

    fun init() {
    }

    fun setHasGdprConsent(hasConsent: Boolean) {
        val consent = if (hasConsent) Vungle.Consent.OPTED_IN else Vungle.Consent.OPTED_OUT
        // Sent alongside the status on every consent update.
        val consentMessageVersion = "1.0.0"
        Vungle.updateConsentStatus(consent, consentMessageVersion)
    }

}
