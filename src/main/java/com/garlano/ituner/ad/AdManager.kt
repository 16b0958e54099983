/*
 * Coordinates the app's ad formats through a singleton that counts created and started activities,
 * builds the interstitial, banner, MREC, native and app-open wrappers when an activity is created,
 * and forwards lifecycle calls to them. A State value combined with AppSettingsManager.isFree()
 * decides which calls reach the wrappers: interstitial, banner and MREC calls need RUNNING, while
 * app-open calls accept INITIALIZED or RUNNING. Firebase Remote Config supplies timing, banner
 * restart and app-open settings, read again on each access, and a fetch limited to once per 16
 * minutes reapplies them once the completion listener exists. onCreate has to run before the other
 * calls because it sets the application and use case later lookups depend on. Each wrapper gets
 * this object as its paid-event listener.
 */
package com.garlano.ituner.ad

import android.app.Activity
import android.app.Application
import android.view.View
import android.view.ViewGroup
import com.garlano.coreprovider.ads.appopen.AppOpenAdsWrapper
import com.garlano.coreprovider.ads.appopen.AppOpenRemoteParameters
import com.garlano.coreprovider.ads.banners.BannerDynamicParameters
import com.garlano.coreprovider.ads.banners.BannerWrapper
import com.garlano.coreprovider.ads.domain.PaidAdType
import com.garlano.coreprovider.ads.domain.PaidAdValue
import com.garlano.coreprovider.ads.interstitials.InterstitialBaseWrapper
import com.garlano.coreprovider.ads.interstitials.InterstitialDynamicParameters
import com.garlano.coreprovider.ads.interstitials.InterstitialWrapper
import com.garlano.coreprovider.ads.interstitials.InterstitialsCombinationRule
import com.garlano.coreprovider.ads.interstitials.PriorityInterstitialWrapper
import com.garlano.coreprovider.ads.listeners.AdsPaidEventListener
import com.garlano.coreprovider.ads.listeners.AppOpenEvents
import com.garlano.coreprovider.ads.listeners.InterstitialEvents
import com.garlano.coreprovider.ads.natives.NativeWrapper
import com.garlano.coreprovider.consent.AdsConsent
import com.garlano.coreprovider.preferences.AdPreferencesUseCase
import com.garlano.ituner.MyApplication
import com.garlano.ituner.ad.usecase.AdsUseCase
import com.garlano.ituner.ad.usecase.AdsUseCaseImpl
import com.garlano.ituner.ad.usecase.ReportAnalyticsLtvUseCase
import com.garlano.ituner.application.AppSettingsManager
import com.garlano.ituner.media.service2.dependencies.crashreporter.CrashReporterImpl
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT
import com.google.firebase.remoteconfig.FirebaseRemoteConfig.VALUE_SOURCE_REMOTE
import kotlin.math.log10
import kotlin.math.roundToLong
import timber.log.Timber

@Suppress("SameParameterValue")
object AdManager : AdsPaidEventListener {
    /**
     * NOT_INITIALIZED holds before the first onCreate and after the last onDestroy. INITIALIZED
     * holds after an onCreate or the last onStop. RUNNING holds from onStart on.
     */
    enum class State {
        NOT_INITIALIZED,
        INITIALIZED,
        RUNNING,
    }

    private lateinit var application: Application
    private lateinit var useCase: AdsUseCase
    /**
     * The lazy lookup reads the lateinit application, so touching this, including through userLTV,
     * before the first onCreate throws UninitializedPropertyAccessException.
     */
    private val adPreferencesDataSource by lazy { AdPreferencesUseCase(application) }
    private var state = State.NOT_INITIALIZED
    private var onPaidEventListener: AdsPaidEventListener? = null

    private var reportAnalyticsLtv: ReportAnalyticsLtvUseCase? = null

    // Wrappers
    private var interstitialWaterfall: InterstitialBaseWrapper? = null
    private var bannerWaterfall: BannerWrapper? = null
    private var mrecBannersWaterfall: BannerWrapper? = null
    private var nativeWaterfall: NativeWrapper? = null
    private var appOpenAdsWaterfall: AppOpenAdsWrapper? = null

    // lifecycle "synchronization"
    private var createdCount = 0
    /**
     * These counters let several activities overlap: teardown in onDestroy and onStop happens only
     * when the matching count drops back to zero.
     */
    private var startedCount = 0
    /**
     * Set on the first onCreate and never reset, so the SDKs and the use case are built once per
     * process even after every activity is destroyed.
     */
    private var initializedSDKs = false

    // RemoteConfig
    private val remoteConfig: FirebaseRemoteConfig by lazy { FirebaseRemoteConfig.getInstance() }
    /**
     * Stays null until initRemoteConfig runs, and remoteConfigFetch does nothing while it is null.
     */
    private var remoteConfigOnComplete: OnCompleteListener<Boolean>? = null

    /**
     * The wrapper constructors take the current object, so assigning a new value after the
     * interstitial wrapper exists does not reach that wrapper until it is rebuilt after the last
     * onDestroy.
     */
    @get:Synchronized
    @set:Synchronized
    var interstitialEvents: InterstitialEvents = object : InterstitialEvents {
        override fun onLoadStart() {}
        override fun onDisplayed() {}
        override fun onShowFailed() {}
    }

    /**
     * Each getter reads Remote Config on every access, so wrappers see newly activated values
     * without being rebuilt.
     */
    private val interstitialParameters = object : InterstitialDynamicParameters {
        override val clicksNeededForZappingInterstitial: Int
            get() = remoteConfig.getLong("interactions_between_interstitials", 3L).toInt()
        override val clicksAndTimeCombination: InterstitialsCombinationRule
            get() = remoteConfig.getString("ADS_RULE_CLICKS_AND_TIME", "OR")
                .trim()
                .let {
                    // Only these four exact spellings, after trimming, select AND. "And", an empty
                    // value or any other text falls back to OR.
                    when (it) {
                        "E", "e", "AND", "and" -> InterstitialsCombinationRule.AND
                        else -> InterstitialsCombinationRule.OR
                    }
                }
        // The fallback is 24 * 3600 * 1000 = 86,400,000 ms, used when the key has neither an
        // in-app default nor a fetched value, or when parsing fails (the failure is sent to
        // Crashlytics).
        override fun testWaterfallTimeoutMillis(): Long =
            remoteConfig.getValue("TEST_INTERSTITIALS_TIMEOUT_MILLIS").let { value ->
                if (value.source == VALUE_SOURCE_DEFAULT || value.source == VALUE_SOURCE_REMOTE) {
                    runCatching { value.asLong() }
                        .onFailure { FirebaseCrashlytics.getInstance().recordException(it) }
                        .getOrDefault(24 * 3600 * 1000L)
                } else {
                    24 * 3600 * 1000L
                }
            }
        // The config value is in seconds: the default 180 becomes 180,000 ms, a negative value
        // becomes 0, and a value that cannot be parsed falls back to 180 without being reported.
        override val fixedTimeBetweenInterstitialsMillis: Long
            get() = remoteConfig.getValue("NEW_TIME_BETWEEN_INTERSTITIALS")
                .let { value ->
                    if (value.source == VALUE_SOURCE_DEFAULT || value.source == VALUE_SOURCE_REMOTE) {
                        runCatching { value.asLong() }.getOrDefault(180L)
                    } else {
                        180L
                    }
                }
                .coerceAtLeast(0L) * 1000L
        // Worked examples with the default f = 90: 9 sessions gives 90 / log10(10) = 90, which is
        // raised to 120, so 120,000 ms. 0 sessions gives 90 / 0 = Infinity, which rounds to
        // Long.MAX_VALUE and is clamped to 300, so 300,000 ms.
        override val variableTimeBetweenInterstitialsMillis: Long // time0 = f/log10(sessions+1)
            get() = (firebaseTimeBetweenInterstitials / log10((MyApplication.instance.appUsageTrackerModule.sessionsCount + 1).toDouble()))
                .roundToLong().coerceIn(120L, 300L) * 1000
        private val firebaseTimeBetweenInterstitials: Long
            get() = remoteConfig.getLong("constant_time_between_interstitial", 90L)
        // The default of 600 seconds becomes 600,000 ms.
        override val timeToFirstInterstitialMillis: Long
            get() = remoteConfig.getLong("time_to_first_interstitial", 10 * 60L) * 1000
    }

    private val bannerParameters = object : BannerDynamicParameters {
        // The default of 120 seconds becomes 120,000 ms.
        override val restartTimeMillis: Long
            get() = remoteConfig.getLong("HUAWEI_RESTART_BANNER_SECONDS", 120) * 1000
    }

    val userLTV get() = adPreferencesDataSource.getAnalyticsLtv()

    fun getOnPaidEventListener() = onPaidEventListener

    /**
     * The listener runs after LTV reporting for each paid event. Passing null stops forwarding.
     */
    fun setOnPaidEventListener(onPaidEventListener: AdsPaidEventListener?) {
        this.onPaidEventListener = onPaidEventListener
    }

    /**
     * Null until the first onCreate. onDestroy never clears it, so it keeps the same instance
     * across activity restarts.
     */
    val nativeWrapper: NativeWrapper?
        get() = nativeWaterfall

    /**
     * Runs once per created activity. The SDKs and the ads use case are built only on the first
     * call, the LTV use case again after the last activity was destroyed. Wrappers are reused when
     * they already exist, and onCreate is forwarded to them on every call.
     */
    @Synchronized
    fun onCreate(activity: Activity) {
        createdCount++
        val myApplication = MyApplication.instance
        if (!initializedSDKs) {
            initializedSDKs = true
            application = activity.application
            useCase = AdsUseCaseImpl(application, myApplication.metadataBundle).also { it.initAdSdks() }
        }
        // onDestroy clears this field, so a new LTV use case is created on the next onCreate.
        reportAnalyticsLtv = reportAnalyticsLtv ?: ReportAnalyticsLtvUseCase(myApplication.analyticsManager, adPreferencesDataSource, CrashReporterImpl)

        val adsConsent = myApplication.adsConsent

        // The interstitial and banner wrappers get onCreate forwarded on each call. The MREC and
        // native wrappers are only built once and receive no onCreate here.
        initInterstitials(adsConsent)
        initBanners(adsConsent)
        initMrecBanners(adsConsent)
        initNatives()
        // Set on every onCreate, so the next check depends only on the free flag, and a RUNNING
        // state returns with the next onStart.
        state = State.INITIALIZED

        // Remote Config handling is set up only for free users. initRemoteConfig ignores calls
        // after its first one.
        if (isInitialized()) {
            initRemoteConfig()
        }

        // App-open ads are built whether or not the app is free. Their calls are gated later by
        // isAtLeastInitialized.
        initAppOpenAds(activity.application, adsConsent)
    }

    @Synchronized
    fun onDestroy() {
        createdCount--
        if (createdCount > 0) return

        // MREC, native wrappers, the use case and the Remote Config listener survive this teardown
        // and are reused by the next onCreate.
        state = State.NOT_INITIALIZED
        interstitialWaterfall?.onDestroy()
        interstitialWaterfall = null
        bannerWaterfall?.onDestroy()
        bannerWaterfall = null
        appOpenAdsWaterfall?.onDestroy()
        appOpenAdsWaterfall = null
        reportAnalyticsLtv = null
    }

    @Synchronized
    fun onStart(activity: Activity, bannerContainer: ViewGroup?) {
        startedCount++

        state = State.RUNNING
        // The state becomes RUNNING before this check, so a non-free app keeps RUNNING but gets
        // its banner container hidden and no ad or fetch calls.
        if (!isRunning()) {
            bannerContainer?.visibility = View.GONE
            return
        }

        interstitialWaterfall?.onStart(activity)

        // A null container skips banners, while interstitials and the config fetch still proceed.
        if (bannerContainer != null) {
            bannerContainer.visibility = View.VISIBLE
            bannerWaterfall?.onStart(activity, bannerContainer)
        }

        // Does nothing until initRemoteConfig has installed the listener, and otherwise fetches
        // only if 16 minutes have passed.
        remoteConfigFetch()
    }

    @Synchronized
    fun onStop() {
        startedCount--
        if (startedCount > 0) return

        // Only the last stop drops back to INITIALIZED. Earlier stops only decrement the counter.
        state = State.INITIALIZED
        interstitialWaterfall?.onStop()
        bannerWaterfall?.onStop()
    }

    // Interstitial

    fun canLoadInterstitials(): Boolean = isRunning().let { if (!it) false else interstitialWaterfall?.canLoadInterstitials() ?: false }

    fun showInterstitial() {
        if (!isRunning()) return
        interstitialWaterfall?.showInterstitial()
    }

    /**
     * Not gated by the free flag or the state. It reports false only while the wrapper is missing.
     */
    fun isAppOpenEnabled() = appOpenAdsWaterfall?.isEnabled() ?: false

    val appOpenParameters: AppOpenRemoteParameters?
        get() = appOpenAdsWaterfall?.remoteParameters

    fun preloadAppOpen() {
        if (!isAtLeastInitialized()) return
        appOpenAdsWaterfall?.loadAd()
    }

    /**
     * Returns false when the app is not free, before the first onCreate, after the last onDestroy,
     * or when the wrapper reports nothing to show.
     */
    fun showAppOpen(activity: Activity, force: Boolean): Boolean =
        if (isAtLeastInitialized()) appOpenAdsWaterfall?.showAdIfAvailable(activity, force) ?: false else false

    fun isShowingAppOpen() = if (isAtLeastInitialized()) appOpenAdsWaterfall?.isShowing() ?: false else false

    // Banners
    @Synchronized
    fun startMrecBanners(activity: Activity, bannerContainer: ViewGroup) {
        // The wrapper exists after the first onCreate, but calls are dropped unless the app is
        // free and some activity is started.
        if (isRunning()) {
            mrecBannersWaterfall?.onStart(activity, bannerContainer)
        }
    }

    @Synchronized
    fun stopMrecBanners() {
        mrecBannersWaterfall?.onStop()
    }

    // utils
    private fun isRunning() = state == State.RUNNING && AppSettingsManager.isFree()

    private fun isInitialized() = state == State.INITIALIZED && AppSettingsManager.isFree()

    /**
     * Both the INITIALIZED and RUNNING states pass, so app-open ads work between onCreate and
     * onStart as long as the app is free.
     */
    private fun isAtLeastInitialized() =
        AppSettingsManager.isFree() && when (state) {
            State.NOT_INITIALIZED -> false
            State.INITIALIZED, State.RUNNING -> true
        }

    private fun initInterstitials(consent: AdsConsent) {
        if (interstitialWaterfall == null) { //region Interstitials
            // These flags are read only when the wrapper is built. A later Remote Config change
            // takes effect only after the last onDestroy clears the wrapper and a new onCreate
            // rebuilds it.
            val useMultipleInterstitials = useMultipleInterstitials()
            val appOpenAffectsInterstitial = useAppOpenAffectsInterstitials()
            interstitialWaterfall = if (useMultipleInterstitials) {
                PriorityInterstitialWrapper(
                    useWaitForPremiumInterstitial(),
                    appOpenAffectsInterstitial,
                    useCase.interstitialFactory,
                    interstitialParameters,
                    consent,
                    adPreferencesDataSource,
                    this,
                    interstitialEvents
                )
            } else {
                InterstitialWrapper(
                    appOpenAffectsInterstitial,
                    useCase.interstitialFactory,
                    interstitialParameters,
                    consent,
                    adPreferencesDataSource,
                    this,
                    interstitialEvents
                )
            }
        }
        // The branch above guarantees a value, and onCreate is forwarded even to a reused wrapper.
        interstitialWaterfall!!.onCreate()
    }

    private fun initBanners(consent: AdsConsent) {
        if (bannerWaterfall == null) { //region Banners
            bannerWaterfall = BannerWrapper("normal", useCase.bannerFactory, bannerParameters, consent, this)
        }
        bannerWaterfall!!.onCreate()
    }

    private fun initMrecBanners(consent: AdsConsent) {
        if (mrecBannersWaterfall == null) { //region MREC banners
            mrecBannersWaterfall = BannerWrapper("MREC", useCase.mrecBannerFactory, bannerParameters, consent, this)
        }
    }

    private fun initNatives() {
        if (nativeWaterfall == null) { //region Natives
            nativeWaterfall = NativeWrapper(useCase.nativeAdsFactory, this)
        }
    }

    private fun initAppOpenAds(application: Application, consent: AdsConsent) {
        if (appOpenAdsWaterfall == null) { //region AppOpen
            val useAppOpenAffectsInterstitials = useAppOpenAffectsInterstitials()
            val appUsageTrackerModule = MyApplication.instance.appUsageTrackerModule
            appOpenAdsWaterfall = AppOpenAdsWrapper(
                useCase.appOpenAdsFactory,
                useAppOpenAffectsInterstitials,
                consent,
                adPreferencesDataSource,
                { appUsageTrackerModule.sessionsCount },
                application,
                this,
                appOpenEvents
            )
            // Fetches only on the first build. Before initRemoteConfig has run, the call does
            // nothing.
            remoteConfigFetch()
        }
        // Runs on every onCreate, pushing the current enabled flag and parameters even to a reused
        // wrapper.
        updateAppOpenState()
    }

    /**
     * Informs the interstitial wrapper whenever an app-open ad shows, so the two formats can share
     * pacing.
     */
    private val appOpenEvents: AppOpenEvents = object : AppOpenEvents {
        override fun onShowSuccess() {
            interstitialWaterfall?.onAppOpenDisplayed()
        }
    }

    private fun updateAppOpenState() {
        val appOpenAdsWaterfall = appOpenAdsWaterfall ?: return
        val isAppOpenEnabled = remoteIsAppOpenEnabled()
        val remoteParameters = remoteConfig.getAppOpenRemoteParameters()
        appOpenAdsWaterfall.updateRemoteParameters(isAppOpenEnabled, remoteParameters)
    }

    private fun initRemoteConfig() {
        if (remoteConfigOnComplete != null) return

        // Runs whether or not the fetch succeeded, reapplying the use case's config and the
        // app-open parameters.
        remoteConfigOnComplete = OnCompleteListener { result ->
            Timber.d("Firebase finished fetching -> SUCCESS=${result.isSuccessful}")
            useCase.updateRemoteConfig()
            updateAppOpenState()
        }
        // Applies the currently activated values right away instead of waiting for the first
        // fetch.
        useCase.updateRemoteConfig()
    }

    private fun remoteConfigFetch() {
        val listener = remoteConfigOnComplete ?: return

        val lastFetch = remoteConfig.info.fetchTimeMillis
        val elapsedSinceLastFetch = System.currentTimeMillis() - lastFetch
        // 16 * 60000 = 960,000 ms. A fetch 10 minutes ago (600,000 ms) is skipped, while one 20
        // minutes ago triggers fetchAndActivate.
        if (elapsedSinceLastFetch > 16 * 60000) { // fetch again only after 16 minutes
            remoteConfig.fetchAndActivate().addOnCompleteListener(listener)
        } else {
            Timber.d("FirebaseRemoteConfig last fetch call was ${elapsedSinceLastFetch / 1000} seconds ago, ignoring fetch")
        }
    }

    /**
     * Returns the value when it comes from the defaults or the server, otherwise [default].
     */
    private fun FirebaseRemoteConfig.getString(key: String, default: String): String =
        getValue(key)
            .let { if (it.source == VALUE_SOURCE_DEFAULT || it.source == VALUE_SOURCE_REMOTE) it.asString() else default }

    /**
     * A key with neither an in-app default nor a fetched value returns the given default instead
     * of the library's own fallback.
     */
    private fun FirebaseRemoteConfig.getBoolean(key: String, default: Boolean): Boolean =
        getValue(key)
            .let { if (it.source == VALUE_SOURCE_DEFAULT || it.source == VALUE_SOURCE_REMOTE) it.asBoolean() else default }

    private fun FirebaseRemoteConfig.getLong(key: String, default: Long): Long =
        getValue(key)
            .let { if (it.source == VALUE_SOURCE_DEFAULT || it.source == VALUE_SOURCE_REMOTE) it.asLong() else default }

    /**
     * Calls the library's one-argument getString, not the two-argument extension above, and hands
     * the raw text to AppOpenRemoteParameters.parse.
     */
    private fun FirebaseRemoteConfig.getAppOpenRemoteParameters(): AppOpenRemoteParameters? = getString("APP_OPEN_PARAMS").let(AppOpenRemoteParameters.Companion::parse)

    private fun remoteIsAppOpenEnabled() = remoteConfig.getBoolean("APP_OPEN_ADS_ENABLED", true)

    /**
     * When the key is unset, the priority-based interstitial wrapper is used. The alternative is
     * InterstitialWrapper.
     */
    private fun useMultipleInterstitials() = remoteConfig.getBoolean("ADS_MULTIPLE_INTERSTITIALS", true)
    private fun useAppOpenAffectsInterstitials() = remoteConfig.getBoolean("ADS_APP_OPEN_IS_INTERSTITIAL", true)
    private fun useWaitForPremiumInterstitial() = remoteConfig.getBoolean("ADS_WAITING_FOR_PREMIUM", true)

    /**
     * LTV is reported before the external listener runs. After the last onDestroy, LTV reporting
     * stops until the next onCreate.
     */
    override fun onPaidEvent(type: PaidAdType, value: PaidAdValue) {
        // Null after the last onDestroy, so events arriving then skip LTV reporting.
        reportAnalyticsLtv?.invoke(type, value)
        onPaidEventListener?.onPaidEvent(type, value)
    }
}
