/*
 * Sets up the radio app at process start. It plants a log tree and configures Firebase, then
 * returns early in the Weplan SDK process and in other non-main processes, so only the main
 * process runs the full setup chain. In the main process it wires analytics reporters, the default
 * country, the tops menu and the Weplan SDK to the ads consent state, then starts a background
 * lookup that publishes an auto-play radio through LiveData. Two foreground observers report usage
 * sessions and decide whether returning to the app relaunches the splash screen. Paid ad events
 * and new purchases go to Adjust and Facebook goal tracking, with errors recorded in Crashlytics
 * instead of thrown.
 */
package com.tordato.countryradios

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Build
import android.util.Log
import android.webkit.WebView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.garlano.android.isMainProcess
import com.garlano.android.lifecycle.readOnly
import com.garlano.coreprovider.ads.domain.PaidAdType
import com.garlano.coreprovider.ads.domain.PaidAdValue
import com.garlano.coreprovider.billing.model.AppSkuPrice
import com.garlano.coreprovider.consent.AdsConsentListener
import com.garlano.gamesapi.GamesRepositoryFactory
import com.garlano.gamesapi.repository.GamesRepository2
import com.garlano.ituner.MyApplication
import com.garlano.ituner.ad.AdManager
import com.garlano.ituner.application.foreground.AppForegroundObserver
import com.garlano.ituner.preference.Preferences
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.ituner.usagetracker.AppUsageTrackerSessionUtils
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.garlano.ituner.usecases.playables.GetRemoteTopStationsUseCase
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.tordato.adjust.AdjustWrapperFactory
import com.tordato.countryradios.analytics.facebook.FacebookGoalEvents
import com.tordato.countryradios.remoteconfig.CountryRadiosUIRemoteConfig
import com.tordato.countryradios.screens.splash.SplashActivity
import com.tordato.radios.es.R
import com.tordato.speedchecker.wrapper.SpeedCheckerWrapper
import com.tordato.topsmenu.TopsMenuFactory
import com.tordato.topsmenu.data.TopsMenuDataSource
import com.tordato.weplan.WeplanWrapperFactory
import com.tordato.weplan.data.WeplanWrapper
import com.google.android.gms.ads.AdActivity
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.perf.FirebasePerformance
import java.io.File
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import timber.log.Timber

open class CountryRadiosApplication : MyApplication() {

    companion object {
        /**
         * Assigned in onCreate only after the Weplan process check, so in the Weplan SDK process
         * it stays unset and reading it throws.
         */
        lateinit var instance : CountryRadiosApplication

        /**
         * Consent is passed as a function rather than a Boolean, so whoever calls it gets the
         * consent state at that moment.
         */
        fun provideWeplan(application: Application, getUserConsent: () -> Boolean): WeplanWrapper {
            return WeplanWrapperFactory.provide(application, "YOUR_WEPLAN_CLIENT_ID", "YOUR_WEPLAN_CLIENT_SECRET", getUserConsent)
        }
    }

    /**
     * Assigned only in the main process; checkRestartSplash reads it.
     */
    lateinit var uiRemoteConfig: CountryRadiosUIRemoteConfig
    /**
     * Lazy, so the Facebook ids are read from resources on first use, which is initFacebookEvents
     * or a paid ad event.
     */
    val facebookGoalEvents: FacebookGoalEvents by lazy {
        val appId = getString(R.string.facebook_app_id)
        val clientToken = getString(R.string.facebook_client_token)
        FacebookGoalEvents(this, appId, clientToken)
    }
    /**
     * Written from the IO coroutine in loadAutoPlayRadio via postValue; observers get only the
     * read-only autoPlayRadio view.
     */
    private val mutableAutoPlayRadio = MutableLiveData<Radio>()
    val autoPlayRadio: LiveData<Radio> = mutableAutoPlayRadio.readOnly

    /** Set once the auto-play radio has had its turn, or a link asked for a radio: once per app start. */
    var autoPlayRadioHandled = false
    /**
     * Assigned only in the main process, by initTopsMenu.
     */
    lateinit var topsMenuDataSource: TopsMenuDataSource

    /**
     * Drops verbose, debug and info messages and hands warnings, errors and asserts to the debug
     * tree, so only severe logs are written.
     */
    class SevereLogsTree : Timber.DebugTree() {
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            when (priority) {
                Log.VERBOSE, Log.DEBUG, Log.INFO -> Unit
                Log.WARN, Log.ERROR, Log.ASSERT -> super.log(priority, tag, message, t)
                else -> super.log(priority, tag, message, t)
            }
        }
    }

    override fun onCreate() {
        Timber.plant(SevereLogsTree())
        initFirebaseAndCrashlytics()
        // On Android P and later, a process whose name differs from the package gets its own
        // WebView data directory suffix, with path separator characters replaced by dashes, e.g.
        // "pkg:remote" becomes "pkg-remote".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName = Application.getProcessName()
            if (packageName != processName) { // Different process
                WebView.setDataDirectorySuffix(processName.replace(File.pathSeparatorChar, '-'))
            }
        }
        val weplan = provideWeplan(this) { adsConsent.hasUserConsentedPersonalizedAds() }
        // The Weplan SDK process stops here, before instance is set and before super.onCreate
        // runs.
        if (weplan.isSdkProcess()) return // Do nothing in WeplanSdkProcess
        SpeedCheckerWrapper.deactivateIfNecessary(this)
        instance = this

        // Other non-main processes get logging, Firebase, the SpeedChecker step and instance, but
        // none of the setup below, super.onCreate included.
        if (!isMainProcess()) return

        super.onCreate()
        // Must be assigned before observeSplashRestarts registers, since its callback reaches
        // checkRestartSplash, which reads uiRemoteConfig.
        uiRemoteConfig = CountryRadiosUIRemoteConfig(this)
        initAdjust()
        initFacebookEvents()
        initCountryCode()
        initTopsMenu()
        initWeplanSdk(weplan)
        observeSplashRestarts()
        loadAutoPlayRadio()
    }

    final override fun getApplicationId(): String = "com.tordato.radios.es"
    override fun getAppUnlockSkus(): List<String> = CountryRadiosBillingSkus.APP_UNLOCK_SKUS

    override fun registerAppForegroundEvents() {
        // SplashActivity and AdActivity are set as ignored activities for this observer when it
        // reports session start and stop to the usage tracker.
        AppForegroundObserver.register(this, object : AppForegroundObserver() {
            override fun onAppForegrounded(firstActivity: Activity) {
                AppUsageTrackerSessionUtils.onSessionStarted(appUsageTrackerModule)
            }
            override fun onAppBackgrounded(lastActivity: Activity) {
                AppUsageTrackerSessionUtils.onSessionStopped(appUsageTrackerModule)
            }
        }.also { it.setIgnoreActivities(listOf(SplashActivity::class.java, AdActivity::class.java)) })
    }

    override fun onCountryRadiosPurchased(price: AppSkuPrice, restored: Boolean) {
        // Restored purchases are skipped, so Adjust only hears about new ones; a failing report
        // goes to Crashlytics and does not break the purchase callback.
        if (!restored && price != null) {
            // Report to Adjust (new purchase only)
            val wrapper = AdjustWrapperFactory.provide()

            try {
                wrapper.reportInAppPurchased(price.sku, price.priceMicros, price.currencyCode)
            } catch (error: Throwable) {
                FirebaseCrashlytics.getInstance().recordException(error)
            }
        }
    }

    override fun onPaidEvent(type: PaidAdType, value: PaidAdValue) {
        // The two try blocks are separate, so a failing Adjust report does not stop the Facebook
        // LTV check, and the reverse.
        try {
            val adjust = AdjustWrapperFactory.provide()
            adjust.reportAdmobAdsPaidEvent(value.valueMicros, value.currencyCode)
        } catch (error: Throwable) {
            FirebaseCrashlytics.getInstance().recordException(error)
        }
        try {
            val ltv = AdManager.userLTV
            facebookGoalEvents.checkLtvReachedTenCents(ltv)
        } catch (error: Throwable) {
            FirebaseCrashlytics.getInstance().recordException(error)
        }
    }

    fun initFirebaseAndCrashlytics() {
        // Non-main processes initialize Firebase and turn on Crashlytics collection; the main
        // process only enables performance collection here. Every process tags crashes with
        // manufacturer, brand and model.
        if (!isMainProcess()) {
            FirebaseApp.initializeApp(this)
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        } else {
            FirebasePerformance.getInstance().isPerformanceCollectionEnabled = true
        }
        FirebaseCrashlytics.getInstance().setCustomKey("Build.MANUFACTURER", Build.MANUFACTURER)
        FirebaseCrashlytics.getInstance().setCustomKey("Build.BRAND", Build.BRAND)
        FirebaseCrashlytics.getInstance().setCustomKey("Build.MODEL", Build.MODEL)
    }

    fun initAdjust() {
        val adjust = AdjustWrapperFactory.provide()
        // Errors the wrapper reports through this callback and errors thrown by onCreate itself
        // both end up in Crashlytics.
        val crashReporter: (Throwable) -> Unit = { error ->
            FirebaseCrashlytics.getInstance().recordException(error)
        }

        try {
            adjust.onCreate(
                this@CountryRadiosApplication,
                "YOUR_ADJUST_APP_TOKEN",
                "com.tordato.radios.es",
                false,
                crashReporter
            )
        } catch (error: Throwable) {
            crashReporter(error)
        }
    }

    fun initFacebookEvents() {
        facebookGoalEvents.activateApp(this)
    }

    fun initCountryCode() {
        val defCountryCode = getString(R.string.cr_default_country)
        // A blank resource leaves the stored default country untouched.
        if (defCountryCode.isNotBlank()) {
            Preferences.setDefaultCountryCode(defCountryCode)
        }
    }

    fun initTopsMenu() {
        // Consent is read once at startup; this method does not forward later consent changes to
        // the tops menu.
        val hasUserConsentedPersonalizedAds = adsConsent.hasUserConsentedPersonalizedAds()
        topsMenuDataSource = TopsMenuFactory.provideInstance(this)
        topsMenuDataSource.changeConsent(hasUserConsentedPersonalizedAds)
    }

    override fun getGamesApiRepository(): GamesRepository2 {
        return GamesRepositoryFactory(this, getApplicationId(), versionName, false).provideRepository()
    }

    fun observeSplashRestarts() {
        // backgroundTimestamp holds the last time the app went to the background, reset to 0 once
        // read; appCreatedFromSplash stays null until the first foreground, then records whether
        // that first activity was the splash.
        val backgroundTimestamp = AtomicLong()
        val appCreatedFromSplash = AtomicReference<Boolean>()
        AppForegroundObserver.register(this, object : AppForegroundObserver() {
            override fun onAppForegrounded(firstActivity: Activity) {
                // getAndSet(0) makes each background time count for one foreground only.
                val timestamp = backgroundTimestamp.getAndSet(0)
                val isSplash = firstActivity is SplashActivity
                // Succeeds only on the first foreground, so it keeps how the app was opened.
                appCreatedFromSplash.compareAndSet(null, isSplash)
                if (!isSplash) {
                    // Example: opened from a non-splash activity, the flag is false, so the splash
                    // relaunches at once if remote config allows; afterwards it is true, so
                    // backgrounding at T and returning at T+90 min relaunches, while T+30 min does
                    // not.
                    checkRestartSplash(firstActivity, appCreatedFromSplash.get()!!, timestamp)
                    appCreatedFromSplash.set(true)
                }
            }
            override fun onAppBackgrounded(lastActivity: Activity) {
                backgroundTimestamp.set(System.currentTimeMillis())
            }
        })
    }

    /**
     * With checkTimestamp false the time check is skipped; otherwise a zero timestamp or less than
     * one hour since backgrounding leaves the activity alone.
     */
    fun checkRestartSplash(activity: Activity, checkTimestamp: Boolean, timestamp: Long) {
        if (uiRemoteConfig.shouldRestartSplash()) {
            if (!checkTimestamp || (timestamp > 0 && System.currentTimeMillis() - timestamp >= TimeUnit.HOURS.toMillis(1))) {
                activity.startActivity(SplashActivity.launchIntent(activity).also {
                    // NEW_TASK with CLEAR_TASK clears the current task, leaving the splash as its
                    // only activity.
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                })
            }
        }
    }

    /**
     * Posts the first recent item if it is a Radio; otherwise it asks for 6 remote top stations
     * and posts the first Radio among them, or null if there is none. It runs on GlobalScope, so
     * it is not tied to any screen; the Job is returned to the caller.
     */
    fun loadAutoPlayRadio(): Job {
        return GlobalScope.launch(Dispatchers.IO) {
            val userContentRepository = UserContentRepository()
            val recentRadio = userContentRepository.getFirstRecentRadio()?.selectable
            if (recentRadio is Radio) {
                mutableAutoPlayRadio.postValue(recentRadio)
                return@launch
            }
            val getRemoteTopStations = GetRemoteTopStationsUseCase(MyApplication.instance.homeTabsRepository, CountryContentRepository(GetLastLocationAny))
            val topRadio = getRemoteTopStations.invoke(6)
            mutableAutoPlayRadio.postValue(topRadio.filterIsInstance<Radio>().firstOrNull())
        }
    }

    fun initWeplanSdk(weplan: WeplanWrapper) {
        // Only a rejection calls disable; acceptance does nothing, so this listener never
        // re-enables the SDK.
        weplan.tryInit()
        // Make sure we disable Weplan SDK if the consent is rejected
        adsConsent.addListener(object : AdsConsentListener {
            override fun onConsentAccepted() { /* no-op */ }
            override fun onConsentRejected() { weplan.disable() }
        })
    }
}
