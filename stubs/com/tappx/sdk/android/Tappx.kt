// Stand-in for the Tappx SDK (not served by Maven Central): the privacy manager, kept in memory.
package com.tappx.sdk.android

import android.content.Context

object Tappx {
    private val privacyManager = TappxPrivacyManager()

    @JvmStatic
    fun getPrivacyManager(context: Context): TappxPrivacyManager = privacyManager
}

class TappxPrivacyManager internal constructor() {
    private var personalInfoConsent: Boolean? = null

    fun grantPersonalInfoConsent() {
        personalInfoConsent = true
    }

    fun denyPersonalInfoConsent() {
        personalInfoConsent = false
    }
}
