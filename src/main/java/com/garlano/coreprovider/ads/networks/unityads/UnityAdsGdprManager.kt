/*
 * Writes the user's GDPR consent into Unity Ads metadata under gdpr.consent; commit stores it.
 */
package com.garlano.coreprovider.ads.networks.unityads

import android.content.Context
import com.unity3d.ads.metadata.MetaData

object UnityAdsGdprManager {

    fun changeConsent(context: Context, isGdprConsentGiven: Boolean) {
        MetaData(context).apply {
            set("gdpr.consent", isGdprConsentGiven)
            commit()
        }
    }
}
