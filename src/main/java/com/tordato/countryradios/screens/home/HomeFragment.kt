/*
 * Stacks a search bar that opens search, a scrollable TabLayout and one list. The tabs are built
 * in the background, with the server's home tabs placed around the user's recents, favorites and
 * near-me tabs. The selected key is kept in MainActivityViewModel: opening a tab stores it, and
 * the observed key is selected back, including after each rebuild on a catalogue update. Each tab
 * carries its own loader, and current ensures that only the last shown tab fills the list.
 */
package com.tordato.countryradios.screens.home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.garlano.gamesapi.model.GameTopTabType
import com.garlano.ituner.MyApplication
import com.garlano.ituner.analytics2.AnalyticsManager2.FirstSessionClicks
import com.garlano.ituner.data.APISyncService
import com.garlano.ituner.location.MytunerLocationManager
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.ituner.repositories.hometabs.HomeTabInfo
import com.garlano.ituner.repositories.hometabs.HomeTabsRepository
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.garlano.ituner.usecases.playables.GetRecommendedItemsUseCase
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import com.google.android.material.tabs.TabLayout
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.databinding.CrFragmentSearchPlaceholderBinding
import com.tordato.countryradios.remoteconfig.nearme.NearMePopupLocation
import com.tordato.countryradios.remoteconfig.nearme.shouldRequestLocationPermission
import com.tordato.countryradios.screens.common.firstSessionFirstClick
import com.tordato.countryradios.screens.common.loadInBackground
import com.tordato.countryradios.screens.common.mainActivityViewModel
import com.tordato.countryradios.screens.common.playablesAdapter
import com.tordato.countryradios.screens.common.recyclerView
import com.tordato.countryradios.screens.common.tooltips.TooltipUtils
import com.tordato.countryradios.screens.main.MainActivityViewModel.UserAction
import com.tordato.radios.es.R

/**
 * The home and nationals tabs: the search bar that opens search, then the home tabs (the country's
 * top stations, the user's recents, favorites and stations near them, the server's other tabs)
 * and the selected tab's list.
 */
class HomeFragment : Fragment() {

    /** A tab of the home screen: its key, its title, what the games API counts and its items. */
    private class HomeScreenTab(val key: String, val title: String, val type: GameTopTabType, val load: suspend () -> List<UserSelectable>)

    /**
     * Set in onCreateView before loadTabs, whose callback needs it.
     */
    private lateinit var tabs: TabLayout
    /**
     * The tab whose list was last requested. The callback in show compares against it.
     */
    private var current: HomeScreenTab? = null
    /**
     * Every item click also runs onItemClicked, which sends the current tab's first-click report.
     */
    private val adapter by lazy { playablesAdapter("home") { onItemClicked() } }
    private val contentRepository = CountryContentRepository(GetLastLocationAny)

    /** The first catalogue update fills the top stations and the server's tabs. */
    private val catalogueUpdated = object : BroadcastReceiver() {
        // Every broadcast received rebuilds all tabs.
        override fun onReceive(context: Context?, intent: Intent?) = loadTabs()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val search = CrFragmentSearchPlaceholderBinding.bind(inflater.inflate(R.layout.cr_fragment_search_placeholder, container, false))
        // The root, the field and the button all open search.
        listOf(search.root, search.etSearch, search.ibSearch).forEach {
            it.setOnClickListener { mainActivityViewModel.userClickedSearchBar() }
        }
        tabs = TabLayout(inflater.context).apply { tabMode = TabLayout.MODE_SCROLLABLE }
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = opened(tab.tag as HomeScreenTab)
            override fun onTabUnselected(tab: TabLayout.Tab) = Unit
            // A tap on the selected tab reloads its list without storing the key or asking for
            // location.
            override fun onTabReselected(tab: TabLayout.Tab) = show(tab.tag as HomeScreenTab)
        })
        loadTabs()
        return LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            addView(search.root)
            addView(tabs)
            addView(recyclerView(adapter))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // If this fires before the tabs exist, select finds no tab and returns. loadTabs then
        // selects the stored key itself.
        mainActivityViewModel.getHomeTab().observe(viewLifecycleOwner) { select(it) }
        mainActivityViewModel.getHomeTabTooltip().observe(viewLifecycleOwner) { showTooltip(it) }
        EventsHelper.registerReceiver(requireContext(), catalogueUpdated, APISyncService.EVENT_CATALOGUE_UPDATED)
    }

    override fun onDestroyView() {
        EventsHelper.unregisterReceiver(requireContext(), catalogueUpdated)
        super.onDestroyView()
    }

    /** Back from elsewhere (the location permission, another app), the selected list is read again. */
    override fun onResume() {
        super.onResume()
        // Nothing happens before a tab has been shown.
        current?.let { show(it) }
    }

    private fun loadTabs() = loadInBackground({ homeTabs() }) { found ->
        tabs.removeAllTabs()
        found.forEach { homeTab ->
            val tab = tabs.newTab().setText(homeTab.title).setTag(homeTab)
            // Tabs are added unselected, so no listener runs until select below. The click
            // listener on the tab view counts only the user's taps, not selection made from code.
            tabs.addTab(tab, false)
            tab.view.setOnClickListener { clicked(homeTab) }
        }
        // Cleared so that a load still running for a removed tab fails the current check in show.
        current = null
        // A null or unknown stored key falls back to the first tab.
        select(mainActivityViewModel.getHomeTab().value)
        // A tooltip whose tab did not exist earlier can find it now.
        mainActivityViewModel.getHomeTabTooltip().value?.let { showTooltip(it) }
    }

    /** Blocking: the server's first tab, the user's tabs, then the server's other tabs. */
    private suspend fun homeTabs(): List<HomeScreenTab> {
        // Runs on Dispatchers.IO through loadInBackground, like the rest of homeTabs.
        val serverTabs = MyApplication.instance.homeTabsRepository.getHomeTabInfos(HomeTabsRepository.TOP_TYPE_STATIONS)
        val recommended = GetRecommendedItemsUseCase(contentRepository)
        val user = UserContentRepository()
        // Each server tab loads at most MAX_ITEMS (50) recommended items.
        fun serverTab(tab: HomeTabInfo, type: GameTopTabType) = HomeScreenTab(tab.key, tab.name, type) { recommended(tab, MAX_ITEMS) }
        fun userTab(type: GameTopTabType, @StringRes title: Int, load: suspend () -> List<UserSelectable>) =
            HomeScreenTab(type.name, getString(title), type, load)
        // Server tabs [A, B, C] give A, recents, favorites, near me, B, C. With no server tabs,
        // only the three user tabs remain.
        return serverTabs.take(1).map { serverTab(it, GameTopTabType.TOP_STATIONS) } + listOf(
            userTab(GameTopTabType.RECENTS, R.string.TRANS_HOME_TAB_RECENTS) { user.getRecents().map { it.selectable } },
            userTab(GameTopTabType.FAVORITES, R.string.TRANS_HOME_TAB_FAVORITES) { user.getFavorites().map { it.selectable } },
            userTab(GameTopTabType.NEAR_ME, R.string.TRANS_HOME_TAB_NEAR_ME) { contentRepository.getStationsNearMe() }
        ) + serverTabs.drop(1).map { serverTab(it, GameTopTabType.CUSTOM) }
    }

    /**
     * A null key matches no tab, since every tab key is non-null.
     */
    private fun tab(key: String?): TabLayout.Tab? =
        (0 until tabs.tabCount).mapNotNull { tabs.getTabAt(it) }.firstOrNull { (it.tag as HomeScreenTab).key == key }

    /** Selects the tab with this key, else the first one. */
    private fun select(key: String?) {
        // Returns without selecting when there are no tabs yet.
        val tab = tab(key) ?: tabs.getTabAt(0) ?: return
        // Selecting the already selected tab would fire onTabReselected and reload the list.
        if (!tab.isSelected) tab.select()
    }

    /** A chosen tab is kept as the selected one; near me may ask for the location permission. */
    private fun opened(tab: HomeScreenTab) {
        // Stored first. If the observed key then changes to this one, select finds the tab already
        // selected and does nothing.
        mainActivityViewModel.selectHomeTab(tab.key)
        // The request needs three things: the near-me tab, a remote config that places the popup
        // inside near me, and enough sessions.
        if (tab.type == GameTopTabType.NEAR_ME && shouldRequestLocationPermission(
                remoteConfig = CountryRadiosApplication.instance.uiRemoteConfig.showNearMePermission(),
                activityPopupLocation = NearMePopupLocation.SHOW_INSIDE_NEAR_ME,
                appUsageTrackerModule = MyApplication.instance.appUsageTrackerModule
            )) {
            // The request code that MainActivity's onRequestPermissionsResult handles.
            MytunerLocationManager.triggerLocationUpdate(requireActivity(), 21845)
        }
        // The list loads even while the permission is being asked. onResume shows it again once
        // the app is back in front.
        show(tab)
    }

    private fun show(tab: HomeScreenTab) {
        current = tab
        // A result for a tab that is no longer current is dropped. For example, switching from
        // recents to favorites before recents finishes keeps the favorites list.
        loadInBackground({ tab.load() }) { if (current == tab) adapter.items = it }
    }

    /** The user's click on a tab is counted, by the games API and in analytics. */
    private fun clicked(tab: HomeScreenTab) {
        MyApplication.instance.gamesRepository.registerTopTabClick(tab.type)
        val analytics = MyApplication.instance.analyticsManager
        analytics.clickedHomeTab(tab.title)
        // A session count of at most one means the first session, the same test that
        // playablesAdapter uses.
        if (MyApplication.instance.appUsageTrackerModule.sessionsCount <= 1) {
            analytics.firstSessionAnyClick(FirstSessionClicks.HomeTab(tab.title))
        }
    }

    /**
     * Only the top stations and custom tabs add a first-click report. Other tabs, or no tab, add
     * nothing.
     */
    private fun onItemClicked() = when (current?.type) {
        GameTopTabType.TOP_STATIONS -> firstSessionFirstClick { firstSessionFirstClickInTopStations() }
        GameTopTabType.CUSTOM -> firstSessionFirstClick { firstSessionFirstClickInCustomTab() }
        else -> Unit
    }

    /** Anchored on its tab once the tab is there; a tap selects the tab. */
    private fun showTooltip(tooltip: UserAction.TooltipHighlightHomeTab) {
        // If no tab matches the key, no tooltip is shown yet. The shown flag is written only
        // inside TooltipUtils, so loadTabs can still show the tooltip after a rebuild.
        val tab = tab(tooltip.selectedTab.key) ?: return
        TooltipUtils.showTooltip(
            activity = requireActivity(),
            tooltipTitle = tooltip.message,
            iconResId = 0,
            anchorView = tab.view,
            preferenceName = tooltip.preferenceName,
            onTooltipDismissWithTap = { tab.select() }
        )
    }

    companion object {
        /**
         * The item limit for each server tab's recommendations.
         */
        const val MAX_ITEMS = 50
    }
}
