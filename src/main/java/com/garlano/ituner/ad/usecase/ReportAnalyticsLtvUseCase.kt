/*
 * Reads the stored total, adds the event's micros, saves the sum and then sets the analytics user
 * property. The next call therefore builds on the saved value, not on what analytics holds.
 */
package com.garlano.ituner.ad.usecase

import com.garlano.coreprovider.ads.domain.PaidAdType
import com.garlano.coreprovider.ads.domain.PaidAdValue
import com.garlano.coreprovider.preferences.AdPreferencesUseCase
import com.garlano.ituner.analytics2.AnalyticsManager2
import com.garlano.ituner.media.service2.dependencies.crashreporter.CrashReporterImpl

/**
 * Adds each paid ad event to the user's lifetime value (in micros) and reports the new total.
 */
class ReportAnalyticsLtvUseCase(
    private val analyticsManager: AnalyticsManager2,
    private val adPreferences: AdPreferencesUseCase,
    private val crashReporter: CrashReporterImpl,
) {
    operator fun invoke(type: PaidAdType, value: PaidAdValue) {
        // Any failure while reading, writing or reporting is recorded rather than thrown, so a
        // paid ad callback is never interrupted. For example, a stored 1200 plus 350 micros saves
        // and reports 1550.
        try {
            val ltv = adPreferences.getAnalyticsLtv() + value.valueMicros
            adPreferences.setAnalyticsLtv(ltv)
            analyticsManager.setUserLtv(ltv)
        } catch (e: Exception) {
            crashReporter.recordException(e)
        }
    }
}
