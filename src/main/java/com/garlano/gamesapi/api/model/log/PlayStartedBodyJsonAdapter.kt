/*
 * Converts a PlayStartedBody to and from a flat JSON object whose keys are snake_case names, using
 * Moshi's streaming reader and writer. The constructor resolves four delegate adapters from the
 * given Moshi once, and both directions reuse them for every property of the matching type.
 * Reading matches each key against a fixed options table by index, fills one nullable local per
 * property, and builds the object only after the whole object has been consumed. Writing emits all
 * 24 keys in one fixed order, so a body written here reads back through fromJson.
 */
package com.garlano.gamesapi.api.model.log

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

//AUTO GENERATED
class PlayStartedBodyJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PlayStartedBody>() {

    /**
     * The position of each name here is the index that selectName returns and that the when in
     * fromJson branches on, so index 0 is "is_debug" and index 4 is "played_id" → playableId.
     * Inserting or reordering a name shifts every later index and must be matched in fromJson. The
     * 24 names cover indices 0 through 23.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("is_debug",
            "app_id",
            "platform",
            "play_type",
            "played_id",
            "success",
            "foreground_time",
            "app_version",
            "device_udid",
            "search_terms",
            "is_favorite",
            "interstitials_played",
            "top_stations_clicks",
            "top_recents_clicks",
            "top_favorites_clicks",
            "top_near_me_clicks",
            "top_customs_clicks",
            "bottom_home_clicks",
            "bottom_stations_clicks",
            "bottom_nationals_clicks",
            "bottom_regionals_clicks",
            "bottom_favorites_clicks",
            "bottom_podcasts_clicks",
            "bottom_preferences_clicks")

    /**
     * One Int adapter serves all 18 Int properties, not just isDebug. The last argument only
     * labels this lookup.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "isDebug")

    /**
     * Shared by the four required String properties: appId, playableId, appVersion and deviceUdid.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "appId")

    /**
     * foreground_time is the only property read and written as a Long. Every other number goes
     * through intAdapter.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
        "foregroundBeforePlaySeconds")

    /**
     * Used only for search_terms, the one property whose JSON null is kept as null instead of
     * raising an error.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "searchTerms")

    /**
     * Reads one JSON object, assigns each recognised value to its local, then validates presence
     * while constructing the result. Errors carry both the Kotlin property name and the JSON key.
     * Required values therefore fail in one of two places: during the loop when a key is given as
     * JSON null, or at construction when a key never appears.
     */
    override fun fromJson(reader: JsonReader): PlayStartedBody {
        reader.beginObject()

        // A null local means the key has not been seen yet. If a key appears twice, the later
        // value overwrites the earlier one.
        var isDebug: Int? = null
        var appId: String? = null
        var platform: Int? = null
        var playableType: Int? = null
        var playableId: String? = null
        var playableSuccess: Int? = null
        var foregroundBeforePlaySeconds: Long? = null
        var appVersion: String? = null
        var deviceUdid: String? = null
        var searchTerms: String? = null
        var playableIsFavorite: Int? = null
        var interstitialsDisplayed: Int? = null
        var topStationsClicks: Int? = null
        var topRecentsClicks: Int? = null
        var topFavoritesClicks: Int? = null
        var topNearMeClicks: Int? = null
        var topCustomTabsClicks: Int? = null
        var bottomHomeClicks: Int? = null
        var bottomStationsClicks: Int? = null
        var bottomNationalsClicks: Int? = null
        var bottomRegionalsClicks: Int? = null
        var bottomFavoritesClicks: Int? = null
        var bottomPodcastsClicks: Int? = null
        var bottomPreferencesClicks: Int? = null

        // Keys may arrive in any order. The loop ends at the object's closing brace.
        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 for any name not in the table.
            when (reader.selectName(options)) {
                // An explicit JSON null for a required property throws unexpectedNull at once,
                // before the rest of the object is read.
                0 -> isDebug = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isDebug",
                    "is_debug", reader)
                1 -> appId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appId",
                    "app_id", reader)
                2 -> platform = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("platform",
                    "platform", reader)
                3 -> playableType = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("playableType",
                    "play_type", reader)
                4 -> playableId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("playableId",
                    "played_id", reader)
                5 -> playableSuccess = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("playableSuccess",
                    "success", reader)
                // A value that does not fit a Long fails inside longAdapter, not here.
                6 -> foregroundBeforePlaySeconds = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("foregroundBeforePlaySeconds",
                    "foreground_time", reader)
                7 -> appVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appVersion",
                    "app_version", reader)
                8 -> deviceUdid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceUdid",
                    "device_udid", reader)
                // No null check, so a JSON null for search_terms and a missing search_terms key
                // both leave searchTerms null.
                9 -> searchTerms = nullableStringAdapter.fromJson(reader)
                10 -> playableIsFavorite = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("playableIsFavorite",
                    "is_favorite", reader)
                11 -> interstitialsDisplayed = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("interstitialsDisplayed",
                    "interstitials_played", reader)
                12 -> topStationsClicks = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("topStationsClicks",
                    "top_stations_clicks", reader)
                13 -> topRecentsClicks = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("topRecentsClicks",
                    "top_recents_clicks", reader)
                14 -> topFavoritesClicks = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("topFavoritesClicks",
                    "top_favorites_clicks", reader)
                15 -> topNearMeClicks = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("topNearMeClicks",
                    "top_near_me_clicks", reader)
                16 -> topCustomTabsClicks = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("topCustomTabsClicks",
                    "top_customs_clicks", reader)
                17 -> bottomHomeClicks = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bottomHomeClicks",
                    "bottom_home_clicks", reader)
                18 -> bottomStationsClicks = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bottomStationsClicks",
                    "bottom_stations_clicks", reader)
                19 -> bottomNationalsClicks = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bottomNationalsClicks",
                    "bottom_nationals_clicks", reader)
                20 -> bottomRegionalsClicks = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bottomRegionalsClicks",
                    "bottom_regionals_clicks", reader)
                21 -> bottomFavoritesClicks = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bottomFavoritesClicks",
                    "bottom_favorites_clicks", reader)
                22 -> bottomPodcastsClicks = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bottomPodcastsClicks",
                    "bottom_podcasts_clicks", reader)
                23 -> bottomPreferencesClicks = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bottomPreferencesClicks",
                    "bottom_preferences_clicks", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The name and its value must both be skipped. Skipping only the name would
                    // leave the value as the next token, and the following selectName would then
                    // be pointed at a value instead of a key.
                    reader.skipValue()
                }
            }
        }
        // Consumes the closing brace, so the reader is positioned after this object for whatever
        // reads next.
        reader.endObject()

        // Every property except searchTerms must have been seen, or missingProperty is thrown. For
        // example, an object containing every key but "device_udid" reaches this point with
        // deviceUdid still null and fails naming deviceUdid and device_udid.
        return PlayStartedBody(isDebug = isDebug ?: throw Util.missingProperty("isDebug", "is_debug",
            reader),
            appId = appId ?: throw Util.missingProperty("appId", "app_id", reader),
            platform = platform ?: throw Util.missingProperty("platform", "platform", reader),
            playableType = playableType ?: throw Util.missingProperty("playableType",
            "play_type",
            reader),
            playableId = playableId ?: throw Util.missingProperty("playableId", "played_id", reader),
            playableSuccess = playableSuccess ?: throw Util.missingProperty("playableSuccess",
            "success",
            reader),
            foregroundBeforePlaySeconds = foregroundBeforePlaySeconds ?: throw Util.missingProperty("foregroundBeforePlaySeconds",
            "foreground_time",
            reader),
            appVersion = appVersion ?: throw Util.missingProperty("appVersion",
            "app_version",
            reader),
            deviceUdid = deviceUdid ?: throw Util.missingProperty("deviceUdid", "device_udid", reader),
            searchTerms = searchTerms,
            playableIsFavorite = playableIsFavorite ?: throw Util.missingProperty("playableIsFavorite",
            "is_favorite",
            reader),
            interstitialsDisplayed = interstitialsDisplayed ?: throw Util.missingProperty("interstitialsDisplayed",
            "interstitials_played",
            reader),
            topStationsClicks = topStationsClicks ?: throw Util.missingProperty("topStationsClicks",
            "top_stations_clicks",
            reader),
            topRecentsClicks = topRecentsClicks ?: throw Util.missingProperty("topRecentsClicks",
            "top_recents_clicks",
            reader),
            topFavoritesClicks = topFavoritesClicks ?: throw Util.missingProperty("topFavoritesClicks",
            "top_favorites_clicks",
            reader),
            topNearMeClicks = topNearMeClicks ?: throw Util.missingProperty("topNearMeClicks",
            "top_near_me_clicks",
            reader),
            topCustomTabsClicks = topCustomTabsClicks ?: throw Util.missingProperty("topCustomTabsClicks",
            "top_customs_clicks",
            reader),
            bottomHomeClicks = bottomHomeClicks ?: throw Util.missingProperty("bottomHomeClicks",
            "bottom_home_clicks",
            reader),
            bottomStationsClicks = bottomStationsClicks ?: throw Util.missingProperty("bottomStationsClicks",
            "bottom_stations_clicks",
            reader),
            bottomNationalsClicks = bottomNationalsClicks ?: throw Util.missingProperty("bottomNationalsClicks",
            "bottom_nationals_clicks",
            reader),
            bottomRegionalsClicks = bottomRegionalsClicks ?: throw Util.missingProperty("bottomRegionalsClicks",
            "bottom_regionals_clicks",
            reader),
            bottomFavoritesClicks = bottomFavoritesClicks ?: throw Util.missingProperty("bottomFavoritesClicks",
            "bottom_favorites_clicks",
            reader),
            bottomPodcastsClicks = bottomPodcastsClicks ?: throw Util.missingProperty("bottomPodcastsClicks",
            "bottom_podcasts_clicks",
            reader),
            bottomPreferencesClicks = bottomPreferencesClicks ?: throw Util.missingProperty("bottomPreferencesClicks",
            "bottom_preferences_clicks",
            reader))
    }

    /**
     * Writes every property as one JSON object, using the same adapters as fromJson.
     */
    override fun toJson(writer: JsonWriter, value: PlayStartedBody?) {
        // This adapter does not accept a null body itself. Callers must wrap it with nullSafe to
        // write null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Keys are written in the same order as the options table. The key strings must stay
        // identical to those in options so the output reads back through fromJson.
        writer.beginObject()
        writer.name("is_debug")
        intAdapter.toJson(writer, value.isDebug)
        writer.name("app_id")
        stringAdapter.toJson(writer, value.appId)
        writer.name("platform")
        intAdapter.toJson(writer, value.platform)
        writer.name("play_type")
        intAdapter.toJson(writer, value.playableType)
        writer.name("played_id")
        stringAdapter.toJson(writer, value.playableId)
        writer.name("success")
        intAdapter.toJson(writer, value.playableSuccess)
        writer.name("foreground_time")
        longAdapter.toJson(writer, value.foregroundBeforePlaySeconds)
        writer.name("app_version")
        stringAdapter.toJson(writer, value.appVersion)
        writer.name("device_udid")
        stringAdapter.toJson(writer, value.deviceUdid)
        writer.name("search_terms")
        // searchTerms may be null here. The nullable adapter writes it without the non-null checks
        // the other properties get.
        nullableStringAdapter.toJson(writer, value.searchTerms)
        writer.name("is_favorite")
        intAdapter.toJson(writer, value.playableIsFavorite)
        writer.name("interstitials_played")
        intAdapter.toJson(writer, value.interstitialsDisplayed)
        writer.name("top_stations_clicks")
        intAdapter.toJson(writer, value.topStationsClicks)
        writer.name("top_recents_clicks")
        intAdapter.toJson(writer, value.topRecentsClicks)
        writer.name("top_favorites_clicks")
        intAdapter.toJson(writer, value.topFavoritesClicks)
        writer.name("top_near_me_clicks")
        intAdapter.toJson(writer, value.topNearMeClicks)
        writer.name("top_customs_clicks")
        // The property topCustomTabsClicks is written under "top_customs_clicks", the same key
        // fromJson maps to index 16.
        intAdapter.toJson(writer, value.topCustomTabsClicks)
        writer.name("bottom_home_clicks")
        intAdapter.toJson(writer, value.bottomHomeClicks)
        writer.name("bottom_stations_clicks")
        intAdapter.toJson(writer, value.bottomStationsClicks)
        writer.name("bottom_nationals_clicks")
        intAdapter.toJson(writer, value.bottomNationalsClicks)
        writer.name("bottom_regionals_clicks")
        intAdapter.toJson(writer, value.bottomRegionalsClicks)
        writer.name("bottom_favorites_clicks")
        intAdapter.toJson(writer, value.bottomFavoritesClicks)
        writer.name("bottom_podcasts_clicks")
        intAdapter.toJson(writer, value.bottomPodcastsClicks)
        writer.name("bottom_preferences_clicks")
        intAdapter.toJson(writer, value.bottomPreferencesClicks)
        // Closes the object opened by beginObject. Every name written above must be followed by
        // exactly one value before this call.
        writer.endObject()
    }

    /**
     * The builder capacity 37 is the exact length of the result: "GeneratedJsonAdapter(" is 21
     * characters, "PlayStartedBody" is 15 and ")" is 1.
     */
    override fun toString(): String {
        return StringBuilder(37).append("GeneratedJsonAdapter(").append("PlayStartedBody").append(')').toString()
    }
}
