/*
 * Drives the GDPR consent flow. Subclasses decide where the user is and whether to show the popup,
 * and they react through the onConsentAccepted and onConsentRejected hooks. This class stores the
 * choice through AdPreferencesUseCase and passes it to registered listeners. Each public consent
 * call runs the subclass hook first and then notifies listeners in the order they were added.
 */
package com.garlano.coreprovider.consent

import android.content.Context
import com.garlano.coreprovider.preferences.AdPreferencesUseCase

abstract class AdsConsent (context: Context) {

    private val consentListeners: MutableList<AdsConsentListener>

    val adPreferencesUseCase: AdPreferencesUseCase

    abstract fun shouldDisplayConsentPopup(): Boolean

    abstract fun hasObtainedRemoteConsentInfo(): Boolean

    abstract fun isUserInsideEea(): Boolean

    abstract fun onConsentAccepted()

    abstract fun onConsentRejected()


    fun hasUserSeenGdprDialog(): Boolean = adPreferencesUseCase.hasUserSeenGdprDialog()

    fun hasUserConsentedPersonalizedAds(): Boolean = adPreferencesUseCase.hasUserConsentedPersonalizedAds()

    fun arePersonalizedAdsDisabled(): Boolean {
        // An unset choice reads as consented, so a user inside the EEA who never answered still
        // gets personalized ads. Only a stored rejection inside the EEA returns true.
        return isUserInsideEea() && !hasUserConsentedPersonalizedAds()
    }

    fun addListener(listener: AdsConsentListener) {
        if (!consentListeners.contains(listener)) {
            consentListeners.add(listener)
        }
    }

    fun removeListener(listener: AdsConsentListener) {
        consentListeners.remove(listener)
    }

    fun consentAcceptedOutsideEEA() {
        // This path stores no choice, so hasUserSeenGdprDialog does not change. Inside the EEA the
        // call does nothing.
        if (!isUserInsideEea()) {
            onConsentAccepted()
            for (listener in consentListeners) {
                listener.onConsentAccepted()
            }
        }
    }

    fun consentAccepted() {
        onConsentAccepted()

        // Storing the value here is what makes hasUserSeenGdprDialog return true afterwards.
        adPreferencesUseCase.setUserConsentedPersonalizedAds(true)
        for (listener in consentListeners) {
            listener.onConsentAccepted()
        }
    }

    fun consentRejected() {
        onConsentRejected()

        adPreferencesUseCase.setUserConsentedPersonalizedAds(false)
        for (listener in consentListeners) {
            listener.onConsentRejected()
        }
    }


    init {
        consentListeners = ArrayList()
        adPreferencesUseCase = AdPreferencesUseCase(context)
    }
}
