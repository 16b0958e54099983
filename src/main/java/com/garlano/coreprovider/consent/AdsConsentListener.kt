/*
 * Told when the user accepts or rejects personalized ads.
 */
package com.garlano.coreprovider.consent

interface AdsConsentListener {
    fun onConsentAccepted()
    fun onConsentRejected()
}
