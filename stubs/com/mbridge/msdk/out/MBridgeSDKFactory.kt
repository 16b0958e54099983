// Stand-in for the Mintegral SDK (not served by Maven Central): the consent status, kept in memory.
package com.mbridge.msdk.out

import android.content.Context

object MBridgeSDKFactory {
    private val sdk = MBridgeSDK()

    @JvmStatic
    fun getMBridgeSDK(): MBridgeSDK = sdk
}

class MBridgeSDK internal constructor() {
    private var consentStatus: Int? = null

    fun setConsentStatus(context: Context, status: Int) {
        consentStatus = status
    }
}
