// Stand-in for the HyBid (Verve) SDK (not served by Maven Central): initialisation only.
package net.pubnative.lite.sdk

import android.app.Application

object HyBid {
    private var appToken: String? = null

    @JvmStatic
    fun initialize(appToken: String, application: Application) {
        this.appToken = appToken
    }
}
