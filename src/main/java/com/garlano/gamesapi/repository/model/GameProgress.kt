package com.garlano.gamesapi.repository.model

import java.time.Instant

data class GameProgress(
    /** Whether the user has put the app into background **/
    val isBackgrounded: Boolean,
    
    /** Whether the play time is running, and total time **/
    val playTotalTime: PlaybackTotalTime,
    /** Whether the play time is running, and total time in background **/
    val playBackgroundTime: PlaybackBackgroundTime,
    /** Tracks time in foreground by counting session milliseconds **/
    val foregroundSessionTime: ForegroundSessionTime,
    
    /** Times an interstitial has been displayed **/
    val interstitialsDisplayed: Int,
    
    /** Terms that the user has searched **/
    val searchedTerms: Set<String>,
    
    var topStationsClicks: Int,
    var topRecentsClicks: Int,
    var topFavoritesClicks: Int,
    var topNearMeClicks: Int,
    var topCustomTabsClicks: Int,
    var bottomHomeClicks: Int,
    var bottomStationsClicks: Int,
    var bottomNationalsClicks: Int,
    var bottomRegionalsClicks: Int,
    var bottomFavoritesClicks: Int,
    var bottomPodcastsClicks: Int,
    var bottomPreferencesClicks: Int
) {
    /**
     * Prepares next [GameProgress] on play, taking into account the current data.
     *
     * Sets next playing status, with the given [timestamp].
     * Closes the current foreground session and restarts it when not backgrounded.
     **/
    fun onPlayStarted(
        timestamp: Instant,
        isPlaying: Boolean
    ): GameProgress {
        // A false isPlaying is handled like onPlayEnded, but unlike it, this also splits the
        // foreground session below.
        val next = if (isPlaying) {
            copy(
                playTotalTime = playTotalTime.onPlayStarted(timestamp),
                playBackgroundTime = playBackgroundTime.onPlayStarted(timestamp)
            )
        } else {
            copy(
                playTotalTime = playTotalTime.onPlayStopped(timestamp),
                playBackgroundTime = playBackgroundTime.onPlayStopped(timestamp)
            )
        }
        
        // Adds the time since the last start to the total. When nothing is counting, this adds
        // zero.
        val foregroundSession = next.foregroundSessionTime.stop(timestamp)
        
        // While backgrounded the session stays stopped. Otherwise it counts again from this
        // timestamp, so no foreground time is lost or counted twice.
        return next.copy(
            foregroundSessionTime = if (next.isBackgrounded) foregroundSession
            else foregroundSession.start(timestamp)
        )
    }
    
    /**
     * Leaves the foreground session untouched.
     */
    fun onPlayEnded(timestamp: Instant): GameProgress = copy(
        playTotalTime = playTotalTime.onPlayStopped(timestamp),
        playBackgroundTime = playBackgroundTime.onPlayStopped(timestamp)
    )

    fun onBackgroundChanged(
        timestamp: Instant,
        isBackground: Boolean
    ): GameProgress {
        // Acts on the given flag, not on the previous isBackgrounded. A second foreground event
        // restarts the count at the new timestamp without adding the time since the earlier start.
        val next = if (isBackground) {
            copy(
                playBackgroundTime = playBackgroundTime.onAppBackgrounded(timestamp),
                foregroundSessionTime = foregroundSessionTime.stop(timestamp)
            )
        } else {
            copy(
                playBackgroundTime = playBackgroundTime.onAppForegrounded(timestamp),
                foregroundSessionTime = foregroundSessionTime.start(timestamp)
            )
        }
        
        // Set last, after the session was already stopped or started using the new flag.
        return next.copy(isBackgrounded = isBackground)
    }
    
    fun resetInteractions(): GameProgress = copy(
        foregroundSessionTime = foregroundSessionTime.resetTotal(),
        interstitialsDisplayed = 0,
        searchedTerms = emptySet(),
        topStationsClicks = 0,
        topRecentsClicks = 0,
        topFavoritesClicks = 0,
        topNearMeClicks = 0,
        topCustomTabsClicks = 0,
        bottomHomeClicks = 0,
        bottomStationsClicks = 0,
        bottomNationalsClicks = 0,
        bottomRegionalsClicks = 0,
        bottomFavoritesClicks = 0,
        bottomPodcastsClicks = 0,
        bottomPreferencesClicks = 0
    )

    /**
     * Only the total play time is replaced outright. Background time goes through resetPlaying.
     */
    fun resetPlayDurations(): GameProgress = copy(
        playTotalTime = PlaybackTotalTime.ZERO,
        playBackgroundTime = playBackgroundTime.resetPlaying()
    )
    
    /**
     * Replaces the three time fields and the background flag with ZERO's values, so only the
     * counters and search terms decide the result.
     */
    fun hasPendingInteractions(): Boolean {
        val empty = ZERO()
        val withoutTimes = copy(
            isBackgrounded = empty.isBackgrounded,
            playTotalTime = empty.playTotalTime,
            playBackgroundTime = empty.playBackgroundTime,
            foregroundSessionTime = empty.foregroundSessionTime
        )
        
        return withoutTimes != empty
    }

    companion object {
        /**
         * A function rather than a shared value, because the click counters are mutable vars. Each
         * caller gets its own instance.
         */
        fun ZERO(): GameProgress = GameProgress(
            isBackgrounded = false,
            playTotalTime = PlaybackTotalTime.ZERO,
            playBackgroundTime = PlaybackBackgroundTime.ZERO,
            foregroundSessionTime = ForegroundSessionTime.UNDEFINED,
            interstitialsDisplayed = 0,
            searchedTerms = setOf(),
            topStationsClicks = 0,
            topRecentsClicks = 0,
            topFavoritesClicks = 0,
            topNearMeClicks = 0,
            topCustomTabsClicks = 0,
            bottomHomeClicks = 0,
            bottomStationsClicks = 0,
            bottomNationalsClicks = 0,
            bottomRegionalsClicks = 0,
            bottomFavoritesClicks = 0,
            bottomPodcastsClicks = 0,
            bottomPreferencesClicks = 0
        )
    }
}
