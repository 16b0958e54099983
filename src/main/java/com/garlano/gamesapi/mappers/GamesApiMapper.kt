/*
 * Builds the request bodies sent to the games API from the constructor settings (app version, app
 * ID, debug flag), from device and build info, and from a GameProgress snapshot. The top-level
 * toApi extensions at the bottom turn enums and booleans into integer codes. Durations are cut
 * down to whole seconds by integer division. startSessionBody queries the screen through the
 * Application's WindowManager, so it needs a live Android context. The other builders read only
 * their arguments and the stored settings.
 */
package com.garlano.gamesapi.mappers

import android.app.Application
import android.content.Context
import android.graphics.Point
import android.os.Build
import android.view.WindowManager

import com.garlano.gamesapi.api.model.auth.RegisterDeviceBody
import com.garlano.gamesapi.api.model.auth.StartSessionBody
import com.garlano.gamesapi.api.model.log.PlayEndedBody
import com.garlano.gamesapi.api.model.log.PlayStartedBody
import com.garlano.gamesapi.model.GamePlayableType
import com.garlano.gamesapi.repository.model.GameProgress

import java.util.Locale

/**
 * All three settings are fixed at construction. isDebug defaults to true when the caller omits it,
 * and it is sent as 1 in every play-start body built from that default.
 */
class GamesApiMapper (
    private val application: Application,
    private val appVersionName: String,
    private val applicationID: String,
    private val isDebug: Boolean = true,
) {

    /**
     * Platform goes out as text here, the string "0" for Android, whereas play-start bodies send
     * the same code as an Int.
     */
    fun registerDeviceBody(deviceID: String) = RegisterDeviceBody(
        appVersion = appVersionName,
        appID = applicationID,
        platform = Platform.Android.toApi().toString(),
        deviceID = deviceID
    )

    fun startSessionBody(): StartSessionBody {
        // The screen size is read before the body is built, so width and height both come from a
        // single getRealSize call.
        val screenSize = getScreenSize()
        return StartSessionBody(
            networkStatus = "wifi",
            locale = Locale.getDefault().toString(),
            deviceModel = Build.MODEL,
            deviceVendor = Build.MANUFACTURER,
            osVersion = Build.VERSION.SDK_INT,
            osName = "android",
            screenWidth = screenSize.width,
            screenHeight = screenSize.height
        )
    }

    /**
     * Booleans and enums are sent as integer codes (true is 1, RADIO is 0).
     * foregroundBeforePlaySeconds is whole seconds, truncated, so 2500 ms becomes 2.
     */
    fun logPlayStartedBody(
        deviceUdid: String,
        playableId: Long,
        type: GamePlayableType,
        success: Boolean,
        isFavorite: Boolean,
        gameProgress: GameProgress
    ) =
        PlayStartedBody(
            isDebug = isDebug.toApi(),
            appId = applicationID,
            platform = Platform.Android.toApi(),
            playableType = type.toApi(),
            playableId = playableId.toString(),
            playableSuccess = success.toApi(),
            foregroundBeforePlaySeconds = gameProgress.foregroundSessionTime.totalMs / 1000,
            appVersion = appVersionName,
            deviceUdid = deviceUdid,
            searchTerms = getSearchTerms(gameProgress.searchedTerms),
            playableIsFavorite = isFavorite.toApi(),
            interstitialsDisplayed = gameProgress.interstitialsDisplayed,
            topStationsClicks = gameProgress.topStationsClicks,
            topRecentsClicks = gameProgress.topRecentsClicks,
            topFavoritesClicks = gameProgress.topFavoritesClicks,
            topNearMeClicks = gameProgress.topNearMeClicks,
            topCustomTabsClicks = gameProgress.topCustomTabsClicks,
            bottomHomeClicks = gameProgress.bottomHomeClicks,
            bottomStationsClicks = gameProgress.bottomStationsClicks,
            bottomNationalsClicks = gameProgress.bottomNationalsClicks,
            bottomRegionalsClicks = gameProgress.bottomRegionalsClicks,
            bottomFavoritesClicks = gameProgress.bottomFavoritesClicks,
            bottomPodcastsClicks = gameProgress.bottomPodcastsClicks,
            bottomPreferencesClicks = gameProgress.bottomPreferencesClicks
        )

    /**
     * fromError stays a Boolean here, unlike play start's flags. Durations are truncated to whole
     * seconds, so 59999 ms becomes 59.
     */
    fun logPlayEndedBody(
        playStartedId: String,
        fromError: Boolean,
        gameProgress: GameProgress
    ) =
        PlayEndedBody(
            playStartedId = playStartedId,
            fromError = fromError,
            playTimeSeconds = gameProgress.playTotalTime.totalMs() / 1000,
            playTimeBackgroundSeconds = gameProgress.playBackgroundTime.totalMs() / 1000,
        )

    /**
     * Returns null for an empty set rather than "[]". Otherwise it returns a bracketed,
     * comma-joined list in the set's iteration order, so {"chess","quiz"} becomes "[chess,quiz]".
     */
    private fun getSearchTerms(searchedTerms: Set<String>): String? =
        searchedTerms.isNotEmpty().takeIf { it }?.let {
            searchedTerms.joinToString(separator = ",", prefix = "[", postfix = "]")
        }

    private fun getScreenSize(): ScreenSize {
        // getRealSize reports the full display size in pixels, not reduced by system decorations,
        // and writes it into the Point passed in.
        val manager = application.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = manager.defaultDisplay
        val size = Point()
        display.getRealSize(size)
        return ScreenSize(size.x, size.y)
    }

    private fun osNameFormatted(): String =
        "Android OS API-${Build.VERSION.SDK_INT}"

    data class ScreenSize(val width: Int, val height: Int)
}

/**
 * Fixed integer codes used by the register and play-start bodies. The when is exhaustive, so a new
 * Platform value will not compile until it gets a code here.
 */
internal fun Platform.toApi() = when (this) {
    Platform.Android -> 0
    Platform.Ios -> 1
    Platform.Web -> 2
}

/**
 * RADIO is 0 and PODCAST is 1. Changing these numbers changes which playable type the server
 * reads.
 */
internal fun GamePlayableType.toApi() = when (this) {
    GamePlayableType.RADIO -> 0
    GamePlayableType.PODCAST -> 1
}

internal fun Boolean.toApi() = when (this) {
    true -> 1
    false -> 0
}
