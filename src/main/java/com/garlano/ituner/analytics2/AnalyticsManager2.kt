/*
 * Declares the analytics events the app reports, with one method per user action, screen view,
 * playback outcome or ad event. It also declares setters for user-level values such as
 * first-session details and the current listing type. Callers pass only identifiers, flags,
 * positions or titles, and recording is left to implementations.
 */
package com.garlano.ituner.analytics2

interface AnalyticsManager2 {
    /**
     * Identifies which location-permission prompt variant a user got, so the grant and rejection
     * events can be split by variant.
     */
    enum class LocationPermissionTestBranch {
        NO_POPUP,
        POPUP_AT_MAIN_ACTIVITY,
        POPUP_INSIDE_NEAR_ME
    }

    fun viewedRegionList()
    fun clickedRegionList()

    fun viewedRegionDetail()
    fun stationPlayed(stationId: Long)

    fun listenedOver5Hours()
    fun listenedOver10Hours()

    fun clickedSettings()
    fun showedBatteryPopup()
    fun acceptedBatteryPopup()
    fun canceledBatteryPopup()

    fun clickedBatteryPreference()
    fun changedClockModeSetting(is24ClockModeActivated: Boolean)
    fun usedAlarm()

    fun showSuggestionsNotification()
    fun clickedSuggestionsNotificationPlayable(position: Int)
    fun clickedSuggestionsNotificationListen()

    fun clickedBackToolbar()
    fun clickedBackSmartphone()

    // Bottom Home Menu
    fun clickedHome()
    fun clickedStations()
    fun clickedNationals()
    fun clickedRegionals()
    fun clickedPodcasts()
    fun clickedFavorites()

  fun clickedHomeTab(menuItemTitle: CharSequence)

  fun usedSearch()
    fun addedToFavorites()

    fun fetchedRemoteConfigParams()

    fun setUserLtv(ltv: Long)

    fun radioPlayStartSuccess()
    /**
     * The failure events carry the station or episode id and a downloaded flag, while the matching
     * success events take no arguments.
     */
    fun radioPlayStartFailed(stationId: Long, isDownloaded: Boolean)

    fun podcastPlayStartSuccess()
    fun podcastPlayStartFailed(podcastEpisodeId: Long, isDownloaded: Boolean)

    fun adsShowInterstitialFailed()

    fun setFirstSessionVersionName(versionName: String)
    fun setFirstSessionTimestamp(timestamp: Long)
    /**
     * The click kind comes from FirstSessionClicks; the firstSessionFirstClick methods that follow
     * report specific areas with no payload.
     */
    fun firstSessionAnyClick(type: FirstSessionClicks)
    fun firstSessionFirstClickInLegacyStations()
    fun firstSessionFirstClickInPodcasts()
    fun firstSessionFirstClickInRegions()
    fun firstSessionFirstClickInCustomTab()
    fun firstSessionFirstClickInTopStations()
    fun firstSessionFirstClickSearch()

    fun clickedListingList()
    fun clickedListingGrid()
    fun setCurrentListingType(isGrid: Boolean)
    fun adsSawInterstitial()

    fun permissionLocationRejected(branch: LocationPermissionTestBranch)
    fun permissionLocationGranted(branch: LocationPermissionTestBranch)
    fun openedPlayerDetail()

    /**
     * List items carry their position and HomeTab its title, while the singleton objects mark
     * clicks that need no detail. The interface is not sealed, so other implementations are
     * possible.
     */
    interface FirstSessionClicks {
        data class RadioItem(val position: Int) : FirstSessionClicks
        data class PodcastItem(val position: Int) : FirstSessionClicks
        data class HomeTab(val title: String) : FirstSessionClicks
        object HomeOrNationals : FirstSessionClicks
        object StationsList : FirstSessionClicks
        object RegionList : FirstSessionClicks
        object RegionListDetail : FirstSessionClicks
        object Favorites : FirstSessionClicks
        object Podcasts : FirstSessionClicks
        object Preferences : FirstSessionClicks
        object Search : FirstSessionClicks
    }
}
