/*
 * Forwards the user's consent choice to AppLovin's privacy settings. init does nothing.
 */
package com.garlano.coreprovider.ads.networks.applovin

import android.content.Context
import com.applovin.sdk.AppLovinPrivacySettings

object AppLovinInitializer {
    @JvmStatic
    fun init(context: Context) {
    }

    @JvmStatic
    @Suppress("MemberVisibilityCanBePrivate", "unused")
    fun changeConsent(context: Context, hasUserConsent: Boolean) {
        // Exceptions from the SDK call are swallowed, so a failed consent update is silent.
        runCatching {
            AppLovinPrivacySettings.setHasUserConsent(hasUserConsent, context)
        }
    }
}
