// Stand-in for the Vungle SDK 6 (not served by Maven Central): the consent status, kept in memory.
package com.vungle.warren

object Vungle {
    private var consent: Consent? = null

    enum class Consent { OPTED_IN, OPTED_OUT }

    @JvmStatic
    fun updateConsentStatus(status: Consent, consentMessageVersion: String) {
        consent = status
    }
}
