/*
 * Sets up the process-wide application object and exposes it through a static singleton. onCreate
 * runs a fixed sequence: image loading, default preferences, night mode, API clients, usage
 * tracking, analytics, unlock state, app settings, ad-network SDKs with their consent listeners,
 * billing, the games repository and the ad lifecycle hooks. Later steps read state that earlier
 * steps assign: settings use the unlock repository and usage tracker, ad SDKs attach listeners to
 * adsConsent, and billing callbacks mark the unlock repository purchased and shut down AdManager.
 * The database session is built under a lock, either ahead of time or on first use, and rebuilt
 * once its database is closed. Subclasses supply the application id, unlock SKUs, games
 * repository, foreground-event registration and the purchase handler.
 */
package com.garlano.ituner

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Process
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDexApplication
import androidx.preference.PreferenceManager
import com.garlano.coreprovider.ads.listeners.AdsPaidEventListener
import com.garlano.coreprovider.ads.listeners.InterstitialEvents
import com.garlano.coreprovider.ads.networks.amazon.AmazonAdsInitializer
import com.garlano.coreprovider.ads.networks.applovin.AppLovinInitializer
import com.garlano.coreprovider.ads.networks.criteo.CriteoInitializer
import com.garlano.coreprovider.ads.networks.digitalturbine.DtExchangeInitializer
import com.garlano.coreprovider.ads.networks.hybid.HyBidInitializer
import com.garlano.coreprovider.ads.networks.inmobi.InMobiGdprManager
import com.garlano.coreprovider.ads.networks.ironsource.IronSourceInitializer
import com.garlano.coreprovider.ads.networks.mintegral.MintegralInitializer
import com.garlano.coreprovider.ads.networks.pubmatic.PubmaticInitializer
import com.garlano.coreprovider.ads.networks.tappx.TappxInitializer
import com.garlano.coreprovider.ads.networks.unityads.UnityAdsGdprManager
import com.garlano.coreprovider.ads.networks.vungle.VungleInitializer
import com.garlano.coreprovider.billing.BillingModule
import com.garlano.coreprovider.billing.model.AppSkuPrice
import com.garlano.coreprovider.consent.AdsConsent
import com.garlano.coreprovider.consent.AdsConsentListener
import com.garlano.coreprovider.consent.DefaultAdsConsent
import com.garlano.gamesapi.repository.GamesRepository2
import com.garlano.ituner.ad.AdManager
import com.garlano.ituner.analytics2.AnalyticsManager2
import com.garlano.ituner.analytics2.AnalyticsManagerProvider
import com.garlano.ituner.application.AppSettingsManager
import com.garlano.ituner.appunlock.AppUnlockRepository
import com.garlano.ituner.appunlock.AppUnlockRepositoryImpl
import com.garlano.ituner.repositories.hometabs.HomeTabsRepository
import com.garlano.ituner.usagetracker.AppUsageTrackerModule
import com.garlano.ituner.usagetracker.AppUsageTrackerModuleImpl
import com.garlano.ituner.utils.NightModeUtils
import com.garlano.ituner.utils.UserSleepTimerUseCase
import com.garlano.itunerlib.R
import com.garlano.mytuner.dataprovider.api.API
import com.garlano.mytuner.dataprovider.api.MetadataAPI
import com.garlano.mytuner.dataprovider.db.DatabaseManager
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso
import java.time.Instant
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Abstract base for the app's Application classes; the abstract members below are called from
 * onCreate, so a subclass must be able to answer them before its own fields are ready.
 */
@Suppress("DeferredResultUnused")
abstract class MyApplication : MultiDexApplication(), AdsPaidEventListener {

    /**
     * sInstance is lateinit, so reading instance before onCreate has assigned it throws
     * UninitializedPropertyAccessException.
     */
    companion object {
        lateinit var sInstance: MyApplication
            private set

        @JvmStatic
        val instance: MyApplication
            get() = sInstance
    }

    /**
     * These lateinit properties are assigned only inside onCreate and cannot be set from outside;
     * reading one before its step in onCreate has run throws.
     */
    lateinit var appUsageTrackerModule: AppUsageTrackerModule
        private set

    lateinit var analyticsManager: AnalyticsManager2
        private set

    lateinit var appUnlockRepository: AppUnlockRepository
        private set

    lateinit var billingModule: BillingModule
        private set

    lateinit var adsConsent: AdsConsent
        private set

    lateinit var gamesRepository: GamesRepository2
        private set

    lateinit var homeTabsRepository: HomeTabsRepository
        private set

    /**
     * Started in observeAdManagerEvents and stopped at most once by sendPlayClickedTrace, which
     * sets it back to null.
     */
    var createdToPlayTrace: Trace? = null

    /**
     * Guards both the check-and-create in daoSession and the replacement in preInitializeDatabase,
     * so two threads cannot each initialize a separate session.
     */
    private val daoSessionLock: Any = Any()
    private val mutableDaoSession: AtomicReference<DaoSession> = AtomicReference()

    /**
     * Called once from initGamesApi; the returned repository is stored in gamesRepository.
     */
    abstract fun getGamesApiRepository(): GamesRepository2

    override fun onCreate() {
        super.onCreate()
        // Assigned before anything else so code triggered later in onCreate can already reach the
        // singleton.
        sInstance = this

        FirebaseCrashlytics.getInstance().log("MyApplication onCreate()")

        // Added before any other setup, so this observer is in place before the games repository
        // observer added by initGamesApi.
        ProcessLifecycleOwner.get().lifecycle.addObserver(ProcessLifecycleObserver())

        // Picasso
        initPicasso()

        // Lets compat widgets inflate vector drawables straight from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        // Preferences
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false)
        // Runs after setDefaultValues, which only applies XML defaults the first time (readAgain
        // is false), so the custom values fill keys that the XML does not cover.
        setCustomPreferencesValues()

        // Night Mode
        NightModeUtils.applyNightMode(this)

        // APIs
        API.init(this)
        // The metadata client gets its secret from a string resource.
        MetadataAPI.init(this, getString(R.string.metadata_api_secret))

        // App Usage Tracker
        appUsageTrackerModule = AppUsageTrackerModuleImpl(this)
        // Called only after appUsageTrackerModule is assigned, so a subclass implementation can
        // use it.
        registerAppForegroundEvents()

        // Analytics
        analyticsManager = AnalyticsManagerProvider.getAnalyticsManager(this)

        // Products
        appUnlockRepository = AppUnlockRepositoryImpl(this)

        // First session properties
        GlobalScope.launch(Dispatchers.IO) {
            // Records first-session properties only once and only during the earliest session:
            // sessionsCount 1 with the flag unset records them, while sessionsCount 2 skips even
            // if the flag is unset.
            if (appUsageTrackerModule.sessionsCount <= 1 && !appUsageTrackerModule.hasSetFirstSessionProperties()) {
                // One timestamp is shared by the tracker and analytics so both hold the same
                // first-session time.
                val epochSeconds = Instant.now().epochSecond

                // versionName is an empty string if the package lookup failed.
                appUsageTrackerModule.setFirstSessionProperties(epochSeconds, versionName)
                analyticsManager.setFirstSessionTimestamp(epochSeconds)
                analyticsManager.setFirstSessionVersionName(versionName)
            }
        }

        // Init App Config Manager
        initAppSettingsManager()

        // Init First Launch
        initFirstLaunchProperties()

        // AdsConsent
        adsConsent = DefaultAdsConsent(this, getString(R.string.admob_publisher_id))

        // Init AdSDK
        initAdSDKs()

        // Billing
        initBilling()

        // Consent
        if (! adsConsent.arePersonalizedAdsDisabled()) {
            // Runs after initAdSDKs, so every consent listener registered there is already
            // attached to adsConsent.
            adsConsent.consentAcceptedOutsideEEA()
        }

        // Created after billing has started connecting.
        homeTabsRepository = HomeTabsRepository(this)

        // The remaining steps need gamesRepository and analyticsManager, so they come after it is
        // assigned and after analytics.
        initGamesApi()
        observeAdManagerEvents()
        setupAppOpenFromBackground()
    }

    /**
     * Builds a fresh session ahead of the first daoSession read and replaces any cached one.
     */
    fun preInitializeDatabase() {
        synchronized(daoSessionLock) { mutableDaoSession.set(DatabaseManager.initialize(this)) }
    }

    /**
     * Returns the cached session while its database exists and is open; otherwise it initializes a
     * new session, caches it and returns it, all under daoSessionLock.
     */
    val daoSession: DaoSession get() = synchronized(daoSessionLock) {
        mutableDaoSession.get()?.let {
            // A closed or missing database makes the cached session unusable, so it falls through
            // to re-initialization.
            if (it.database != null && it.database.isOpen) {
                return it
            }
        }

        return DatabaseManager.initialize(this).also { mutableDaoSession.set(it) }
    }

    /**
     * Application-level manifest meta-data; null when the package lookup fails or the manifest
     * declares none.
     */
    val metadataBundle: Bundle?
        get() {
            var appInfo: ApplicationInfo? = null
            try {
                appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }

            return appInfo?.metaData
        }

    /**
     * True only when an active network exists and reports itself connected; with no active network
     * the result is false.
     */
    val isNetworkAvailable: Boolean
        get() {
            val connectivityManager = applicationContext.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            val network = connectivityManager.activeNetworkInfo
            return null != network && network.isConnected
        }

    val isTablet: Boolean
        get() {
            // Read from a boolean resource, so the value follows whichever resource qualifiers
            // match the device.
            return resources.getBoolean(R.bool.is_tablet)
        }

    val isAndroidTV: Boolean
        get() {
            // Masks uiMode down to its type bits and compares them with the television type; a
            // phone reports the normal type and yields false.
            return resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK == Configuration.UI_MODE_TYPE_TELEVISION
        }

    /**
     * Falls back to an empty string when the package info cannot be read.
     */
    val versionName: String
        get() {
            var versionName = ""

            try {
                versionName = getPackageInfo().versionName
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }

            return versionName
        }

    /**
     * Falls back to -1 when the package info cannot be read.
     */
    val versionCode: Int
        get() {
            var versionCode = -1

            try {
                versionCode = getPackageInfo().versionCode
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }

            return versionCode
        }

    /**
     * Compared with the current process name in resetSleepTimerStarted to detect the main process.
     */
    abstract fun getApplicationId(): String

    /**
     * Flags 0 asks only for the basic package fields.
     */
    private fun getPackageInfo() = packageManager.getPackageInfo(packageName, 0)

    /**
     * Finds the running-process entry whose pid matches this process; returns null if the list is
     * null or has no match.
     */
    private fun getSelfProcessName(): String? {
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val selfPid = Process.myPid()

        return activityManager.runningAppProcesses?.firstOrNull {
            it.pid == selfPid
        }?.processName
    }

    /**
     * Seeds alarm time "00:00" and a sleep timer duration of 15 only for keys that are absent, so
     * values the user saved survive restarts.
     */
    private fun setCustomPreferencesValues() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(this)

        // Preferences
        val alarmTimeKey = getString(R.string.pref_key_alarm_time)
        // Presence is checked before the batch edit starts, so the editor only writes the missing
        // keys.
        val alarmTimeIsSet = preferences.contains(alarmTimeKey)

        val sleepTimerDurationKey = getString(R.string.pref_key_sleep_timer_duration)
        val sleepTimerDurationIsSet = preferences.contains(sleepTimerDurationKey)

        PreferencesHelpers.setBatchSettings(this) { editor ->
            if (!alarmTimeIsSet) {
                editor.putString(alarmTimeKey, "00:00")
            }
            if (!sleepTimerDurationIsSet) {
                editor.putInt(sleepTimerDurationKey, 15)
            }
        }

        // Runs on every start, after the preference defaults exist.
        this.resetSleepTimerStarted()
    }

    private fun resetSleepTimerStarted() {
        // Any other process of the app, or an unknown process name, returns early so the sleep
        // timer is only touched from the main process.
        if (this.getSelfProcessName() != this.getApplicationId()) {
            return
        }

        // 0 is the fallback when no start timestamp is stored; any non-zero value makes the method
        // cancel the sleep timer.
        val sleepTimerStartedTimestamp = PreferencesHelpers.getLongSetting(this, R.string.pref_key_sleep_timer_started_timestamp, 0L)
        if (sleepTimerStartedTimestamp != 0L) {
            UserSleepTimerUseCase.cancelSleepTimer(this, PreferenceManager.getDefaultSharedPreferences(this))
        }
    }

    /**
     * Installs a global Picasso using an OkHttp3 downloader with a 1024 * 1024 * 5 = 5,242,880
     * byte cache.
     */
    private fun initPicasso() {
        try {
            val downloader = OkHttp3Downloader(this, 1024 * 1024 * 5) // 5mb cache
            val builder = Picasso.Builder(this)
            builder.downloader(downloader)
            Picasso.setSingletonInstance(builder.build())
        } catch (e: IllegalStateException) {
            // Picasso throws IllegalStateException when a singleton already exists, so the
            // existing instance is kept.
            Timber.e("Could not customize Picasso downloader, using default parameters")
        }
    }

    private fun initAppSettingsManager() {
        // Startup stops if the manifest meta-data is unreadable or lacks the codename or app URL,
        // because of the Error here and the !! below.
        val metadata = metadataBundle ?: throw Error("could not access metadata")
        val codeName = metadata.getString(getString(R.string.manifest_key_app_def_codename))
        val appUrl = metadata.getString(getString(R.string.manifest_key_app_def_app_url))
        // Needs appUnlockRepository and appUsageTrackerModule, which onCreate assigns before
        // calling this.
        AppSettingsManager.init(codeName!!, appUrl!!, appUnlockRepository, appUsageTrackerModule)

        // Init user country extensions
        GlobalScope.launch(Dispatchers.IO) {
            // Geolocation codes are fetched on the IO dispatcher so onCreate does not wait for
            // them.
            AppSettingsManager.getGeolocationCodes(this@MyApplication)
        }
    }

    /**
     * The flag defaults to true, so the first run stores false plus the current time in
     * milliseconds; later runs skip both writes, keeping the original launch time.
     */
    private fun initFirstLaunchProperties() {
        val firstLaunchPrefKey = R.string.pref_key_is_first_launch
        val isFirstLaunch = PreferencesHelpers.getBooleanSetting(this, firstLaunchPrefKey, true)
        if (isFirstLaunch) {
            PreferencesHelpers.setBooleanSetting(this, firstLaunchPrefKey, false)
            PreferencesHelpers.setLongSetting(this, R.string.pref_key_first_launch_time, System.currentTimeMillis())
        }
    }

    private fun initGamesApi() {
        gamesRepository = getGamesApiRepository()

        // On app created
        GlobalScope.launch { gamesRepository.onAppCreated() }

        // On app visibility changed
        val defaultObserver = object : DefaultLifecycleObserver {
            // Process-wide start, when the first activity becomes visible, forwarded to the
            // repository in a new coroutine.
            override fun onStart(owner: LifecycleOwner) {
                GlobalScope.launch { gamesRepository.onStartGlobalObserver(this@MyApplication) }
            }

            // Process-wide stop, after the last activity stops being visible, forwarded the same
            // way.
            override fun onStop(owner: LifecycleOwner) {
                GlobalScope.launch { gamesRepository.onStopGlobalObserver(this@MyApplication) }
            }
        }
        ProcessLifecycleOwner.get().lifecycle.addObserver(defaultObserver)
    }

    /*
     * App ads
     */

    private fun initAdSDKs() {
        // Called after initAppSettingsManager, which initPubmatic depends on through
        // AppSettingsManager.getAppStoreUrl.
        initTappx()
        initHyBid()
        initIronSource()
        initCriteo()
        initAmazonAps()
        initUnityAds()
        initAppLovin()
        initInMobi()
        initDtExchange()
        initPubmatic()
        initMintegral()
        initVungle()
    }

    private fun initTappx() {
        // Only consent changes are forwarded here; initTappx makes no initialization call.
        adsConsent.addListener(object : AdsConsentListener {
            override fun onConsentAccepted() {
                TappxInitializer.grantAdsConsent(this@MyApplication)
            }
            override fun onConsentRejected() {
                TappxInitializer.denyAdsConsent(this@MyApplication)
            }
        })
    }

    private fun initHyBid() {
        // The init call runs inside runWithCrashlytics, and the consent listener is added
        // afterwards.
        runWithCrashlytics {
            HyBidInitializer.init(this, getString(R.string.hybid_app_token))
        }

        adsConsent.addListener(HyBidConsentListener())
    }

    private fun initIronSource() {
        IronSourceInitializer.init(getString(R.string.ironsource_app_key))
        adsConsent.addListener(IronSourceConsentListener())

        // Registers per-activity callbacks in addition to the consent listener.
        registerActivityLifecycleCallbacks(IronSourceActivityLifecycleCallbacks())
    }

    private fun initAmazonAps() {
        // Receives adsConsent directly as well as getting a consent listener below.
        AmazonAdsInitializer.init(
            application = this,
            adsConsent = adsConsent,
            appKey = getString(R.string.amazon_app_id),
            bannerPremiumSlotId = getString(R.string.amazon_banner_premium_320x50),
            bannerSlotId = getString(R.string.amazon_banner_320x50),
            interstitialSlotId = getString(R.string.amazon_interstitial),
        )

        adsConsent.addListener(AmazonAdsConsentListener())
    }

    private fun initUnityAds() {
        // Forwards each accepted or rejected consent as a true or false GDPR flag.
        adsConsent.addListener(object : AdsConsentListener {
            override fun onConsentAccepted() {
                UnityAdsGdprManager.changeConsent(
                    context = this@MyApplication,
                    isGdprConsentGiven = true,
                )
            }
            override fun onConsentRejected() {
                UnityAdsGdprManager.changeConsent(
                    context = this@MyApplication,
                    isGdprConsentGiven = false,
                )
            }
        })
    }

    private fun initAppLovin() {
        // Initialized before its consent listener is attached.
        AppLovinInitializer.init(this)

        adsConsent.addListener(object : AdsConsentListener {
            override fun onConsentAccepted() {
                AppLovinInitializer.changeConsent(
                    context = this@MyApplication,
                    hasUserConsent = true,
                )
            }
            override fun onConsentRejected() {
                AppLovinInitializer.changeConsent(
                    context = this@MyApplication,
                    hasUserConsent = false,
                )
            }
        })
    }

    private fun initInMobi() {
        // Receives adsConsent at init and also registers a listener for later changes.
        InMobiGdprManager.init(adsConsent)
        adsConsent.addListener(InMobiConsentListener())
    }

    private fun initDtExchange() {
        DtExchangeInitializer.init()
        adsConsent.addListener(DtExchangeConsentListener())
    }

    private fun initCriteo() {
        try {
            // Any Throwable from init is recorded to Crashlytics so onCreate continues.
            CriteoInitializer.init(this@MyApplication, "CRITEO_PUBLISHER_ID")
        } catch (e: Throwable) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    private fun initPubmatic() {
        try {
            PubmaticInitializer.init(AppSettingsManager.getAppStoreUrl())

            // Inside the try, so the listener is only added when init succeeded.
            adsConsent.addListener(PubmaticConsentListener())
        } catch (e: Throwable) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    private fun initMintegral() {
        try {
            MintegralInitializer.init()

            adsConsent.addListener(object : AdsConsentListener {
                override fun onConsentAccepted() {
                    // Consent callbacks run later, outside the surrounding try, so each one
                    // catches and records its own failures.
                    runCatching {
                        MintegralInitializer.setHasGdprConsent(this@MyApplication, true)
                    }
                        .onFailure {
                            FirebaseCrashlytics.getInstance().recordException(it)
                        }
                }

                override fun onConsentRejected() {
                    runCatching {
                        MintegralInitializer.setHasGdprConsent(this@MyApplication, false)
                    }
                        .onFailure {
                            FirebaseCrashlytics.getInstance().recordException(it)
                        }
                }
            })
        } catch (e: Throwable) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    private fun initVungle() {
        try {
            VungleInitializer.init()

            // Added only if init succeeded; a failure is recorded and onCreate continues.
            adsConsent.addListener(VungleConsentListener())
        } catch (e: Throwable) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    @Synchronized
    fun sendPlayClickedTrace() {
        // When interstitials cannot load, the call returns without stopping the trace, which keeps
        // running until a later call passes this check.
        if (!AdManager.canLoadInterstitials()) return
        createdToPlayTrace?.run {
            // Cleared before stop so a second call, even from another thread after the lock, finds
            // null and does nothing.
            createdToPlayTrace = null
            stop()
        }
    }

    private fun observeAdManagerEvents() {
        // The trace begins during onCreate and measures the time until sendPlayClickedTrace stops
        // it.
        createdToPlayTrace = FirebasePerformance.startTrace("APP_CREATED_TO_PLAY_CLICKED_V2")

        /*
         * Listener actions
         */

        val isFirstInterstitial = AtomicBoolean(true)
        // Shared mutable state handed to the lifecycle callbacks, starting at zero interstitials
        // shown.
        val interstitialsDisplayed = AtomicInteger(0)

        registerActivityLifecycleCallbacks(
            AdManagerActivityLifecycleCallbacks(
                isFirstInterstitial,
                this@MyApplication,
                interstitialsDisplayed,
            )
        )

        // Interstitials
        val events = object : InterstitialEvents {
            override fun onLoadStart() {}

            // A shown interstitial is reported to analytics and counted by the games repository.
            override fun onDisplayed() {
                analyticsManager.adsSawInterstitial()
                gamesRepository.registerInterstitial()
            }

            // Only analytics hears of a failed show; the games repository is not told.
            override fun onShowFailed() {
                analyticsManager.adsShowInterstitialFailed()
            }
        }
        // Replaces whatever interstitial event handler AdManager held before.
        AdManager.interstitialEvents = events

        /*
         * Analytics (Paid events)
         */
        AdManager.setOnPaidEventListener(this@MyApplication)
    }

    private fun setupAppOpenFromBackground() {
        // Listens to when app goes to background/foreground
        val appResumedSequence = AtomicInteger(0)
        // Both values are owned by the callbacks object registered below and persist for the life
        // of the process.
        val isAppResumedFromBackground = AtomicBoolean(false)

        registerActivityLifecycleCallbacks(
            AppOpenActivityLifecycleCallbacks(
                appResumedSequence,
                isAppResumedFromBackground,
                this@MyApplication,
            )
        )
    }

    /**
     * Shows an app-open ad on resume only when parameters exist, showing on resume is enabled and
     * the session count reached the threshold: with a threshold of 3, session 2 shows nothing and
     * session 3 shows the ad.
     */
    internal fun processAppOpenFromBackground(activity: Activity) {
        val sessionsCount = appUsageTrackerModule.sessionsCount
        val parameters = AdManager.appOpenParameters

        // The == true check treats null parameters as disabled.
        if (parameters?.isEnabledShowOnResume == true && sessionsCount >= parameters.showOnResumeAfterSession) {
            AdManager.showAppOpen(activity, true)
        }
    }

    /**
     * Called from onCreate right after appUsageTrackerModule is assigned.
     */
    abstract fun registerAppForegroundEvents()

    /**
     * Passed to BillingModule.getComponent as the SKUs to unlock.
     */
    abstract fun getAppUnlockSkus(): List<String>

    /**
     * Called from the purchase listener before the unlock repository is marked purchased.
     */
    abstract fun onCountryRadiosPurchased(
        price: AppSkuPrice,
        restored: Boolean
    )

    private fun initBilling() {
        val metadata = metadataBundle
        // An empty key is used when the meta-data or the key entry is missing.
        val key = metadata?.getString(getString(R.string.manifest_key_app_def_billing_public_key)) ?: ""

        this.billingModule = BillingModule.getComponent(this, getAppUnlockSkus(), key)
        this.billingModule.connect(object : BillingModule.InitListener {
            // A confirmed purchase unlocks the app and shuts down AdManager; otherwise the
            // repository is told verification failed.
            override fun onInit(wasPurchased: Boolean) {
                if (wasPurchased) {
                    Timber.d("connect() wasPurchased=true")

                    this@MyApplication.appUnlockRepository.purchasedInApp()
                    AdManager.onDestroy()
                } else {
                    Timber.d("connect() wasPurchased=false")

                    this@MyApplication.appUnlockRepository.purchaseVerificationFailed()
                }
            }
        })
        this.billingModule.addPurchaseListener(object : BillingModule.PurchaseListener {
            // The wasPurchased flag is only passed on as restored; purchasedInApp and
            // AdManager.onDestroy run in both cases.
            override fun onAppPurchased(price: AppSkuPrice, wasPurchased: Boolean) {
                this@MyApplication.onCountryRadiosPurchased(price, wasPurchased)
                this@MyApplication.appUnlockRepository.purchasedInApp()
                AdManager.onDestroy()
            }
        })
    }

}
