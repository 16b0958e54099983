package com.garlano.ituner

import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Runs an SDK call that must not stop the app: a failure is recorded in Crashlytics instead.
 */
fun runWithCrashlytics(block: () -> Unit) {
    try {
        block()
    } catch (e: Throwable) {
        FirebaseCrashlytics.getInstance().recordException(e)
    }
}
