// Stand-in for the Adjust attribution SDK (not served by Maven Central): keeps the configuration
// and what the app tracks in memory; nothing is sent anywhere.
package com.adjust.sdk

import android.content.Context

class AdjustConfig(val context: Context, val appToken: String, val environment: String) {
    companion object {
        const val ENVIRONMENT_SANDBOX = "sandbox"
        const val ENVIRONMENT_PRODUCTION = "production"
    }
}

class AdjustEvent(val eventToken: String) {
    var revenue: Double? = null
        private set
    var currency: String? = null
        private set
    val callbackParameters = mutableMapOf<String, String>()

    fun setRevenue(revenue: Double, currency: String) {
        this.revenue = revenue
        this.currency = currency
    }

    fun addCallbackParameter(key: String, value: String) {
        callbackParameters[key] = value
    }
}

class AdjustAdRevenue(val source: String) {
    var revenue: Double? = null
        private set
    var currency: String? = null
        private set

    fun setRevenue(revenue: Double, currency: String) {
        this.revenue = revenue
        this.currency = currency
    }
}

object Adjust {
    var config: AdjustConfig? = null
        private set
    val events = mutableListOf<AdjustEvent>()
    val adRevenues = mutableListOf<AdjustAdRevenue>()

    @JvmStatic
    fun onCreate(config: AdjustConfig) {
        this.config = config
    }

    /** Like the SDK, nothing is tracked before onCreate. */
    @JvmStatic
    @Synchronized
    fun trackEvent(event: AdjustEvent) {
        if (config != null) events += event
    }

    @JvmStatic
    @Synchronized
    fun trackAdRevenue(adRevenue: AdjustAdRevenue) {
        if (config != null) adRevenues += adRevenue
    }
}
