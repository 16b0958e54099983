/*
 * Forwards a caught throwable to Firebase Crashlytics as a non-fatal report.
 */
package com.garlano.ituner.media.service2.dependencies.crashreporter

import com.google.firebase.crashlytics.FirebaseCrashlytics

object CrashReporterImpl {
    fun recordException(throwable: Throwable) = FirebaseCrashlytics.getInstance().recordException(throwable)
}
