package com.tordato.adjust

import android.app.Application
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent

object AdjustWrapperFactory {

    private val wrapper = AdjustWrapper()

    /**
     * One shared wrapper, so reports go through the configuration made in onCreate.
     */
    fun provide(): AdjustWrapper = wrapper
}

class AdjustWrapper internal constructor() {

    /**
     * Adjust runs only in the app it was configured for: another package name (a build variant)
     * leaves it unconfigured, and nothing is reported. The SDK reports no errors of its own here,
     * so [crashReporter] is not called.
     */
    fun onCreate(app: Application, appToken: String, packageName: String, isSandbox: Boolean, crashReporter: (Throwable) -> Unit) {
        if (app.packageName != packageName) return
        val environment = if (isSandbox) AdjustConfig.ENVIRONMENT_SANDBOX else AdjustConfig.ENVIRONMENT_PRODUCTION
        Adjust.onCreate(AdjustConfig(app, appToken, environment))
    }

    fun reportInAppPurchased(sku: String, priceMicros: Long, currencyCode: String) {
        Adjust.trackEvent(AdjustEvent(PURCHASE_EVENT_TOKEN).apply {
            setRevenue(priceMicros / MICROS, currencyCode)
            addCallbackParameter("sku", sku)
        })
    }

    fun reportAdmobAdsPaidEvent(valueMicros: Long, currencyCode: String) {
        Adjust.trackAdRevenue(AdjustAdRevenue(AD_REVENUE_SOURCE_ADMOB).apply {
            setRevenue(valueMicros / MICROS, currencyCode)
        })
    }

    private companion object {
        const val PURCHASE_EVENT_TOKEN = "YOUR_ADJUST_PURCHASE_EVENT_TOKEN"
        const val AD_REVENUE_SOURCE_ADMOB = "admob_sdk"
        const val MICROS = 1_000_000.0
    }
}
