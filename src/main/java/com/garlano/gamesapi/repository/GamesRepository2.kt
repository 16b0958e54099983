package com.garlano.gamesapi.repository

import android.app.Application
import com.garlano.gamesapi.model.GameBottomMenuType
import com.garlano.gamesapi.model.GamePlayableType
import com.garlano.gamesapi.model.GameTopTabType

/**
 * Tracks the app's lifecycle, interactions and plays for the games API.
 */
interface GamesRepository2 {

    suspend fun onAppCreated()

    suspend fun onAppForegrounded()

    suspend fun onAppBackgrounded()

    /**
     * Called by the application's process lifecycle observer when the app comes to the foreground.
     */
    suspend fun onStartGlobalObserver(application: Application) = onAppForegrounded()

    /**
     * Called by the application's process lifecycle observer when the app goes to the background.
     */
    suspend fun onStopGlobalObserver(application: Application) = onAppBackgrounded()

    fun registerInterstitial()

    fun registerTopTabClick(type: GameTopTabType)

    fun registerBottomMenuClick(type: GameBottomMenuType)

    fun registerSearch(query: String)

    suspend fun registerPlayStarted(
        playableId: Long,
        type: GamePlayableType,
        success: Boolean,
        favorite: Boolean,
    ): GamesStartedItem?

    suspend fun registerPlayEnded(item: GamesStartedItem, fromError: Boolean)
}
