package com.tordato.weplan.data

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.zalrobex.weplansdk.WeplanSdkCallback
import com.zalrobex.weplansdk.init.WeplanSdkException
import timber.log.Timber

/**
 * Logs the outcome of the first enable; a failure is also sent to Crashlytics.
 */
class WeplanWrapperFirstInitListener : WeplanSdkCallback {

    override fun onSdkInit() {
        Timber.d("Weplan init success")
    }

    override fun onSdkError(ex: WeplanSdkException) {
        Timber.w("Weplan init error => $ex")
        FirebaseCrashlytics.getInstance().recordException(ex)
    }
}
