/*
 * Controls Weplan SDK start-up and shutdown for the application context. tryInit starts the SDK
 * only when fine location permission is granted and the caller reports personalized-ad consent;
 * otherwise it does nothing. The outcome of start-up arrives later through the callback, which
 * only logs it. The companion methods pass process and enabled checks to the SDK without needing
 * an instance.
 */
package com.garlano.weplanwrapper

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager

import androidx.core.content.ContextCompat

import com.zalrobex.weplansdk.WeplanSdk
import com.zalrobex.weplansdk.WeplanSdkCallback
import com.zalrobex.weplansdk.init.WeplanSdkException

import timber.log.Timber

class WeplanUseCase(
    private val applicationContext: Context,
    private val clientId: String,
    private val clientSecret: String
) {
    fun tryInit(isUserConsentingPersonalizedAds: Boolean) {
        if (hasLocationPermission && isUserConsentingPersonalizedAds) {
            WeplanSdk.withContext(applicationContext)
                .withClientId(clientId)
                .withClientSecret(clientSecret)
                .listening(object : WeplanSdkCallback {

                    // Called asynchronously once the SDK is up; tryInit itself returns before
                    // this.
                    override fun onSdkInit() {
                        Timber.d("Weplan init success")
                    }

                    override fun onSdkError(ex: WeplanSdkException) {
                        Timber.w("Weplan init error => $ex")
                    }
                }).enable()
        }
    }

    fun disable() {
        WeplanSdk.disable(applicationContext)
    }

    /**
     * Checked again on every read, so a permission granted after construction is seen.
     */
    val hasLocationPermission: Boolean
        get() {
            return ContextCompat.checkSelfPermission(
                applicationContext,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        }

    companion object {
        fun isSdkProcess(context: Context): Boolean {
            return WeplanSdk.isSdkProcess(context)
        }

        fun isEnabled(context: Context): Boolean {
            return WeplanSdk.isEnabled(context)
        }
    }
}
