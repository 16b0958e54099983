package com.garlano.gamesapi.model

/**
 * The top tabs of the home screen whose clicks are counted until the next play start.
 */
enum class GameTopTabType {
    TOP_STATIONS,
    RECENTS,
    FAVORITES,
    NEAR_ME,
    CUSTOM,
}
