/*
 * Hosts the app's main screen: a bottom tab bar tied to a navigation graph, a connection to the
 * media playback service, banner and interstitial ads, and startup prompts for consent, battery
 * settings and location. onCreate builds the tab bar before the navigation graph, because the
 * graph's start destination is the bar's first item, and then acts on any deep link or push.
 * Links, pushes and list clicks pass through the view model's LiveData and come back here to
 * select a tab, navigate or play. Playback goes through the media controller, which exists only
 * between connect in onStart and disconnect in onStop, so links that need it wait for onConnected.
 */
package com.tordato.countryradios.screens.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.KeyEvent
import android.view.View
import androidx.activity.addCallback
import androidx.activity.viewModels
import androidx.annotation.MenuRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.ui.onNavDestinationSelected
import androidx.navigation.ui.setupWithNavController
import com.garlano.android.getWeak
import com.garlano.coreprovider.ads.banners.getAdaptiveBannerSize
import com.garlano.coreprovider.cast.GoogleCastVolumeHelper
import com.garlano.coreprovider.consent.AdsConsent
import com.garlano.gamesapi.model.GameBottomMenuType
import com.garlano.gamesapi.repository.GamesRepository2
import com.garlano.ituner.MyApplication
import com.garlano.ituner.ad.AdManager
import com.garlano.ituner.analytics2.AnalyticsManager2
import com.garlano.ituner.analytics2.AnalyticsManager2.FirstSessionClicks
import com.garlano.ituner.billing.BillingUseCase
import com.garlano.ituner.data.APISyncService
import com.garlano.ituner.location.MytunerLocationManager
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection
import com.garlano.ituner.media.service2.session.PlaybackStateUtils
import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.garlano.mytuner.dataprovider.db.objects.Playable
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.CrNavGraphMainDirections
import com.tordato.countryradios.base.ui.SnackbarUtils
import com.tordato.countryradios.common.AppRaterUtils
import com.tordato.countryradios.databinding.CrActivityMainBinding
import com.tordato.countryradios.notifications.recentcontent.RecentContentAlarmScheduler
import com.tordato.countryradios.notifications.recentcontent.RecentContentReceiver
import com.tordato.countryradios.parsers.applinks.AppLinksParser
import com.tordato.countryradios.parsers.messaging.RemoteNotificationParser
import com.tordato.countryradios.parsers.model.AppProxyAction
import com.tordato.countryradios.remoteconfig.CountryRadiosUIRemoteConfig
import com.tordato.countryradios.remoteconfig.nearme.NearMePopupLocation
import com.tordato.countryradios.remoteconfig.nearme.shouldRequestLocationPermission
import com.tordato.countryradios.remoteconfig.nearme.toAnalytics
import com.tordato.countryradios.repositories.battery.BatteryRestrictionsDataSource
import com.tordato.countryradios.screens.common.tooltips.TooltipUtils
import com.tordato.countryradios.screens.common.tooltips.parsing.TooltipData.HighlightHomeTab
import com.tordato.countryradios.screens.common.usecases.listingtype.GetListingTypeUseCase
import com.tordato.countryradios.screens.common.usecases.listingtype.ListingType
import com.tordato.countryradios.screens.preferences.consent.ConsentActivity
import com.tordato.radios.es.R
import com.tordato.speedchecker.wrapper.SpeedCheckerWrapper
import com.tordato.topsmenu.screens.TopsMenuConsentDialog
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import timber.log.Timber

class MainActivity : AppCompatActivity(), TopsMenuConsentDialog.Listener {

    /**
     * Activity-scoped view model; it survives recreation and carries user actions and deep-link
     * results back to this activity through LiveData.
     */
    private val viewModel by viewModels<MainActivityViewModel>()

    /**
     * Holds the consent-polling subscription; cleared in onDestroy so the poll stops with the
     * activity.
     */
    private val rxDisposable = CompositeDisposable()

    /**
     * Built on first use, which in practice is the first tab tap reported by reportScreen.
     */
    private val gamesRepository: GamesRepository2 by lazy { createGamesRepository() }

    /**
     * Assigned at the start of onCreate; every view access below relies on that order.
     */
    lateinit var binding: CrActivityMainBinding
    lateinit var analytics: AnalyticsManager2
    /**
     * Created in onCreate and connected and disconnected in onStart and onStop, so mediaController
     * is null outside that window.
     */
    lateinit var connection: MyMediaBrowserConnection

    /**
     * Mirrors the stored battery-dialog preference, read in onCreate; set to true by either dialog
     * button so the popup is not offered again.
     */
    var batteryDialogDisplayed = false
    lateinit var battery: BatteryRestrictionsDataSource
    /**
     * Non-null only when the device was battery-restricted when onCreate ran; its state is saved
     * and restored under the "BATTERY_DIALOG" key.
     */
    var batteryDialog: AlertDialog? = null

    /**
     * Set once a link, a push or a notification has chosen what this activity shows, or when it is
     * recreated.
     */
    var openedByLink = false

    /**
     * Built lazily on first use, which is either onStart's location check or a permission result.
     */
    private val uiRemoteConfig: CountryRadiosUIRemoteConfig by lazy { createUiRemoteConfig() }

    /**
     * Registered in onStart and unregistered in onStop, so the rater is only requested while the
     * activity is visible.
     */
    private val eventsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when(intent?.action) {
                "com.garlano.mytuner.events.SHOW_RATER" -> {
                    // Launched in lifecycleScope, so the rater call is cancelled if the activity
                    // is destroyed first.
                    lifecycleScope.launch { AppRaterUtils.showRater(this@MainActivity) }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = CrActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Tablets and TV follow the sensor; phones are locked to portrait.
        requestedOrientation = if (MyApplication.instance.isTablet || MyApplication.instance.isAndroidTV) {
            ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // Reserves the banner height before ads start in onStart.
        calculateBannerHeight()
        observeViewModel()
        analytics = MyApplication.instance.analyticsManager
        battery = BatteryRestrictionsDataSource()

        // Deferred by one second inside lifecycleScope; see startUpdateService.
        startUpdateService()
        // Must run before configureNavigationController, which reads the first menu item as the
        // graph's start destination.
        initBottomMenu()
        configureNavigationController()
        // Builds the dialog only; it is shown later, from the playback listener, once something is
        // playing.
        createBatteryDialog()

        connection = MyMediaBrowserConnection(this, MediaService2::class.java)
        connection.setConnectionListener(MainActivityConnectionListener())
        // The data listener holds the activity weakly; the connection listener is an inner class
        // and reaches the activity directly.
        connection.addMediaControllerListener(MainActivityDataListener(this.getWeak()))
        // Fires when the app's auto-play radio value changes; playAutoPlayRadio itself checks that
        // the controller is connected and that this has not been handled yet.
        CountryRadiosApplication.instance.autoPlayRadio.observe(this) { playAutoPlayRadio() }

        reportAnalyticsListingType()

        AdManager.onCreate(this)

        // Read after createBatteryDialog; that is safe because the dialog is only shown later, and
        // showBatteryPopupIfNecessary checks this flag.
        batteryDialogDisplayed = PreferencesHelpers.getBooleanSetting(
            this,
            R.string.pref_key_battery_dialog_displayed,
            false
        )

        prepareAmazonConsentPopup()
        showTopsMenuDialog()

        // Runs after the bottom bar and navigation are set up, because deep-link handling changes
        // the selected tab.
        // A recreated activity (a rotation, a night-mode change) shows what it showed before: its
        // link or push has been acted on, and no first-session tooltip moves it to another tab.
        if (savedInstanceState == null) verifyUserNavigation(intent) else openedByLink = true

        // Called on every activity creation; repeated scheduling is left to
        // RecentContentAlarmScheduler.
        RecentContentAlarmScheduler.scheduleSuggestedNotification(application)

        SpeedCheckerWrapper.init(this)
    }

    /**
     * Handles links and pushes that arrive while the activity already exists; the activity's
     * stored intent is not replaced here.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        verifyUserNavigation(intent)
    }

    /**
     * Combines the remote-config popup setting, this screen as the popup location, and the app
     * usage tracker to decide whether onStart asks for location.
     */
    private fun shouldRequestLocationPermission(): Boolean = shouldRequestLocationPermission(
        remoteConfig = uiRemoteConfig.showNearMePermission(),
        activityPopupLocation = NearMePopupLocation.SHOW_AT_MAIN_ACTIVITY,
        appUsageTrackerModule = CountryRadiosApplication.instance.appUsageTrackerModule
    )

    /**
     * Reports grid or list layout to analytics; any other listing type reports nothing.
     */
    private fun reportAnalyticsListingType() {
        val listingType = GetListingTypeUseCase(application)
        when(listingType) {
            ListingType.LIST -> analytics.setCurrentListingType(false)
            ListingType.GRID -> analytics.setCurrentListingType(true)
            else -> {}
        }
    }

    /**
     * A data URI wins over extras, so an intent carrying both is treated as a link. For example,
     * the scheme "https" contains "http" and is counted as APP_LINKS, while a custom scheme is
     * counted as DEEP_LINKS. A null intent, or one whose parser returns no action, changes
     * nothing.
     */
    private fun verifyUserNavigation(intent: Intent?) {
        var proxyAction: AppProxyAction? = null
        var statisticsOpenSource = ""
        val dataUri = intent?.data
        val extras = intent?.extras

        if (dataUri != null) { // app links, deep link
            proxyAction = AppLinksParser.parse(dataUri)
            statisticsOpenSource = if (dataUri.scheme?.contains(other = "http", ignoreCase = true) == true) {
                "APP_LINKS"
            } else {
                "DEEP_LINKS"
            }
        } else if (extras != null) { // notification push
            proxyAction = RemoteNotificationParser.parseLaunchActivity(extras)
            statisticsOpenSource = "PUSH_NOTIFICATION"
            // Only the push path reports a tap to the recent-content receiver; links do not.
            RecentContentReceiver.reportTap(this, extras)
        }

        proxyAction?.let {
            // Set for every recognized action, before the action runs.
            openedByLink = true
            when(it) {
                AppProxyAction.MenuPodcasts -> {
                    binding.crBottombar.selectedItemId = R.id.tab_podcasts
                }
                AppProxyAction.MenuStationsOrLocals -> {
                    // Two selections in a row: when both tabs are in the menu, the later one,
                    // regions, ends up selected.
                    binding.crBottombar.selectedItemId = R.id.tab_stations
                    binding.crBottombar.selectedItemId = R.id.tab_regions
                }
                is AppProxyAction.OpenHomeTab -> {
                    binding.crBottombar.selectedItemId = R.id.tab_home
                    // Same pattern as above, with nationals selected last when present; the home
                    // tab key is then passed to the view model, which routes it back through
                    // observeViewModel.
                    binding.crBottombar.selectedItemId = R.id.tab_nationals
                    viewModel.deeplinkSelectHomeTab(it.tabKey)
                }
                is AppProxyAction.PlayRadio -> {
                    // Marks auto-play as handled so the linked radio is not replaced by the
                    // auto-play radio when the connection comes up.
                    CountryRadiosApplication.instance.autoPlayRadioHandled = true
                    loadDeepLinkRadio(it, statisticsOpenSource)
                }
                is AppProxyAction.ShowPodcastEpisodes -> {
                    loadDeepLinkPodcast(it)
                }
                AppProxyAction.PresentBuyPro -> {
                    BillingUseCase.triggerAppPurchase(
                        module = MyApplication.instance.billingModule,
                        activity = this,
                        originSource = "pro_upgrade"
                    )
                }
            }
        }
    }

    /**
     * Polls until remote consent info is available, then decides on the popup. Users outside the
     * EEA and a false remote flag skip it entirely.
     */
    private fun prepareAmazonConsentPopup() {
        val consent = MyApplication.instance.adsConsent
        if (!consent.isUserInsideEea()) return

        val remoteConfig = FirebaseRemoteConfig.getInstance()
        if (!remoteConfig.getBoolean("show_ads_consent_popup")) return

        // timer emits once after 3 seconds and completes; repeatUntil resubscribes after each
        // completion until the consent check returns true. The result is a check every 3 seconds,
        // and onComplete runs once on the main thread.
        val consentPolling = Observable.timer(3, TimeUnit.SECONDS)
            .repeatUntil { consent.hasObtainedRemoteConsentInfo() }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { Timber.d("Error fetching consent popup") },
                onComplete = { verifyAmazonConsentPopup(consent) }
            )

        rxDisposable.add(consentPolling)
    }

    /**
     * Opens the consent screen only when the consent object asks for it; otherwise the poll simply
     * ends.
     */
    private fun verifyAmazonConsentPopup(consent: AdsConsent) {
        if (consent.shouldDisplayConsentPopup()) {
            startActivity(Intent(this, ConsentActivity::class.java))
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Stops a consent poll that is still running, so it cannot start ConsentActivity after the
        // activity is gone.
        clearRxDisposables()
        AdManager.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // Paired with disconnect in onStop; onConnected then runs pending deep-link and auto-play
        // playback.
        connection.connect()

        EventsHelper.registerReceiver(this, eventsReceiver, "com.garlano.mytuner.events.SHOW_RATER")

        // Ads get the banner container sized earlier by calculateBannerHeight.
        AdManager.onStart(this, binding.bannerContainer)

        if (shouldRequestLocationPermission()) {
            // The same request code is matched in onRequestPermissionsResult to route the result
            // back to MytunerLocationManager.
            MytunerLocationManager.triggerLocationUpdate(this, 21845)
        }
    }

    override fun onStop() {
        super.onStop()
        EventsHelper.unregisterReceiver(this, eventsReceiver)
        connection.disconnect()
        AdManager.onStop()
    }

    /**
     * The framework calls this after onCreate and onStart, so batteryDialog already exists when it
     * is needed; if the device is no longer restricted, the dialog is null and the saved state is
     * dropped.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)

        savedInstanceState.getBundle("BATTERY_DIALOG")?.let {
            batteryDialog?.onRestoreInstanceState(it)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Saved only when a dialog exists.
        batteryDialog?.onSaveInstanceState()?.let {
            outState.putBundle("BATTERY_DIALOG", it)
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // The cast volume helper sees key events first; only events it does not consume reach the
        // normal dispatch.
        return GoogleCastVolumeHelper.processVolumeEvents(event) || super.dispatchKeyEvent(event)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Analytics apply only to the request made from onStart. A rejection is reported only when
        // MytunerLocationManager says a rationale is needed; other denials are not reported.
        if (requestCode == 21845) {
            MytunerLocationManager.onRequestPermissionsResult(this, permissions, grantResults)

            val hasLocationPermission = MytunerLocationManager.hasCoarseOrFinePermission(this)
            val nearMePopup = uiRemoteConfig.showNearMePermission()
            if (hasLocationPermission) {
                analytics.permissionLocationGranted(nearMePopup.popupLocation.toAnalytics())
            } else if (MytunerLocationManager.needsAnyPermissionRationale(this)) {
                analytics.permissionLocationRejected(nearMePopup.popupLocation.toAnalytics())
            }
        }

        // This block runs for every request code. indexOf gives -1 for a missing permission, and
        // getOrNull(-1) is null, which counts as not granted. For example, permissions [COARSE]
        // with results [GRANTED] give coarseIndex 0 and fineIndex -1, so only coarseGranted is
        // true and consent is re-applied.
        val coarseIndex = permissions.indexOf(android.Manifest.permission.ACCESS_COARSE_LOCATION)
        val fineIndex = permissions.indexOf(android.Manifest.permission.ACCESS_FINE_LOCATION)
        val coarseGranted = grantResults.getOrNull(coarseIndex) == PackageManager.PERMISSION_GRANTED
        val fineGranted = grantResults.getOrNull(fineIndex) == PackageManager.PERMISSION_GRANTED
        if (coarseGranted || fineGranted) {
            // Re-apply the consent on the TopsMenu data source once location is granted
            CountryRadiosApplication.instance.topsMenuDataSource.apply {
                changeConsent(CountryRadiosApplication.instance.adsConsent.hasUserConsentedPersonalizedAds())
            }
        }
    }

    /**
     * Sets the container's minimum height to the adaptive banner height in pixels, so the space
     * stays reserved even while no ad is loaded.
     */
    private fun calculateBannerHeight() {
        val adSize = getAdaptiveBannerSize(this)
        binding.bannerContainer.minimumHeight = adSize.getHeightInPixels(this)
    }

    /**
     * The regionals flag picks between two menu resources; a null tint list makes the bar draw
     * each icon in its own colors.
     */
    private fun inflateBottomMenu(hasRegionalsEnabled: Boolean) {
        @MenuRes val menuRes =
            if (hasRegionalsEnabled) R.menu.bottombar_tabs_nationals_alternative
            else R.menu.bottombar_tabs_legacy_alternative

        binding.crBottombar.inflateMenu(menuRes)
        binding.crBottombar.itemIconTintList = null
    }

    /**
     * Inflates the tab bar, optionally reorders it from remote config, and drops the podcasts tab
     * when podcasts are disabled. Tab-specific setup that needs laid-out views is posted until
     * after layout.
     */
    private fun initBottomMenu() {
        val bottombar = binding.crBottombar
        val remoteConfig = FirebaseRemoteConfig.getInstance()

        val hasRegionalsEnabled = remoteConfig.getBoolean("BETA_REGIONALS_ENABLED")
        inflateBottomMenu(hasRegionalsEnabled)

        if (hasRegionalsEnabled) {
            // Snapshot of the inflated items in resource order; the remote order string indexes
            // into this list.
            val menuItemList = bottombar.menu.run { (0 until size()).map { getItem(it) } }

            var shouldRevertToDefaultMenu = false
            var hasHome = false
            var hasFavorites = false
            var hasPreferences = false
            try {
                // A comma-separated list of 1-based positions. For example, "3,1,2" rebuilds the
                // bar as items 3, 1 and 2, and empty entries such as a trailing comma are skipped.
                // A non-numeric entry or a position outside the list throws, which triggers the
                // fallback below.
                val menuOrder = remoteConfig.getString("BETA_REGIONALS_MENU_ORDER").split(",")
                bottombar.menu.clear()

                for (entry in menuOrder) {
                    if (entry.isNotEmpty()) {
                        val menuItem = menuItemList[entry.toInt() - 1]
                        bottombar.menu
                            .add(menuItem.groupId, menuItem.itemId, menuItem.order, menuItem.title)
                            .setIcon(menuItem.icon)

                        when(menuItem.itemId) {
                            R.id.tab_favorites -> hasFavorites = true
                            R.id.tab_home -> hasHome = true
                            R.id.tab_preferences -> hasPreferences = true
                            // Stations, nationals and regions also count toward the home
                            // requirement, so any one of them satisfies it.
                            R.id.tab_stations -> hasHome = true
                            R.id.tab_nationals -> hasHome = true
                            R.id.tab_regions -> hasHome = true
                        }
                    }
                }
            } catch (e: Exception) {
                shouldRevertToDefaultMenu = true
            }

            // Any failure, or a result without a home-type tab, favorites and preferences,
            // restores the full regionals menu in its resource order.
            if (shouldRevertToDefaultMenu || !hasHome || !hasFavorites || !hasPreferences) {
                bottombar.menu.clear()
                inflateBottomMenu(hasRegionalsEnabled = true)
            }
        }

        if (!arePodcastsEnabled()) {
            // Removed after any reordering, so it applies to both the default and the remote
            // order.
            bottombar.menu.removeItem(R.id.tab_podcasts)
        }

        // Posted to run after the first layout, inside lifecycleScope, so it is cancelled if the
        // activity is destroyed first.
        binding.root.post {
            lifecycleScope.launch { initBottomMenuAfterLayout(this@MainActivity) }
        }
    }

    /**
     * Links the tab bar, navigation and back handling. The graph has to be set before
     * setupWithNavController and the back callback's destination listener use it.
     */
    private fun configureNavigationController() {
        val navController = findNavController(R.id.nav_host_fragment)

        // Dynamically inflate the navigation graph -> start destination needs to be dynamic
        inflateNavigationGraphDynamically(navController)

        // BottomBar / navController integration
        binding.crBottombar.setupWithNavController(navController)
        // Replaces the item-selected listener that setupWithNavController installs, so each tap is
        // reported before navigating. Returning true keeps the tapped tab shown as selected.
        binding.crBottombar.setOnItemSelectedListener {
            reportScreen(it.itemId)

            it.onNavDestinationSelected(navController)

            true
        }
        // Reselecting the current tab does nothing.
        binding.crBottombar.setOnItemReselectedListener {

        }

        // Back pressed callback, registered disabled
        val backCallback = onBackPressedDispatcher.addCallback(this, false) {
            onBackPressedAction(navController, this@MainActivity)
        }
        // Enabled while there is a screen to go back to; on the start tab, back leaves the app.
        navController.addOnDestinationChangedListener { controller, _, _ ->
            backCallback.isEnabled = controller.previousBackStackEntry != null
        }
    }

    /**
     * Reports a tab tap to the games repository and to analytics. During the first session
     * (session count 1 or lower), the tap is also recorded as a first-session click; home and
     * nationals share one click category. An unknown id reports nothing.
     */
    private fun reportScreen(itemId: Int) {
        when(itemId) {
            R.id.tab_home -> {
                gamesRepository.registerBottomMenuClick(GameBottomMenuType.HOME)

                analytics.clickedHome()

                val sessionsCount = MyApplication.instance.appUsageTrackerModule.sessionsCount
                if (sessionsCount <= 1) {
                    analytics.firstSessionAnyClick(FirstSessionClicks.HomeOrNationals)
                }
            }
            R.id.tab_nationals -> {
                gamesRepository.registerBottomMenuClick(GameBottomMenuType.NATIONALS)

                analytics.clickedNationals()

                val sessionsCount = MyApplication.instance.appUsageTrackerModule.sessionsCount
                if (sessionsCount <= 1) {
                    analytics.firstSessionAnyClick(FirstSessionClicks.HomeOrNationals)
                }
            }
            R.id.tab_stations -> {
                gamesRepository.registerBottomMenuClick(GameBottomMenuType.STATIONS)

                analytics.clickedStations()

                val sessionsCount = MyApplication.instance.appUsageTrackerModule.sessionsCount
                if (sessionsCount <= 1) {
                    analytics.firstSessionAnyClick(FirstSessionClicks.StationsList)
                }
            }
            R.id.tab_regions -> {
                gamesRepository.registerBottomMenuClick(GameBottomMenuType.REGIONALS)

                analytics.clickedRegionals()

                val sessionsCount = MyApplication.instance.appUsageTrackerModule.sessionsCount
                if (sessionsCount <= 1) {
                    analytics.firstSessionAnyClick(FirstSessionClicks.RegionList)
                }
            }
            R.id.tab_podcasts -> {
                gamesRepository.registerBottomMenuClick(GameBottomMenuType.PODCASTS)

                analytics.clickedPodcasts()

                val sessionsCount = MyApplication.instance.appUsageTrackerModule.sessionsCount
                if (sessionsCount <= 1) {
                    analytics.firstSessionAnyClick(FirstSessionClicks.Podcasts)
                }
            }
            R.id.tab_favorites -> {
                gamesRepository.registerBottomMenuClick(GameBottomMenuType.FAVORITES)

                analytics.clickedFavorites()

                val sessionsCount = MyApplication.instance.appUsageTrackerModule.sessionsCount
                if (sessionsCount <= 1) {
                    analytics.firstSessionAnyClick(FirstSessionClicks.Favorites)
                }
            }
            R.id.tab_preferences -> {
                gamesRepository.registerBottomMenuClick(GameBottomMenuType.PREFERENCES)

                analytics.clickedSettings()

                val sessionsCount = MyApplication.instance.appUsageTrackerModule.sessionsCount
                if (sessionsCount <= 1) {
                    analytics.firstSessionAnyClick(FirstSessionClicks.Preferences)
                }
            }
        }
    }

    /**
     * The start destination is the first tab's id, so the first tab's menu id has to exist as a
     * destination in this graph; otherwise navigation fails when the graph is set.
     */
    private fun inflateNavigationGraphDynamically(navController: NavController) {
        val navInflater = navController.navInflater
        val navGraph = navInflater.inflate(R.navigation.cr_nav_graph_main)
        navGraph.setStartDestination(binding.crBottombar.menu.getItem(0).itemId)
        navController.graph = navGraph
    }

    /**
     * Routes view-model actions back into the UI. Deep-link home-tab and tooltip actions are
     * handed back to the view model once this activity is observing.
     */
    private fun observeViewModel() {
        viewModel.getUserActions().observe(this) { action ->
            when(action) {
                is MainActivityViewModel.UserAction.ClickedItem -> processClickedItem(action)
                MainActivityViewModel.UserAction.ClickedSearchBar -> openSearch()
                is MainActivityViewModel.UserAction.DeeplinkSelectHomeTab -> {
                    viewModel.selectHomeTab(action.tabKey)
                }
                is MainActivityViewModel.UserAction.TooltipHighlightHomeTab -> {
                    viewModel.highlightHomeTab(action)
                }
            }
        }
    }

    /**
     * A Podcast opens its detail screen. Any other Playable plays through the media controller
     * with the open source in its extras. Without a connected controller, nothing happens,
     * including the interstitial.
     */
    private fun processClickedItem(action: MainActivityViewModel.UserAction.ClickedItem) {
        val item = action.item

        if (item is Podcast) {
            val directions = CrNavGraphMainDirections.actionToPodcastDetailFragment(podcast = item)
            findNavController(R.id.nav_host_fragment).navigate(directions)
        } else if (item is Playable) {
            connection.mediaController?.transportControls?.also {
                val extras = Bundle(1).apply {
                    putString("tordato.STATISTICS", action.statisticsOpenSource)
                }
                it.playFromMediaId(item.getMediaID(), extras)

                AdManager.showInterstitial()
                CountryRadiosApplication.instance.facebookGoalEvents.checkReachedFourZappings()
            }
        }
    }

    /**
     * In the first session, the first-click flag is consumed only once, so the first-click-search
     * event is sent at most once. The any-click event is sent on every search during that session.
     */
    private fun openSearch() {
        val sessionsCount = MyApplication.instance.appUsageTrackerModule.sessionsCount
        if (sessionsCount <= 1) {
            val wasFirstClickExecuted = MyApplication.instance.appUsageTrackerModule.hasExecutedFirstClick()
            if (!wasFirstClickExecuted) {
                MyApplication.instance.appUsageTrackerModule.disableFirstClick()
                analytics.firstSessionFirstClickSearch()
            }

            analytics.firstSessionAnyClick(FirstSessionClicks.Search)
        }

        val searchAction = CrNavGraphMainDirections.actionToSearchFragment()
        findNavController(R.id.nav_host_fragment).navigate(searchAction)
    }

    // Start APISyncService after 1s
    private fun startUpdateService() {
        // Runs in lifecycleScope, so a destroy during the delay cancels the coroutine and the
        // service never starts. The service is started with the application context.
        lifecycleScope.launch {
            delay(1000)
            ensureActive()
            val intent = Intent(this@MainActivity, APISyncService::class.java)
            ContextCompat.startForegroundService(application, intent)
        }
    }

    private fun clearRxDisposables() {
        rxDisposable.clear()
    }

    /**
     * Read from a boolean resource, so each build or resource configuration decides whether the
     * podcasts tab exists.
     */
    private fun arePodcastsEnabled() = resources.getBoolean(R.bool.cr_podcasts_enabled)


    /**
     * Built only when the device is battery-restricted when onCreate runs. Both buttons store the
     * displayed flag, and setCancelable(false) leaves the buttons as the only way to close it.
     */
    private fun createBatteryDialog() {
        if (battery.isBatteryRestricted(this)) {
            batteryDialog = AlertDialog.Builder(this, R.style.Best_Base_Dialog)
                .setTitle(R.string.TRANS_PREF_BATTERY_SETTINGS)
                .setMessage(R.string.TRANS_BATTERY_SETTINGS_MESSAGE)
                .setPositiveButton(R.string.TRANS_GENERAL_OK) { _, _ ->
                    batteryDialogDisplayed = true
                    PreferencesHelpers.setBooleanSetting(
                        context = this,
                        settingKey = R.string.pref_key_battery_dialog_displayed,
                        settingValue = true
                    )
                    // Only the OK path opens the system battery settings.
                    battery.showBatterySettings(this)
                    analytics.acceptedBatteryPopup()
                }
                .setNegativeButton(R.string.TRANS_GENERAL_CANCEL) { _, _ ->
                    batteryDialogDisplayed = true
                    PreferencesHelpers.setBooleanSetting(
                        context = this,
                        settingKey = R.string.pref_key_battery_dialog_displayed,
                        settingValue = true
                    )
                    analytics.canceledBatteryPopup()
                }
                .setCancelable(false)
                .create()
        }
    }

    /**
     * Called when playback starts. It shows the dialog only if the device is still restricted, the
     * user has not answered before, and the dialog is not already showing, so repeated playing
     * states do not stack it.
     */
    private fun showBatteryPopupIfNecessary() {
        if (battery.isBatteryRestricted(this) && !batteryDialogDisplayed) {
                batteryDialog?.let { dialog ->
                    if (!dialog.isShowing) {
                        dialog.show()
                        analytics.showedBatteryPopup()
                    }
                }
        }
    }

    /**
     * The privacy policy link is passed both in the message and as the policy URL; this activity
     * receives the dialog's callbacks as its listener.
     */
    private fun showTopsMenuDialog() {
        CountryRadiosApplication.instance.topsMenuDataSource.showConsentDialog(
            activity = this,
            listener = this,
            title = getString(R.string.TRANS_POPUP_PRIVACY_TITLE, getString(R.string.app_name)),
            message = getString(R.string.TRANS_POPUP_PRIVACY_BODY, "app://PRIVACY_POLICY"),
            continueLabel = getString(R.string.TRANS_POPUP_PRIVACY_CONTINUE),
            privacyPolicyURL = "app://PRIVACY_POLICY"
        )
    }

    /**
     * True only while the media browser is connected and has a controller with transport controls.
     */
    private fun hasMediaSessionControls(): Boolean {
        return connection.mediaController?.transportControls != null
    }

    /**
     * Asks the view model to resolve the link and observes the result once: the observer removes
     * itself on the first value. If the controller is ready, playback starts now; otherwise
     * onConnected calls verifyDeeplinkPlayRadio later.
     */
    private fun loadDeepLinkRadio(actionData: AppProxyAction.PlayRadio, statisticsOpenSource: String) {
        viewModel.loadRadioDeepLink(actionData, statisticsOpenSource)

        viewModel.getDeepLinkPlayRadio().observe(this, object : androidx.lifecycle.Observer<Pair<String, RadioDeeplinkInfo>> {
            override fun onChanged(value: Pair<String, RadioDeeplinkInfo>) {
                viewModel.getDeepLinkPlayRadio().removeObserver(this)
                val data = value.second
                if (hasMediaSessionControls()) {
                    verifyDeeplinkPlayRadio()
                }
                // The favorite prompt is offered only when the link asked for it and the radio is
                // not already a favorite; it stays until the user picks an answer and sits above
                // the tab bar.
                if (actionData.addFavorite && !data.isFavorite) {
                    val message = getString(R.string.TRANS_FAVORITE_ADD_PROMPT, data.title)
                    SnackbarUtils.showTwoActions(
                        view = binding.root,
                        message = message,
                        duration = BaseTransientBottomBar.LENGTH_INDEFINITE,
                        action1Text = getString(R.string.TRANS_LOGOUT_CONFIRMATION_YES),
                        action2Text = getString(R.string.TRANS_LOGOUT_CONFIRMATION_NO),
                        action1 = { onFavoriteRadioAccepted(this@MainActivity, data) },
                        action2 = ::onFavoriteRadioRejected,
                        anchorView = binding.crBottombar
                    )
                }
            }
        })
    }

    /**
     * takeDeepLinkPlayRadio returns null when nothing is pending, so whichever caller, observer or
     * onConnected, gets there first plays the radio and the other returns.
     */
    private fun verifyDeeplinkPlayRadio() {
        val (statisticsOpenSource, data) = viewModel.takeDeepLinkPlayRadio() ?: return
        connection.mediaController?.transportControls?.also {
            // Removes the URI from the stored intent once the radio is played.
            intent.data = null
            setIntent(intent)

            val extras = bundleOf("tordato.STATISTICS" to statisticsOpenSource)
            // The radio id is converted into the media-session id format the service expects.
            val radioId = MediaServiceMediaId.RadioId(data.id).toMediaSessionId()
            it.playFromMediaId(radioId, extras)

            AdManager.showInterstitial()
            CountryRadiosApplication.instance.facebookGoalEvents.checkReachedFourZappings()
        }
    }

    /**
     * Plays the app's auto-play radio, once per app start, as soon as the media connection is up
     * and nothing plays or is loaded.
     */
    private fun playAutoPlayRadio() {
        val app = CountryRadiosApplication.instance
        val radio = app.autoPlayRadio.value ?: return
        val controller = connection.mediaController ?: return
        if (app.autoPlayRadioHandled) return
        app.autoPlayRadioHandled = true
        // The handled flag is set before this check, so if something is already playing or loaded,
        // auto-play is given up for this app start. A missing playback state counts as STATE_NONE.
        if ((controller.playbackState?.state ?: PlaybackStateCompat.STATE_NONE) != PlaybackStateCompat.STATE_NONE) return
        controller.transportControls.playFromMediaId(radio.getMediaID(), bundleOf("tordato.STATISTICS" to "AUTO_PLAY"))
    }

    /**
     * A link without a usable podcast id is only logged.
     */
    private fun loadDeepLinkPodcast(actionData: AppProxyAction.ShowPodcastEpisodes) {
        actionData.eitherPodcastID?.let {
            showDeeplinkPodcast(it, actionData.addFavorite)
        } ?: Timber.d("failed podcast parse")
    }

    /**
     * Same one-shot observer pattern as for radios. When no podcast is found, nothing is shown and
     * the observer is already removed.
     */
    private fun showDeeplinkPodcast(podcastId: Long, addFavorite: Boolean) {
        viewModel.loadPodcastInfo(podcastId)

        viewModel.getPodcastInfo().observe(this, object : androidx.lifecycle.Observer<PodcastDeeplinkInfo> {
            override fun onChanged(info: PodcastDeeplinkInfo) {
                viewModel.getPodcastInfo().removeObserver(this)
                val podcast = info.podcast ?: return
                // The podcasts tab is selected first, so the detail screen opens on top of that
                // tab.
                binding.crBottombar.selectedItemId = R.id.tab_podcasts
                val action = CrNavGraphMainDirections.actionToPodcastDetailFragment(podcast = podcast)
                findNavController(R.id.nav_host_fragment).navigate(action)
                // As for radios, only when the link asked for a favorite.
                if (addFavorite && !info.isFavorite) {
                    val message = getString(R.string.TRANS_FAVORITE_ADD_PROMPT, podcast.name)
                    SnackbarUtils.showTwoActions(
                        view = binding.root,
                        message = message,
                        duration = BaseTransientBottomBar.LENGTH_INDEFINITE,
                        action1Text = getString(R.string.TRANS_LOGOUT_CONFIRMATION_YES),
                        action2Text = getString(R.string.TRANS_LOGOUT_CONFIRMATION_NO),
                        action1 = { onFavoritePodcastAccepted(this@MainActivity, info) },
                        action2 = ::onFavoritePodcastRejected,
                        anchorView = binding.crBottombar
                    )
                }
            }
        })
    }

    /**
     * Switches to the home tab only when it is not already selected, then lets the view model show
     * the tooltip on that tab.
     */
    fun showTooltipHomeTab(
        message: String,
        selectedTab: HighlightHomeTab,
        preferenceName: String
    ) {
        if (binding.crBottombar.selectedItemId != R.id.tab_home) {
            binding.crBottombar.selectedItemId = R.id.tab_home
        }

        viewModel.showTooltipHomeTab(message, selectedTab, preferenceName)
    }

    /**
     * With regionals on, the tooltip points at the favorites tab, and tapping it opens that tab;
     * if the tab view is missing, nothing is shown. With regionals off, the home tab shows it
     * under the "FAVORITES" key.
     */
    fun showTooltipFavorites(message: String, preferenceName: String) {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val hasRegionalsEnabled = remoteConfig.getBoolean("BETA_REGIONALS_ENABLED")

        if (hasRegionalsEnabled) {
            val anchorView = binding.crBottombar.findViewById<View>(R.id.tab_favorites) ?: return
            TooltipUtils.showTooltip(
                activity = this,
                tooltipTitle = message,
                iconResId = R.drawable.icon_favorites_alternative_white,
                anchorView = anchorView,
                preferenceName = preferenceName,
                onTooltipDismissWithTap = {
                    binding.crBottombar.selectedItemId = R.id.tab_favorites
                }
            )
        } else {
            if (binding.crBottombar.selectedItemId != R.id.tab_home) {
                binding.crBottombar.selectedItemId = R.id.tab_home
            }

            viewModel.showTooltipHomeTab(
                message = message,
                selectedTab = HighlightHomeTab.tabKey("FAVORITES"),
                preferenceName = preferenceName
            )
        }
    }

    /**
     * Does nothing when the podcasts tab was removed from the bar; tapping the tooltip opens the
     * tab.
     */
    fun showTooltipPodcasts(message: String, preferenceName: String) {
        val anchorView = binding.crBottombar.findViewById<View>(R.id.tab_podcasts) ?: return
        TooltipUtils.showTooltip(
            activity = this,
            tooltipTitle = message,
            iconResId = R.drawable.icon_podcasts_alternative_white,
            anchorView = anchorView,
            preferenceName = preferenceName,
            onTooltipDismissWithTap = {
                binding.crBottombar.selectedItemId = R.id.tab_podcasts
            }
        )
    }

    /**
     * Same pattern for the preferences tab.
     */
    fun showTooltipPreferences(message: String, preferenceName: String) {
        val anchorView = binding.crBottombar.findViewById<View>(R.id.tab_preferences) ?: return
        TooltipUtils.showTooltip(
            activity = this,
            tooltipTitle = message,
            iconResId = R.drawable.icon_settings_alternative_white,
            anchorView = anchorView,
            preferenceName = preferenceName,
            onTooltipDismissWithTap = {
                binding.crBottombar.selectedItemId = R.id.tab_preferences
            }
        )
    }

    /**
     * Inner class, so it reaches the activity directly and lives as long as the connection holds
     * it.
     */
    inner class MainActivityConnectionListener : MyMediaBrowserConnection.ConnectionListener {
        override fun onConnected(controller: MediaControllerCompat) {
            Timber.d("onConnected()")
            // A pending deep-link radio plays before auto-play is checked; the deep link has
            // already marked auto-play as handled, so auto-play does not replace it.
            verifyDeeplinkPlayRadio()
            playAutoPlayRadio()
        }
        override fun onDisconnected() {
            Timber.d("onDisconnected()")
        }
    }

    /**
     * Holds the activity only through a weak reference; once the activity has been collected,
     * get() returns null and events are ignored.
     */
    class MainActivityDataListener(private val activity: WeakReference<MainActivity>) : MyMediaBrowserConnection.DataListener {
        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
        }

        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            // Only a playing state can raise the battery popup; metadata changes are ignored.
            val isPlaying = PlaybackStateUtils.isPlaying(state)
            if (isPlaying) {
                activity.get()?.showBatteryPopupIfNecessary()
            }
        }
    }

}

/**
 * Throws if the fragment is not attached (requireActivity) or if its host is not a MainActivity
 * (the cast).
 */
val Fragment.mainActivity: MainActivity get() = requireActivity() as MainActivity
