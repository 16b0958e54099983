package com.garlano.coreprovider.consent

import android.app.Application
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus

/**
 * Consent through the consent SDK: it asks for the publisher's consent information at start and
 * says whether the user is in the EEA; the popup is due there until the user chooses.
 */
class DefaultAdsConsent(application: Application, publisherId: String) : AdsConsent(application) {

    private val consentInformation = ConsentInformation.getInstance(application)

    @Volatile
    private var obtainedRemoteConsentInfo = false

    init {
        consentInformation.requestConsentInfoUpdate(arrayOf(publisherId), object : ConsentInfoUpdateListener {
            override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
                obtainedRemoteConsentInfo = true
            }

            override fun onFailedToUpdateConsentInfo(reason: String) {
                obtainedRemoteConsentInfo = false
            }
        })
    }

    override fun shouldDisplayConsentPopup(): Boolean =
        obtainedRemoteConsentInfo && isUserInsideEea() && consentInformation.consentStatus == ConsentStatus.UNKNOWN

    override fun hasObtainedRemoteConsentInfo(): Boolean = obtainedRemoteConsentInfo

    override fun isUserInsideEea(): Boolean = consentInformation.isRequestLocationInEeaOrUnknown

    override fun onConsentAccepted() {
        consentInformation.consentStatus = ConsentStatus.PERSONALIZED
    }

    override fun onConsentRejected() {
        consentInformation.consentStatus = ConsentStatus.NON_PERSONALIZED
    }
}
