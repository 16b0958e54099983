/*
 * Enables the Weplan SDK only when the client credentials are non-blank and the user has
 * consented, with fine location permission as a further gate. If the permission is already
 * granted, tryInit enables the SDK at once. Otherwise it registers a process lifecycle observer
 * that checks again on each resume until consent and permission both hold, then enables the SDK
 * and unregisters. With blank credentials, isSdkProcess returns false and the other calls return
 * without acting.
 */
package com.tordato.weplan.data

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.zalrobex.weplansdk.WeplanSdk
import java.util.concurrent.atomic.AtomicBoolean

internal class WeplanWrapperImpl(
    private val application: Application,
    private val clientId: String,
    private val clientSecret: String,
    private val getUserConsent: () -> Boolean
) : WeplanWrapper {

    /**
     * Both the id and the secret must be non-blank, so whitespace-only values count as missing.
     */
    private val hasClientCredentials: Boolean
        get() = clientId.isNotBlank() && clientSecret.isNotBlank()

    /**
     * This is checked again on every read, so a permission granted while the app runs is seen.
     */
    private val hasLocationPermission: Boolean
        get() = ContextCompat.checkSelfPermission(
            application,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED

    override fun isSdkProcess(): Boolean {
        return hasClientCredentials && WeplanSdk.isSdkProcess(application)
    }

    override fun tryInit() {
        if (hasClientCredentials.not()) {
            return
        }

        // Without consent nothing is enabled or observed, so a later consent needs another tryInit
        // call.
        if (getUserConsent()) {

            if (hasLocationPermission) {
                firstInit()
            } else {
                observeLocationPermission()
            }
        }
    }

    override fun disable() {
        if (hasClientCredentials.not()) {
            return
        }

        WeplanSdk.disable(application)
    }

    private fun firstInit() {
        if (hasClientCredentials.not()) {
            return
        }

        WeplanSdk.withContext(application)
            .withClientId(clientId)
            .withClientSecret(clientSecret)
            .listening(WeplanWrapperFirstInitListener())
            .enable()
    }

    private fun observeLocationPermission() {
        // The flag is local to this observer and keeps firstInit from running more than once
        // through it.
        val alreadyInit = AtomicBoolean(false)

        val processLifecycle = ProcessLifecycleOwner.get().lifecycle
        processLifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) {
                val userConsent = getUserConsent()

                if (alreadyInit.get().not()
                    && userConsent
                    && hasLocationPermission
                ) {
                    alreadyInit.set(true)
                    firstInit()
                    processLifecycle.removeObserver(this)
                }
            }
        })
    }
}
