package com.garlano.ituner

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.garlano.coreprovider.ads.networks.ironsource.IronSourceInitializer
import com.google.android.gms.ads.AdActivity
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * Only the callbacks a subclass overrides do anything.
 */
abstract class SimpleActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}

/**
 * ironSource must be told about every activity resume and pause.
 */
class IronSourceActivityLifecycleCallbacks : SimpleActivityLifecycleCallbacks() {
    override fun onActivityResumed(activity: Activity) = IronSourceInitializer.resume(activity)
    override fun onActivityPaused(activity: Activity) = IronSourceInitializer.pause(activity)
}

/**
 * Full-screen ads are shown in AdActivity: each one it opens counts as a displayed interstitial,
 * and the count goes to Crashlytics with crash reports; the first one is logged.
 */
class AdManagerActivityLifecycleCallbacks(
    private val isFirstInterstitial: AtomicBoolean,
    private val app: MyApplication,
    private val interstitialsDisplayed: AtomicInteger,
) : SimpleActivityLifecycleCallbacks() {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (activity !is AdActivity) return
        val count = interstitialsDisplayed.incrementAndGet()
        val crashlytics = FirebaseCrashlytics.getInstance()
        if (isFirstInterstitial.getAndSet(false)) {
            crashlytics.log("First interstitial displayed, session ${app.appUsageTrackerModule.sessionsCount}")
        }
        crashlytics.setCustomKey("interstitials_displayed", count.toString())
    }
}

/**
 * Counts started activities: when the count goes up from 0 after the app has been in the
 * background, the next resumed activity may show an app-open ad.
 */
class AppOpenActivityLifecycleCallbacks(
    private val appResumedSequence: AtomicInteger,
    private val isAppResumedFromBackground: AtomicBoolean,
    private val app: MyApplication,
) : SimpleActivityLifecycleCallbacks() {
    private val wasInBackground = AtomicBoolean(false)

    override fun onActivityStarted(activity: Activity) {
        if (appResumedSequence.getAndIncrement() == 0 && wasInBackground.getAndSet(false)) {
            isAppResumedFromBackground.set(true)
        }
    }

    override fun onActivityResumed(activity: Activity) {
        // The ad's own activity never triggers another one.
        if (activity !is AdActivity && isAppResumedFromBackground.getAndSet(false)) {
            app.processAppOpenFromBackground(activity)
        }
    }

    override fun onActivityStopped(activity: Activity) {
        if (appResumedSequence.decrementAndGet() == 0) {
            wasInBackground.set(true)
        }
    }
}
