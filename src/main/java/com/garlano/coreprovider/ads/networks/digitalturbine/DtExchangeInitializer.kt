/*
 * Wraps global InneractiveAdManager calls. init mutes video ads, destroy tears the manager down,
 * and updateGdprConsent passes on the consent flag. Each call swallows any exception.
 */
package com.garlano.coreprovider.ads.networks.digitalturbine

import com.fyber.inneractive.sdk.external.InneractiveAdManager

object DtExchangeInitializer {

    fun init() {
        runCatching {
            InneractiveAdManager.setMuteVideo(true)
        }
    }

    fun destroy() {
        runCatching {
            InneractiveAdManager.destroy()
        }
    }

    @Suppress("MemberVisibilityCanBePrivate", "unused")
    fun updateGdprConsent(gdprConsent: Boolean) {
        runCatching {
            InneractiveAdManager.setGdprConsent(gdprConsent)
        }
    }
}
