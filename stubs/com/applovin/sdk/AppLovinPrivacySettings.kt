// Stand-in for the AppLovin SDK (not served by Maven Central): the user's consent, kept in memory.
package com.applovin.sdk

import android.content.Context

object AppLovinPrivacySettings {
    private var hasUserConsent: Boolean? = null

    @JvmStatic
    fun setHasUserConsent(hasUserConsent: Boolean, context: Context) {
        this.hasUserConsent = hasUserConsent
    }
}
