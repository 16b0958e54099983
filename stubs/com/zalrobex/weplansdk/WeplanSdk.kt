// Stand-in for the Weplan network-quality SDK (not served by Maven Central): keeps its enabled
// state in the app's own preferences; nothing is measured or sent. Its own process never exists
// here, so isSdkProcess is false.
package com.zalrobex.weplansdk

import android.content.Context
import com.zalrobex.weplansdk.init.WeplanSdkException

object WeplanSdk {

    private const val PREFERENCES = "weplan_sdk"
    private const val KEY_ENABLED = "enabled"

    fun isSdkProcess(context: Context): Boolean = false

    fun isEnabled(context: Context): Boolean =
        preferences(context).getBoolean(KEY_ENABLED, false)

    fun disable(context: Context) {
        preferences(context).edit().putBoolean(KEY_ENABLED, false).apply()
    }

    fun withContext(context: Context): Builder = Builder(context.applicationContext)

    private fun preferences(context: Context) =
        context.applicationContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    class Builder internal constructor(private val context: Context) {
        private var clientId = ""
        private var clientSecret = ""
        private var callback: WeplanSdkCallback? = null

        fun withClientId(clientId: String) = apply { this.clientId = clientId }

        fun withClientSecret(clientSecret: String) = apply { this.clientSecret = clientSecret }

        fun listening(callback: WeplanSdkCallback) = apply { this.callback = callback }

        /** Enables the SDK when both credentials are given, else reports an error. */
        fun enable() {
            if (clientId.isBlank() || clientSecret.isBlank()) {
                callback?.onSdkError(WeplanSdkException("missing client credentials"))
                return
            }
            preferences(context).edit().putBoolean(KEY_ENABLED, true).apply()
            callback?.onSdkInit()
        }
    }
}

interface WeplanSdkCallback {
    fun onSdkInit()
    fun onSdkError(ex: WeplanSdkException)
}
