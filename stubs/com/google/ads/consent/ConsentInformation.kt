// Stand-in for Google's consent SDK (com.google.ads.consent, not served by Maven Central). There
// is no consent server: the information update completes on the main looper, the user is in the
// EEA when the device's country is (or the debug geography says so), and the consent status is
// kept in the app's preferences.
package com.google.ads.consent

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.Locale
import java.util.WeakHashMap

enum class ConsentStatus { UNKNOWN, NON_PERSONALIZED, PERSONALIZED }

enum class DebugGeography { DEBUG_GEOGRAPHY_DISABLED, DEBUG_GEOGRAPHY_EEA, DEBUG_GEOGRAPHY_NOT_EEA }

interface ConsentInfoUpdateListener {
    fun onConsentInfoUpdated(consentStatus: ConsentStatus)
    fun onFailedToUpdateConsentInfo(reason: String)
}

class ConsentInformation private constructor(context: Context) {
    private val preferences = context.getSharedPreferences("consent_sdk", Context.MODE_PRIVATE)

    var debugGeography = DebugGeography.DEBUG_GEOGRAPHY_DISABLED

    val isRequestLocationInEeaOrUnknown: Boolean
        get() = when (debugGeography) {
            DebugGeography.DEBUG_GEOGRAPHY_EEA -> true
            DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA -> false
            DebugGeography.DEBUG_GEOGRAPHY_DISABLED -> Locale.getDefault().country in EEA_COUNTRIES
        }

    var consentStatus: ConsentStatus
        get() = ConsentStatus.valueOf(preferences.getString("status", null) ?: ConsentStatus.UNKNOWN.name)
        set(value) = preferences.edit().putString("status", value.name).apply()

    fun requestConsentInfoUpdate(publisherIds: Array<String>, listener: ConsentInfoUpdateListener) {
        Handler(Looper.getMainLooper()).post {
            if (publisherIds.any { it.isBlank() }) {
                listener.onFailedToUpdateConsentInfo("Invalid publisher id")
            } else {
                listener.onConsentInfoUpdated(consentStatus)
            }
        }
    }

    companion object {
        private val EEA_COUNTRIES = setOf(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IS", "IE", "IT", "LV",
            "LI", "LT", "LU", "MT", "NL", "NO", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "GB", "CH",
        )
        private val instances = WeakHashMap<Context, ConsentInformation>()

        /** One per application. */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): ConsentInformation =
            instances.getOrPut(context.applicationContext) { ConsentInformation(context.applicationContext) }
    }
}
