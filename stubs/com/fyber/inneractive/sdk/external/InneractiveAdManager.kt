// Stand-in for the DT Exchange (Fyber Marketplace) SDK (not served by Maven Central): settings kept
// in memory.
package com.fyber.inneractive.sdk.external

object InneractiveAdManager {
    private var muteVideo = false
    private var gdprConsent: Boolean? = null

    @JvmStatic
    fun setMuteVideo(mute: Boolean) {
        muteVideo = mute
    }

    @JvmStatic
    fun setGdprConsent(consent: Boolean) {
        gdprConsent = consent
    }

    @JvmStatic
    fun destroy() {
        gdprConsent = null
    }
}
