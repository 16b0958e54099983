package com.garlano.coreprovider.ads.networks.hybid

import android.app.Application
import net.pubnative.lite.sdk.HyBid

object HyBidInitializer {

    fun init(application: Application, appToken: String) {
        HyBid.initialize(appToken, application)
    }
}
