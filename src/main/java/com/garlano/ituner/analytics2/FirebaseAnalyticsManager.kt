/*
 * Implements the analytics interface on Firebase Analytics. Event methods all go through log,
 * which sends the event name plus a bundle when parameters are given. User-level facts (LTV,
 * first-session version and timestamp, listing type) go through setUserProperty as strings. The
 * manager keeps only the Firebase instance.
 */
package com.garlano.ituner.analytics2

import android.content.Context
import androidx.core.os.bundleOf
import com.garlano.ituner.analytics2.AnalyticsManager2.FirstSessionClicks
import com.garlano.ituner.analytics2.AnalyticsManager2.LocationPermissionTestBranch
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Each event is logged to Firebase Analytics under its own snake_case name; values that describe
 * the user are user properties.
 */
class FirebaseAnalyticsManager(context: Context) : AnalyticsManager2 {

    /**
     * getInstance returns the process-wide Firebase Analytics object.
     */
    private val analytics = FirebaseAnalytics.getInstance(context)

    /**
     * With no parameters the event gets a null bundle; otherwise bundleOf builds one from the
     * pairs. Each value must therefore be a type bundleOf accepts, such as Long, Int, Boolean or
     * String.
     */
    private fun log(name: String, vararg params: Pair<String, Any?>) =
        analytics.logEvent(name, if (params.isEmpty()) null else bundleOf(*params))

    override fun viewedRegionList() = log("viewed_region_list")
    override fun clickedRegionList() = log("clicked_region_list")
    override fun viewedRegionDetail() = log("viewed_region_detail")
    /**
     * The station id is sent as a Long parameter.
     */
    override fun stationPlayed(stationId: Long) = log("station_played", "station_id" to stationId)
    /**
     * Digits may follow the first character of an event name, as in this one.
     */
    override fun listenedOver5Hours() = log("listened_over_5_hours")
    override fun listenedOver10Hours() = log("listened_over_10_hours")
    override fun clickedSettings() = log("clicked_settings")
    override fun showedBatteryPopup() = log("showed_battery_popup")
    override fun acceptedBatteryPopup() = log("accepted_battery_popup")
    override fun canceledBatteryPopup() = log("canceled_battery_popup")
    override fun clickedBatteryPreference() = log("clicked_battery_preference")
    override fun changedClockModeSetting(is24ClockModeActivated: Boolean) =
        log("changed_clock_mode_setting", "is_24h" to is24ClockModeActivated)
    override fun usedAlarm() = log("used_alarm")
    override fun showSuggestionsNotification() = log("show_suggestions_notification")
    /**
     * The position is sent exactly as the caller passes it, with no offset applied.
     */
    override fun clickedSuggestionsNotificationPlayable(position: Int) =
        log("clicked_suggestions_notification_playable", "position" to position)
    override fun clickedSuggestionsNotificationListen() = log("clicked_suggestions_notification_listen")
    override fun clickedBackToolbar() = log("clicked_back_toolbar")
    override fun clickedBackSmartphone() = log("clicked_back_smartphone")
    override fun clickedHome() = log("clicked_home")
    override fun clickedStations() = log("clicked_stations")
    override fun clickedNationals() = log("clicked_nationals")
    override fun clickedRegionals() = log("clicked_regionals")
    override fun clickedPodcasts() = log("clicked_podcasts")
    override fun clickedFavorites() = log("clicked_favorites")
    /**
     * toString turns the menu title into plain text before it goes into the bundle.
     */
    override fun clickedHomeTab(menuItemTitle: CharSequence) = log("clicked_home_tab", "title" to menuItemTitle.toString())
    override fun usedSearch() = log("used_search")
    override fun addedToFavorites() = log("added_to_favorites")
    override fun fetchedRemoteConfigParams() = log("fetched_remote_config_params")
    /**
     * User properties take strings, so the LTV in micros is sent as decimal text; for example,
     * 1550 becomes "1550".
     */
    override fun setUserLtv(ltv: Long) = analytics.setUserProperty("user_ltv", ltv.toString())
    override fun radioPlayStartSuccess() = log("radio_play_start_success")
    /**
     * The failure event carries the station id and whether the station was downloaded, as Long and
     * Boolean parameters.
     */
    override fun radioPlayStartFailed(stationId: Long, isDownloaded: Boolean) =
        log("radio_play_start_failed", "station_id" to stationId, "is_downloaded" to isDownloaded)
    override fun podcastPlayStartSuccess() = log("podcast_play_start_success")
    override fun podcastPlayStartFailed(podcastEpisodeId: Long, isDownloaded: Boolean) =
        log("podcast_play_start_failed", "episode_id" to podcastEpisodeId, "is_downloaded" to isDownloaded)
    override fun adsShowInterstitialFailed() = log("ads_show_interstitial_failed")
    /**
     * As a user property, the value tags later events from this user instead of being a one-off
     * event.
     */
    override fun setFirstSessionVersionName(versionName: String) =
        analytics.setUserProperty("first_session_version", versionName)
    /**
     * The timestamp is sent as decimal text, because user property values are strings.
     */
    override fun setFirstSessionTimestamp(timestamp: Long) =
        analytics.setUserProperty("first_session_timestamp", timestamp.toString())
    /**
     * A toString containing '@' looks like the default Name@hash form, so the simple class name is
     * sent instead. For example, an object printing Name@1a2b is reported as Name.
     */
    override fun firstSessionAnyClick(type: FirstSessionClicks) =
        // Data classes name their values ("RadioItem(position=3)"), objects only their class.
        log("first_session_any_click", "type" to (type.toString().takeUnless { '@' in it } ?: type.javaClass.simpleName))
    override fun firstSessionFirstClickInLegacyStations() = log("first_session_first_click_legacy_stations")
    override fun firstSessionFirstClickInPodcasts() = log("first_session_first_click_podcasts")
    override fun firstSessionFirstClickInRegions() = log("first_session_first_click_regions")
    override fun firstSessionFirstClickInCustomTab() = log("first_session_first_click_custom_tab")
    override fun firstSessionFirstClickInTopStations() = log("first_session_first_click_top_stations")
    override fun firstSessionFirstClickSearch() = log("first_session_first_click_search")
    override fun clickedListingList() = log("clicked_listing_list")
    override fun clickedListingGrid() = log("clicked_listing_grid")
    /**
     * The property holds whichever value was set last, grid or list.
     */
    override fun setCurrentListingType(isGrid: Boolean) =
        analytics.setUserProperty("listing_type", if (isGrid) "grid" else "list")
    override fun adsSawInterstitial() = log("ads_saw_interstitial")
    /**
     * The branch is sent by its enum name, so renaming an enum constant changes the reported
     * value.
     */
    override fun permissionLocationRejected(branch: LocationPermissionTestBranch) =
        log("permission_location_rejected", "branch" to branch.name)
    /**
     * Uses the same branch encoding as the rejected event, so the two events can be compared per
     * branch.
     */
    override fun permissionLocationGranted(branch: LocationPermissionTestBranch) =
        log("permission_location_granted", "branch" to branch.name)
    override fun openedPlayerDetail() = log("opened_player_detail")
}
