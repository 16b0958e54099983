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
 * Builds games API request bodies from app metadata, device properties and a GameProgress
 * snapshot.
 */
class GamesApiMapper (
    private val application: Application,
    private val appVersionName: String,
    private val applicationID: String,
    private val isDebug: Boolean = true,
) {

    /**
     * Platform goes out as its numeric code in string form, e.g. "0" for Android.
     */
    fun registerDeviceBody(deviceID: String) = RegisterDeviceBody(
        appVersion = appVersionName,
        applicationID = applicationID,
        platform = Platform.Android.toApi().toString(),
        deviceUdid = deviceID
    )

    /**
     * Screen size is read from the default display on every call, so it follows the current
     * rotation.
     */
    fun startSessionBody(): StartSessionBody {
        val screenSize = getScreenSize()
        return StartSessionBody(
            internetProvider = "wifi",
            language = Locale.getDefault().toString(),
            model = Build.MODEL,
            brand = Build.MANUFACTURER,
            osVersion = Build.VERSION.SDK_INT,
            osName = "android",
            screenWidth = screenSize.width,
            screenHeight = screenSize.height
        )
    }

    /**
     * Booleans and enums are sent as integer codes (true is 1, RADIO is 0). startUtcOffset is
     * whole seconds, truncated, so 2500 ms becomes 2.
     */
    fun logPlayStartedBody(
        deviceUdid: String,
        playId: Long,
        type: GamePlayableType,
        isOnline: Boolean,
        isFavorite: Boolean,
        gameProgress: GameProgress
    ) =
        PlayStartedBody(
            hasInternet = isDebug.toApi(),
            applicationID = applicationID,
            platform = Platform.Android.toApi(),
            mediaType = type.toApi(),
            mediaId = playId.toString(),
            isOnline = isOnline.toApi(),
            startUtcOffset = gameProgress.foregroundSessionTime.totalMs / 1000,
            appVersion = appVersionName,
            deviceUdid = deviceUdid,
            searchTerms = getSearchTerms(gameProgress.searchedTerms),
            isFavorite = isFavorite.toApi(),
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
            bottomPreferencesClick = gameProgress.bottomPreferencesClicks
        )

    /**
     * isOnline stays a Boolean here, unlike play start. Durations are truncated to whole seconds,
     * so 59999 ms becomes 59.
     */
    fun logPlayEndedBody(
        playStartedId: String,
        isOnline: Boolean,
        gameProgress: GameProgress
    ) =
        PlayEndedBody(
            playStartedId = playStartedId,
            isOnline = isOnline,
            totalSeconds = gameProgress.playTotalTime.totalMs() / 1000,
            backgroundSeconds = gameProgress.playBackgroundTime.totalMs() / 1000,
        )

    /**
     * Returns null rather than "[]" when nothing was searched. Otherwise terms are joined without
     * quotes, so {"rock", "jazz"} becomes "[rock,jazz]".
     */
    private fun getSearchTerms(searchedTerms: Set<String>): String? =
        searchedTerms.isNotEmpty().takeIf { it }?.let {
            searchedTerms.joinToString(separator = ",", prefix = "[", postfix = "]")
        }

    private fun getScreenSize(): ScreenSize {
        val manager = application.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = manager.defaultDisplay
        val size = Point()
        // getRealSize gives the full display in pixels and does not subtract system decorations.
        display.getRealSize(size)
        return ScreenSize(size.x, size.y)
    }

    private fun osNameFormatted(): String =
        "Android OS API-${Build.VERSION.SDK_INT}"

    data class ScreenSize(val width: Int, val height: Int)
}
