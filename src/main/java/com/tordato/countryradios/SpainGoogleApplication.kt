/*
 * Application subclass that skips all normal start-up in the SDK's own process. In other processes
 * it starts the Weplan SDK under the current ad consent. If that cannot happen yet, a process
 * lifecycle observer retries on each resume until consent and location permission are both
 * present. A consent listener disables the SDK when consent is rejected.
 */
package com.tordato.countryradios

import android.content.Context

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner

import com.garlano.coreprovider.consent.AdsConsentListener
import com.garlano.weplanwrapper.WeplanUseCase

class SpainGoogleApplication : CountryRadiosApplication() {

    override fun onCreate() {
        // In the SDK's process even super.onCreate is skipped, so none of the base application's
        // setup runs there.
        if (!WeplanUseCase.isSdkProcess(this)) {
            super.onCreate()
            initWeplanSdk()
        }
    }

    fun initWeplanSdk() {
        val weplanUseCase = buildWeplan(this)
        val isUserConsentingPersonalizedAds = adsConsent.hasUserConsentedPersonalizedAds()
        weplanUseCase.tryInit(isUserConsentingPersonalizedAds)
        weplanObserveLocationPermission(
            weplanUseCase,
            isUserConsentingPersonalizedAds && weplanUseCase.hasLocationPermission)

        adsConsent.addListener(object : AdsConsentListener {
            override fun onConsentAccepted() {
                // no-op
            }

            override fun onConsentRejected() {
                // Accepting consent starts nothing here; the resume check picks it up only while
                // init has not yet been called.
                weplanUseCase.disable()
            }
        })
    }

    fun weplanObserveLocationPermission(weplanUseCase: WeplanUseCase, isInitCalled: Boolean) {
        // Mutable copy captured by the observer; once set to true, later resumes stop calling
        // tryInit.
        var initCalled = isInitCalled
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) {
                val hasUserConsentedPersonalizedAds = adsConsent
                    .hasUserConsentedPersonalizedAds()
                if (!initCalled && hasUserConsentedPersonalizedAds && weplanUseCase.hasLocationPermission) {
                    initCalled = true
                    weplanUseCase.tryInit(hasUserConsentedPersonalizedAds)
                }
            }
        })
    }

    companion object {

        fun buildWeplan(context: Context): WeplanUseCase {
            val applicationContext = context.applicationContext
            return WeplanUseCase(
                applicationContext = applicationContext,
                clientId = "YOUR_WEPLAN_CLIENT_ID",
                clientSecret = "YOUR_WEPLAN_CLIENT_SECRET"
            )
        }
    }
}
