/*
 * Starts the Criteo SDK for the given publisher id with debug logging turned off.
 */
package com.garlano.coreprovider.ads.networks.criteo

import android.app.Application
import com.criteo.publisher.Criteo
import com.criteo.publisher.CriteoInitException
import timber.log.Timber

object CriteoInitializer {

    @JvmStatic
    fun init(application: Application, publisherId: String) {
        try {
            Timber.d("Calling Criteo.Builder() init")
            Criteo.Builder(application, publisherId).apply {
                debugLogsEnabled(false)
            }.init()
        } catch (e: CriteoInitException) {
            // Only CriteoInitException is caught; it is printed rather than rethrown, so the app
            // carries on without Criteo.
            e.printStackTrace()
        }
    }
}
